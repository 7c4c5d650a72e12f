/*
 * Provides calculator input as an embeddable panel: fixed help text, a scrollable list of
 * variables for profiles, and an equation field with Sum All and Clear Equation buttons. It does
 * not evaluate anything. A caller passes profiles to setProfiles, calls setupVarPanel to rebuild
 * the variable list, and reads the typed text through getEquation. setProfiles alone leaves the
 * displayed list and variablesUsed unchanged.
 */
package org.daltedor.javapeno.gui.calculator;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.calculator.VarCreator;

public class CalcPanel extends JPanel {

  // Profiles for selected JPlot
  private Profile[] profiles = new Profile[0];

  // Users Equation
  private JTextField equation;     

  /**
   * Variable names in profile order; setupVarPanel rebuilds it and Sum All joins it with "+".
   */
  private Vector<String> variablesUsed = new Vector<String>();
  
  VarCreator varCreator;
  
  // JPanel for variables
  private JPanel varPanel;
  
  public CalcPanel() {
    setContent();
  }
  
  public void setContent() {
    GridBagConstraints con = new GridBagConstraints();
    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    con.gridwidth = GridBagConstraints.REMAINDER;
    // NORTHWEST anchoring with weight 1.0 in both directions spreads the extra space among the
    // rows and keeps each component at the top-left of its cell.
    con.anchor = GridBagConstraints.NORTHWEST;
    con.weightx = 1.0;
    con.weighty = 1.0;
    
    StringBuilder builder = new StringBuilder();
    builder.append("  Available operators and symbols:  *   +   -   /   ^   (   )\n");
    builder.append("  Example equation: (A+B)*(C-D)/(A^2)-1.5*10^-7\n" );
    builder.append("  Variable:Profile Name\n");
        
    JTextArea description = new JTextArea(builder.toString());
    description.setBackground(this.getBackground());
    description.setEditable(false);
    Font font = description.getFont();
    font = font.deriveFont(Font.BOLD);
    description.setFont(font);
    
    gb.setConstraints(description, con);
    this.add(description);
    
    varPanel = new JPanel(new GridBagLayout());
    varPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    JScrollPane scroll = new JScrollPane(varPanel);
    gb.setConstraints(scroll, con);
    this.add(scroll);
    
    JLabel label = new JLabel("  ");
    gb.setConstraints(label, con);
    add(label);

    JLabel equLabel = new JLabel(" Equation:");
    equLabel.setFont(font);
    gb.setConstraints(equLabel, con);
    add(equLabel);

    equation = new JTextField(50);
    // Width 1 and zero horizontal weight keep the equation field at its natural size, so Sum All
    // and Clear Equation fit on its row; Clear ends the row with REMAINDER.
    con.gridwidth = 1;
    con.weightx = 0;
    gb.setConstraints(equation, con);
    add(equation);

    JButton sumAllButton = new JButton("Sum All");
    sumAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same rule as the dialog version: it confirms only when the field already has non-blank
        // text, and an empty variable list yields an empty equation.
        if (equation.getText().trim().length() > 0) {
          int ret = JOptionPane.showConfirmDialog(null, 
              "This will replace the current equation.  Continue?", 
              "Sum All Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          
          if (ret != JOptionPane.YES_OPTION) {
            return;
          }
        }
        
        StringBuilder sb = new StringBuilder();
        for (int x=0;x<variablesUsed.size();x++) {
          if (x == variablesUsed.size()-1) {
            sb.append( variablesUsed.get(x) );
          } else {
            sb.append(variablesUsed.get(x) + "+");
          }
            
        }
        equation.setText( sb.toString() );
      }
    });
    gb.setConstraints(sumAllButton, con);
    this.add(sumAllButton);
    
    JButton clear = new JButton("Clear Equation");
    clear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        equation.setText("");
      }
    });
    
    con.gridwidth = GridBagConstraints.REMAINDER;
    con.weightx = 1.0;
    gb.setConstraints(clear, con);
    this.add(clear);
  }

  public void setProfiles(Profile[] profiles) {
    this.profiles = profiles;
  }
  
  /**
   * A fresh VarCreator makes naming restart at index 0 on every rebuild; the old labels, variable
   * list and equation text are cleared first so nothing is left from the previous profiles.
   */
  public void setupVarPanel() {
    varCreator = new VarCreator();
    
    // clear old stuff
    if (varPanel.getComponentCount() != 0) {
      varPanel.removeAll();  
    }
    variablesUsed.clear();
    
   
    // The cast holds because varPanel is created with a GridBagLayout in setContent.
    GridBagLayout layout = (GridBagLayout)varPanel.getLayout();
    
    GridBagConstraints con = new GridBagConstraints();
    con.gridwidth = GridBagConstraints.REMAINDER;
    
    equation.setText("");
 
    for (int x=0;x<profiles.length;x++) {
      try {
        String variable = varCreator.createVar(x);
        variablesUsed.add(variable);
        JLabel label = new JLabel(variable + ":  ");
        Font font = label.getFont();
        font = font.deriveFont(Font.BOLD);
        label.setFont(font);
        
        con.gridwidth = 1;
        layout.setConstraints(label, con);
        varPanel.add(label);
        
        con.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label2 = new JLabel(profiles[x].toString());
        layout.setConstraints(label2, con);
        varPanel.add(label2);
        
        // The equation is prefilled with "A" once the first profile is listed, and stays empty
        // when there are no profiles.
        if (x == 0) {
          equation.setText("A");
        }   
        
      } catch (JavapenoException je) {
        
      }
    }
  }
  
  public JTextField getEquation() {
    return equation;
  }
}
