package org.daltedor.javapeno.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.calculator.CalcDialog;

/**
 *
 * This class filters Profiles passed in so that the user may select which ones
 * to use in a calculation.
 */
public class ProfileChooser extends JDialog {

	private ArrayList<BoundInts> boundInts;
	private Profile[] profiles;
	private JCheckBox[] checks;
	private boolean alreadyFiltered = false;
	private ArrayList<Integer> selectedCheck;
	private JpenoApplet ja;
	JButton openCalculator;
	
	private boolean selectAll = false;
	private final String SELECT_ALL="Select All";
	private final String UNSELECT_ALL="Unselect All";
	private JButton selectAllButton;
	
	/**
	 * Constructs a ProfileChooser
	 * 
	 * 
	 * @param parent      Frame
	 * @param modal       boolean
	 * @param profiles    array of Profiles
	 */
	public ProfileChooser(Frame parent, boolean modal, Profile[] profiles, JpenoApplet ja) throws JavapenoException {
		super(parent,modal);
		this.profiles = profiles;
		boundInts = new ArrayList<BoundInts>();
		this.ja = ja;
		filterProfiles(profiles);
	}

	/**
	 * Constructs a ProfileChooser
	 * 
	 * 
	 * @param parent      Frame
	 * @param modal       boolean
	 * @param profiles    Vector of Profiles
	 */
	public ProfileChooser(Frame parent, boolean modal, Vector profiles, JpenoApplet ja) throws JavapenoException {
		super(parent,modal);
		boundInts = new ArrayList<BoundInts>();
		// The Vector is copied into an array in its own order. Every element must be a Profile, or
		// the cast throws.
		Profile[] profs = new Profile[profiles.size()];
		Enumeration en = profiles.elements();
		this.ja = ja;
		int index =0;
		while(en.hasMoreElements()) {
			profs[index] =  (Profile) en.nextElement();
			index++;
		}
		this.profiles = profs; 
		filterProfiles(profs);
	}
	
	/**
	 * Constructs a ProfileChooser and automatically selects the given profile
	 * 
	 * 
	 * @param parent      Frame
	 * @param modal       boolean
	 * @param profiles    array of Profiles
	 */
	public ProfileChooser(Frame parent, boolean modal, Profile[] profiles, JpenoApplet ja, int selectedProfile) throws JavapenoException {
		super(parent,modal);
		this.profiles = profiles;
		boundInts = new ArrayList<BoundInts>();
		this.ja = ja;
		filterProfiles(profiles);
		// The preselection runs after the checkboxes exist and their initial states are set.
		selectProfile(selectedProfile);
	}

	/**
	 * Constructs a ProfileChooser and automatically selects the given profile
	 * 
	 * 
	 * @param parent      Frame
	 * @param modal       boolean
	 * @param profiles    Vector of Profiles
	 */
	public ProfileChooser(Frame parent, boolean modal, Vector profiles, JpenoApplet ja, int selectedProfile) throws JavapenoException {
		super(parent,modal);
		boundInts = new ArrayList<BoundInts>();
		Profile[] profs = new Profile[profiles.size()];
		Enumeration en = profiles.elements();
		this.ja = ja;
		int index =0;
		while(en.hasMoreElements()) {
			profs[index] =  (Profile) en.nextElement();
			index++;
		}
		this.profiles = profs; 
		filterProfiles(profs);
		selectProfile(selectedProfile);
	}	

	/**
	 * Filters the Profiles for operability by figuring out which
	 * profiles have compatible bounds.
	 * 
	 * @param profiles
	 */
	private void filterProfiles(Profile[] profiles) throws JavapenoException {

		// The array position is recorded as the profile index. The checkboxes are built in the
		// same order, so the index also finds the profile's checkbox.
		for(int x=0;x<profiles.length;x++) {
			addProfile(profiles[x],x);
		}
		// At least one profile must have boundaries. Otherwise no dialog content is built and
		// construction fails.
		if(boundInts.size()>0)
			setContent();
		else
			throw new JavapenoException("No operable profiles available");
	}
	
	/**
	 * Utility method. Prints an array to System.err.
	 * 
	 * @param d
	 */
	private void printArray(double[] d) {
		for(int x=0;x<d.length;x++) {
			if((x+1)%5==0)
				System.err.println(d[x]);
			else
				System.err.print(d[x]+" ");
		}
		System.err.println("\n");
	}
	
