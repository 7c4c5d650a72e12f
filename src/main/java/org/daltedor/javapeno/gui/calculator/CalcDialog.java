/*
 * Lets the user combine the given profiles with an arithmetic equation and adds the result to the
 * selected plot as a new dataset. The constructor lays out the dialog, shows each profile under a
 * generated variable name and registers that profile's CalcProfile with a JpenoCalculator under
 * the same name. Enter, Plot and Plot and Remove all go through plotAction. It evaluates the
 * equation, turns the result into plot points and rejects an all-zero result. It then writes a
 * text dataset, adds it to the selected JavapenoPanel, optionally removes the source profiles,
 * hides the dialog and advances the shared operation counter. The canceled flag stays true until a
 * plot gets that far, so callers check isCanceled after the modal dialog returns.
 */
package org.daltedor.javapeno.gui.calculator;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Random;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.calculator.JpenoCalculator;
import org.daltedor.javapeno.calculator.ParserException;
import org.daltedor.javapeno.calculator.VarCreator;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.plot.PlotPoint;

/**
 * Javapeno Calculator dialog.
 * 
 */

public class CalcDialog extends JDialog {

  private JpenoApplet ja;
  private JpenoCalculator jCalc;  
  private Profile[] profiles;
  private JTextField equation;     
  private JTextField operationTitle;
  private JTextField txtDatasetTitle;
  /**
   * Holds the variable names in the same order as profiles; sumAllAction joins them into an
   * equation.
   */
  private Vector<String> variablesUsed;
  /**
   * Starts true, so any way of closing the dialog other than a completed plotAction reports it as
   * canceled.
   */
  private boolean canceled = true;
  
  public CalcDialog(Frame parent, boolean modal, JpenoApplet ja, Profile[] profiles) {
    super(parent, modal);
    this.ja = ja;
    jCalc = new JpenoCalculator();
    this.profiles = profiles;
    this.setTitle("Javapeno Calculator");
    variablesUsed = new Vector<String>();
    setContent();
    // equation is still null if setContent hit a JavapenoException before creating the field.
    if (equation != null) {
      equation.requestFocus();
    }
  }
  
  private void setContent() {
    
    VarCreator varCreator = new VarCreator();
    
    GridBagConstraints con = new GridBagConstraints();
    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);

    con.gridwidth = GridBagConstraints.REMAINDER;
    con.anchor = GridBagConstraints.WEST;
    
