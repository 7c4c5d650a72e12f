/*
 * Shows one Profile's table in an editable dialog. The constructor stores the profile and calls
 * setContent, which copies the profile's cells and headers into JpenoCell arrays. It then builds a
 * JTable whose grouped header has a single group spanning every column, and places the table in a
 * scroll pane. Column 0 is read-only, and every other column gets a JpenoCellEditor.
 */
package org.daltedor.javapeno.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.gui.table.AutofitTableColumns;
import org.daltedor.javapeno.gui.table.ColumnGroup;
import org.daltedor.javapeno.gui.table.GroupableTableHeader;
import org.daltedor.javapeno.gui.table.GroupableTableHeaderUI;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.gui.table.JpenoCellEditor;
import org.daltedor.javapeno.gui.table.JpenoCellRenderer;

public class ProfileDataEditor extends JDialog {
	private Profile profile;
	private JTable jTable;
	private JpenoCell[][] tableData;
	private JpenoCell[] tableHeaders;
	private int headerCount;
	
	public ProfileDataEditor(Frame parent, String title, boolean modal, Profile prof) {
		super(parent,title,modal);
		profile = prof;
		setContent();
	}
	
	private void setContent() {
		int index = 0;
		int maxDataLength = 0;
		int headerSum = 0;
		// The lists hold one profile's data. maxDataLength and headerSum become the table's row
		// and column counts, so a profile with 12 rows and 4 headers yields a 12x4 cell array.
		ArrayList<Object[][]> data = new ArrayList<Object[][]>(1);
		ArrayList<Object[]> headers = new ArrayList<Object[]>(1);
		
		Object[][] profData = profile.getTableData();
		if(profData.length > maxDataLength)
			maxDataLength =profData.length;
		data.add(profData);
		
		Object[] profHeaders = profile.getTableHeaders();
		headerSum+=profHeaders.length;
		headers.add(profHeaders);
		index++;
		
		tableData = new JpenoCell[maxDataLength][headerSum];
		tableHeaders = new JpenoCell[headerSum];
		headerCount = headerSum;
		for(int x=0;x<data.size();x++) {
			Object[][] temp = data.get(x);
			for(int y=0;y<temp.length;y++) {
				for(int z=0;z<headers.get(x).length;z++) {
					// Every row must have at least as many entries as there are headers, and each
					// entry must be a JpenoCell, or this throws. Headers are copied again on every
					// row, so when the profile has no rows the header array keeps only null
					// entries.
					tableData[y][z] = (JpenoCell) temp[y][z];
					tableHeaders[z] = (JpenoCell) headers.get(x)[z];
				}
			}
		}
		
		DefaultTableModel dtm = new DefaultTableModel(tableData,tableHeaders);
		jTable = new JTable(dtm){
			protected JTableHeader createDefaultTableHeader() {
				// Returning a GroupableTableHeader here is what lets the cast below succeed.
				return new GroupableTableHeader(columnModel);
			}
			public boolean isCellEditable(int row, int column) {
				// Only column 0 is locked, which matches the loop below giving editors to columns
				// past 0 only.
				if(column < 1)
					return false;
				else
					return true;
			}
		};
		TableColumnModel tcm = jTable.getColumnModel();
		new JpenoCellRenderer();
		for(int x=0;x<jTable.getColumnCount();x++) {
			TableColumn tc = tcm.getColumn(x);
			if(x>0)
				tc.setCellEditor(new JpenoCellEditor());
			tc.setHeaderValue(tableHeaders[x]);
			tc.setHeaderRenderer(new JpenoCellRenderer());
			tc.setCellRenderer(new JpenoCellRenderer());
		}
		
		tcm = jTable.getColumnModel();
		GroupableTableHeader gth = (GroupableTableHeader) jTable.getTableHeader();
		gth.setUI(new GroupableTableHeaderUI());
		String group = profile.getTableGroup().toString();
		JpenoCell jpc = profile.getTableGroup();
		// Each "??" in the group text becomes a line break in the group header; the same JpenoCell
		// returned by getTableGroup is relabelled.
		group = group.replaceAll("\\?\\?","\n");
		jpc.setText(group);
		ColumnGroup cg = new ColumnGroup(jpc);
		// The one group covers every column, so the group label spans the whole header.
		for(int y=0;y<tableHeaders.length;y++)
			cg.add(tcm.getColumn(y));
		gth.addColumnGroup(cg);
		jTable.setPreferredScrollableViewportSize(new Dimension(500,70));
		jTable.setCellSelectionEnabled(true);
		jTable.setColumnSelectionAllowed(true);
		jTable.setRowSelectionAllowed(true);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		AutofitTableColumns.autoResizeTable(jTable,true);
		jTable.validate();
		jTable.repaint();
		JScrollPane scroll = new JScrollPane(jTable);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints con = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
		con.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints(scroll,con);
		add(scroll);
		new JPanel(new BorderLayout());
		
		
	}
	
}