	/**
	 * Sorts a profile into the group of profiles with compatible bounds,
	 * or starts a new group if none matches. Profiles without bounds
	 * are skipped.
	 * 
	 * @param prof   Profile to be added to boundInts
	 * @param index  Index of the profile in the list of Profiles
	 */
	private void addProfile(Profile prof, int index) {
		// A profile whose boundary array is empty joins no group. Its checkbox is never enabled.
		double[] bounds = prof.getBoundaries();
		if(bounds.length == 0)
			return;
		if(boundInts.size()==0) {
			boundInts.add(new BoundInts ( new Integer(index), bounds ));
			return;
		}
		
		ArrayList<Integer> candidates = new ArrayList<Integer>();
		
		for(int x=0;x<bounds.length;x++) {
			if(x==0) {
				for(int y=0;y<boundInts.size();y++) {
					if(bounds.length==boundInts.get(y).getBounds().length) {
						// Only the first boundary is compared exactly. Every later boundary is
						// matched by relative error, which leaves out boundaries that differ by
						// rounding.
						if(bounds[x] == boundInts.get(y).getBounds()[x])
							candidates.add(new Integer(y));
					}
				}
				if(candidates.size()==0) {
					boundInts.add(new BoundInts ( new Integer(index), bounds ));
					return;
				}
			}
			else {
				if(candidates.size()==0) {
					boundInts.add(new BoundInts ( new Integer(index), bounds ));
					return;
				}
				for(int y=0;y<candidates.size();) {
					// candidates holds indexes into boundInts, not profile indexes. The counter y
					// only advances when the entry is kept, because remove shifts the rest of the
					// list down.
					double relError =  relativeError(bounds[x],boundInts.get(candidates.get(y).intValue()).getBounds()[x]);
					// A tolerance of 1E-5 means boundaries of 100.0 and 100.0005 match. Boundaries
					// of 100.0 and 100.002 do not match.
					if(relError < 1E-5)
						++y;
					else
						candidates.remove(y);
				}
			}
		}
		if(candidates.size()==0)
			boundInts.add(new BoundInts ( new Integer(index), bounds ));
		else {
			if(candidates.size()>1)
				System.err.println("Error!  candidates was >1");
			// If several groups still match, the profile joins the first one only. Each profile
			// index is therefore in at most one group.
			boundInts.get(candidates.get(0)).addInt(new Integer(index));
		}
	}
	