    try {
      JPlot jp = null;
      // if we have an Applet get the JPlot from the Applet
      if (ja != null) {
        jp = ja.getSelectedJPlot();
      } else {
        WindowManager wm = WindowManager.getWindowManager();
        jp = wm.getSelectedJPlot();
      }    
      // The default title uses the stored operation index, which plotAction advances only after a
      // completed plot, so cancelling keeps the same number; e.g. index 3 gives "Operation-3".
      operationTitle = new JTextField("Operation-" + JpenoOptionsStore.getJpenoOptionsStore().getOpIndex());
      // A JTextField built from text alone has zero columns, so this makes the width 20 columns.
      operationTitle.setColumns(operationTitle.getColumns() + 20);
      
      // add DataSet part 
      JLabel datasetLabel = new JLabel("  DataSet Title:   ");
      con.gridwidth = 1;
      gb.setConstraints(datasetLabel, con);
      add(datasetLabel);
      con.gridwidth = GridBagConstraints.REMAINDER;
      // The dataset title starts with the same text and width as the operation title.
      txtDatasetTitle = new JTextField(operationTitle.getText(),operationTitle.getColumns());
      gb.setConstraints(txtDatasetTitle, con);
      add(txtDatasetTitle);
      
      JLabel titleLabel = new JLabel(" Operation Title:  ");
      con.gridwidth = 1;
      gb.setConstraints(titleLabel, con);
      add(titleLabel);
      con.gridwidth = GridBagConstraints.REMAINDER;
      gb.setConstraints(operationTitle, con);
      add(operationTitle);

      JLabel label2 = new JLabel("  ");
      gb.setConstraints(label2, con);
      add(label2);

      JLabel desLabel = new JLabel("  Available operators and symbols:  *   +   -   /   ^   (   )");
      gb.setConstraints(desLabel, con);
      add(desLabel);

      JLabel example = new JLabel("  Example equation: (A+B)*(C-D)/(A^2)-1.5*10^-7");
      gb.setConstraints(example, con);
      add(example);

      JLabel label3 = new JLabel("  ");
      gb.setConstraints(label3, con);
      add(label3);

      JLabel varLabel = new JLabel("  Variable:Profile Name");
      gb.setConstraints(varLabel, con);
      add(varLabel);

        
      // Profile x gets the name createVar(x), and the same name is shown, stored in variablesUsed
      // and registered with the calculator, so a name typed in the equation resolves to that
      // profile's CalcProfile.
      for (int x = 0; x < profiles.length; x++) {
        String variable = varCreator.createVar(x);
        variablesUsed.add(variable);
        JLabel label = new JLabel("  " + variable + ": " + profiles[x].getInfo());
        gb.setConstraints(label, con);
        add(label);
        jCalc.addVariable(variable, profiles[x].getCalcProfile());
      }

      JLabel label = new JLabel("  ");
      gb.setConstraints(label, con);
      add(label);

      JLabel equLabel = new JLabel(" Equation:");
      gb.setConstraints(equLabel, con);
      add(equLabel);

      equation = new JTextField(50);
      // Enter behaves like the Plot button and keeps the source profiles.
      equation.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            plotAction(false);
          }
        }
      });
      gb.setConstraints(equation, con);
      add(equation);

      // lay out buttons
      JPanel buttonPanel = new JPanel();
      GridBagConstraints con2 = new GridBagConstraints();
      GridBagLayout gb2 = new GridBagLayout();
      buttonPanel.setLayout(gb2);
      con2.gridwidth = 1;

      // cancel button
      JButton cancelButton = new JButton("Cancel");
      // Cancel disposes the dialog, whereas a completed plotAction only hides it.
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          canceled = true;
          setVisible(false);
          dispose();
        }
      });
      gb2.setConstraints(cancelButton, con2);
      buttonPanel.add(cancelButton);

      // plot and remove button
      JButton plotRemoveButton = new JButton("Plot and Remove");
      plotRemoveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          plotAction(true);
        }
      });
      gb2.setConstraints(plotRemoveButton, con2);
      buttonPanel.add(plotRemoveButton);

      // plot button
      JButton plotButton = new JButton("Plot");
      plotButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          plotAction(false);
        }
      });
      gb2.setConstraints(plotButton, con2);
      buttonPanel.add(plotButton);
      
      // Sum all button
      JButton sumAllButton = new JButton("Sum All");
      sumAllButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sumAllAction();
        }
      });
      gb2.setConstraints(sumAllButton, con2);
      buttonPanel.add(sumAllButton);

      gb.setConstraints(buttonPanel, con);
      add(buttonPanel);
      // Runs only when the whole layout was built; on a JavapenoException the dialog is left
      // unpacked and the error is shown instead.
      this.pack();

    } catch (JavapenoException je) {
      // Option index 1 is "Show Stack Trace", which opens a second message containing the printed
      // trace.
      Object[] options = { "OK", "Show Stack Trace" };
      if (JOptionPane.showOptionDialog(null, "Error in CalcDialog \n" + je,
          "Error Message", JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace",
            JOptionPane.INFORMATION_MESSAGE);
      }
    } 
  }

  /**
   * Prints the values to standard error five per line: the value at index 4, 9, 14 and so on ends
   * its line.
   */
  private void printArray(double d[]) {
    for (int x=0;x<d.length;x++) {
      if ((x + 1) % 5 == 0) {
        System.err.println(d[x]);
      } else {
        System.err.print(d[x] + " ");
      }
    }
    System.err.println("\n");
  }

  private void printArray(Double d[]) {
    for (int x=0;x<d.length;x++) {
      if ((x + 1) % 5 == 0) {
        System.err.println(d[x]);
      } else {
        System.err.print(d[x] + " ");
      }
    }
    System.err.println("\n");
  }

  private void plotAction(boolean removeSource) {
    String eqString = equation.getText();
    boolean someNegative = false;
    boolean somePositive = false;
    try {
      // add 0 to the end of the equation string to make sure it is
      // a valid equation in case some one uses only 1 variable
      jCalc.calculate(eqString + " +0");
      
      CalcProfile profile = jCalc.getCalcProfile();      
      
      // A constant result carries no points of its own, so it is expanded into one point at each
      // boundary with the constant value.
      double[] boundaries = jCalc.getBoundaries();
      PlotPoint[] pts;
      if (profile.isConstant()) {
        double dTemp = profile.getConstantValue();
        pts = new PlotPoint[boundaries.length];
        for (int x = 0; x < boundaries.length; x++) {
          pts[x] = PlotPointFactory.createConstantPoint(boundaries[x],dTemp);
        }
      } else {
        pts = profile.getPoints();
      }
      
      if ((profile.getError() == null) || (profile.getError().length > 0)) {
        // errors are 1 per bin, not 1 per boundary
        double []dataSD = new double[boundaries.length - 1];
        for (int x = 0; x < dataSD.length; x++) {
          dataSD[x] = 0;
        } 
      } else if ((profile.getError() != null) && (profile.getError().length == 1)) {
        double fTemp = profile.getError()[0];
        double []dataSD = new double[boundaries.length - 1];
        dataSD[0] = fTemp;
        for (int x = 1; x < dataSD.length; x++) {
          dataSD[x] = 0;
        }
      } else {
        double[] dTemp = profile.getError();
      }
      
      StringBuilder sb1 = new StringBuilder();      
      for (int x = 0; x < pts.length; x++) {
        // Scans only until both signs have been seen; zero values set neither flag. E.g. y values
        // 0, -2, 3, 5 set negative at index 1 and positive at index 2, and the loop breaks at
        // index 3.
        if (!someNegative || !somePositive) {
          if (pts[x].getY() < 0) {
            someNegative = true;
          } else if (pts[x].getY() > 0) {
            somePositive = true;
          }
        } else {
          // If someNegative == true and somePositive == true then
          // break;
          break;
        }
      }
      // Returns before anything is added, so the dialog stays open and canceled and the operation
      // index are unchanged.
      if (!somePositive && !someNegative) {
        JOptionPane.showMessageDialog(null, "All points on this plot are zero.", "Zero Plot",
            JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // The dataset text is a header line followed by one line per point from PlotPoint.toString;
      // addGenericProfile reads it through a StringReader.
      sb1.append("DataSet: "
          + (operationTitle.getText() == null ? "title was null" : operationTitle.getText()) + "\n");
      
      for (int x = 0; x < pts.length; x++) {
        sb1.append(pts[x].toString() + "\n");
      }

      // Get the JPlot
      JPlot jp;
      // If we don't have an Applet get the JPlot from the WindowManager
      if (ja == null) {
        WindowManager wm = WindowManager.getWindowManager();
        jp = wm.getSelectedJPlot();
      } else { // If we have an Applet get the JPlot from the Applet
        jp = ja.getSelectedJPlot();
      }  
      
      // The result is added to the selected plot when it is a JavapenoPanel; the source profiles
      // are removed after it only when removeSource is set.
      if (jp instanceof JavapenoPanel) {
        // The random int passed through Math.abs is used as the new profile's number argument.
        Random rand = new Random();
        JavapenoPanel jpp = (JavapenoPanel) jp;
        jpp.addGenericProfile(new StringReader(sb1.toString()), "operation", txtDatasetTitle.getText(),
            Math.abs(rand.nextInt()), pts, someNegative, somePositive, true, null, null,
            jpp.getLethargy(), jpp.getXLog(), jpp.getYLog(), jpp.getErrorBars());
        if (removeSource){        
          for (int x = 0; x < profiles.length; x++) {
            ((JavapenoPanel) jp).removeProfile(profiles[x]);
          }
        }
      }
      // Reached even when the selected plot is not a JavapenoPanel; then nothing is added, but the
      // dialog still closes as not canceled and the counter still advances.
      setVisible(false);
      canceled = false;
      // update the operation number
      int opIndex = JpenoOptionsStore.getJpenoOptionsStore().getOpIndex();
      opIndex++;
      JpenoOptionsStore.getJpenoOptionsStore().setOpIndex(opIndex);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this.getParent(), e.getMessage(),
          "Error in Calculator Statement", JOptionPane.ERROR_MESSAGE);
    } catch (ParserException pe) {
      JOptionPane.showMessageDialog(this.getParent(), pe.getMessage(),
          "Error in Calculator Statement", JOptionPane.ERROR_MESSAGE);
    } catch (JavapenoException je) {
      je.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }   
  }
  
  public boolean isCanceled() {
    return canceled;
  }
  
  /**
   * Asks for confirmation only if the equation holds non-blank text. The stored names are then
   * joined with "+"; e.g. names v1, v2, v3 give "v1+v2+v3", and no profiles give an empty
   * equation.
   */
  public void sumAllAction() {
    if (equation.getText().trim().length() > 0) {
      int ret = JOptionPane.showConfirmDialog(this, 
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
}