	/**
	 * Sets up the UI display and selection features
	 * 
	 */
	private void setContent() {
		setTitle("Choose Profiles");
		GridBagConstraints con = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		checks = new JCheckBox[profiles.length];
		
		setLayout(gb);
		con.gridwidth=GridBagConstraints.REMAINDER;
		con.anchor = GridBagConstraints.WEST;
		
		JLabel label = new JLabel("Choose profiles to include in operation:  ");
		gb.setConstraints(label,con);
		add(label);
		JLabel label2 = new JLabel(" ");
		gb.setConstraints(label2,con);
		add(label2);
		for(int x=0;x<profiles.length;x++) {
			checks[x] = new JCheckBox();
			JCheckBox tmp = checks[x];
			String info = profiles[x].getInfo();
			// Only the text before the first "??" is shown as the label.
			if(info!=null && info.indexOf("??")!=-1)
				info = info.substring(0,info.indexOf("??"));
			tmp.setText(info);
			// Every box starts disabled. setInitialCheckBoxStates later enables only the profiles
			// that belong to a group.
			tmp.setEnabled(false);
			tmp.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					filterCheckBoxes((JCheckBox) e.getItem(),e.getStateChange());
				}
			});
			gb.setConstraints(checks[x],con);
			add(checks[x]);
		}
		
		JPanel buttonPanel = new JPanel();
		GridBagConstraints con2 = new GridBagConstraints();
		GridBagLayout gb2 = new GridBagLayout();
		buttonPanel.setLayout(gb2);
		con2.gridwidth=1;
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		gb2.setConstraints(cancelButton,con2);
		buttonPanel.add(cancelButton);
		
		openCalculator = new JButton("Open Calculator");
		openCalculator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateAction();
			}
		});
		openCalculator.setEnabled(false);
		gb2.setConstraints(openCalculator,con2);
		buttonPanel.add(openCalculator);
		
		selectAllButton = new JButton(selectAll ? UNSELECT_ALL : SELECT_ALL);
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});
		gb2.setConstraints(selectAllButton,con2);
		buttonPanel.add(selectAllButton);
		
		gb.setConstraints(buttonPanel,con);
		add(buttonPanel);
		setInitialCheckBoxStates();
		pack();
	}
	
	/**
	 * Filters checkboxes so that only one group of compatible profiles
	 * can be selected at a given time.
	 * 
	 * @param item
	 * @param state
	 */
	private void filterCheckBoxes(JCheckBox item, int state) {
		// This is created lazily, so calculateAction sees null until the first box has been
		// ticked.
		if(selectedCheck==null)
			selectedCheck = new ArrayList<Integer>();
		int index = -1;
		for(int x=0;x<checks.length && index==-1;x++) {
			if(checks[x] == item)
				index = x;
		}
		if(index>-1) {
			if(state==ItemEvent.SELECTED) {
				selectedCheck.add(new Integer(index));
				// The first selection limits the choices to its group. Later selections in that
				// group leave the filtering alone.
				if(!alreadyFiltered) {
					disableIncompatibleChecks(new Integer(index));
					alreadyFiltered = true;
				}
				openCalculator.setEnabled(true);
			}
			else {
				selectedCheck.remove(new Integer(index));
				// Once the last box is cleared, every grouped box is enabled again and the next
				// selection picks a new group.
				if(selectedCheck.size()==0) {
					setInitialCheckBoxStates();
					alreadyFiltered = false;
					openCalculator.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Enables the JCheckBoxes of all profiles that belong to a group.
	 * 
	 */
	private void setInitialCheckBoxStates() {
		for(int x=0;x<boundInts.size();x++) {
			int[] ints = boundInts.get(x).getInts();
			for(int y=0;y<ints.length;y++) {
				checks[ints[y]].setEnabled(true);
			}
		}
	}
	
	private void calculateAction() {
		if(selectedCheck != null) {
			Profile[] profs = new Profile[selectedCheck.size()];
			int[] selectedIndices = new int[selectedCheck.size()];
			for(int x=0;x<profs.length;x++) {
				// Profiles go to the calculator in the order they were ticked, not in list order.
				profs[x] = profiles[selectedCheck.get(x).intValue()];
				selectedIndices[x] = selectedCheck.get(x).intValue();
			}
			CalcDialog calcDialog = new CalcDialog((Frame)this.getParent(),isModal(),ja,profs);
			calcDialog.setVisible(true);
			// The chooser stays open when the calculator is canceled, so the user can change the
			// selection.
			if(!calcDialog.isCanceled())
				setVisible(false);
		}
		else
			JOptionPane.showMessageDialog(this,"You must select a profile to continue","Error",JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Disables all but one group of compatible boundaries for selection.
	 * 
	 * @param index  Integer representation of the index of the Profile 
	 *               whose compatible profiles should be the only ones left
	 *               selectable. 
	 */
	private void disableIncompatibleChecks(Integer index) {
		if(boundInts != null && boundInts.size()>0 && checks != null && checks.length > 0) {
			for(int x=0;x<boundInts.size();x++) {
				if(!boundInts.get(x).hasInt(index)) {
					int[] ints = boundInts.get(x).getInts();
					for(int y=0;y<ints.length;y++)
						checks[ints[y]].setEnabled(false);
				}
			}
		}
	}
		
	 /**
	  *  Inner class for dealing with collections of compatible boundaries.
	  */
	 class BoundInts {
		 ArrayList<Integer> ints;
		 /**
		  * This starts as an empty array so getBounds is never null for a group built with the
		  * no-argument constructor.
		  */
		 double[] bounds = new double[0];
		 
		 public BoundInts() {
			ints = new ArrayList<Integer>();
		 }
		 
		 public BoundInts(Integer i,double[] bounds) {
			ints = new ArrayList<Integer>();
			addInt(i);
			this.bounds = bounds;
		}
		
		public double[] getBounds() {
			return bounds;
		}
		
		public void setBounds(double[] bounds) {
			this.bounds = bounds;
		}
		
		public int[] getInts() {
			int[] ret = new int[ints.size()];
			for(int x=0;x<ret.length;x++)
				ret[x] = ints.get(x).intValue();
			return ret;
		}
		
		public void addInt(Integer i) {
			ints.add(i);
		}
		
		public boolean hasInt(Integer i) {
			return ( ints.indexOf(i) > -1);
		}
	}
	
	 /**
	  * Pre selects profile indexed by selectedProfile
	  * 
	  * @param selectedProfile
	  */
	private void selectProfile(int selectedProfile) {
		// This goes through doClick so the item listener runs and the same group filtering
		// applies. A disabled box, or an index past the end, is ignored. A negative index is not
		// checked here.
		if(checks != null && checks.length > selectedProfile && checks[selectedProfile].isEnabled())
			checks[selectedProfile].doClick();
	}
	
	private void selectAll() {
		// The flag flips on every press, even if no box changed.
		selectAll = !selectAll;
		if(checks!=null) {
			for(int x=0;x<checks.length;x++) {
				// Only enabled boxes are toggled, so Select All stays within the current group.
				// Ticking the first one triggers the filtering and disables the other groups
				// before the loop reaches them.
				if(checks[x].isEnabled() && ((selectAll && !checks[x].isSelected()) || (!selectAll && checks[x].isSelected())))
					checks[x].doClick();
			}
		}
		selectAllButton.setText(selectAll ? UNSELECT_ALL : SELECT_ALL);
		pack();
	}
	
	/**
	 * This divides by the new profile's boundary. When that boundary is 0, an unequal value gives
	 * Infinity and an equal one gives NaN. Neither is below the tolerance, so the profile starts a
	 * new group.
	 */
	private double relativeError(double aDouble, double bDouble) {
		double numer = Math.abs(aDouble - bDouble);
		double denom = Math.abs(aDouble);
		return numer/denom;
	}
	
}
