/*
 * Builds a Java 3D node for one labeled plot axis: a line along x from 0 to the plot scale, tick
 * marks hanging below it, centered numbers under major ticks and a centered axis label. The
 * createLabels methods turn a data range into TickLabel entries whose positions are fractions of
 * the axis length. apply or applyAcross then turns that list into a LineArray and Text3D shapes
 * inside a fresh BranchGroup under mainGroup, which getNode returns. Colors, fonts and offsets
 * come from the options store in initAll, which setScale reruns. Call a label builder, then apply,
 * before getTextColor or setTextColor.
 */
package org.daltedor.javapeno.javapeno3d.axis;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Billboard;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JComponent;
import javax.vecmath.Color3b;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Class used to hold all the information necessary to draw an Axis.
 */

public class AxisBuilder extends JComponent  {


  //The label for the axis
  protected String labelText;
  //The font for the label
  protected Font3D labelFont;
  //The major tick label font
  protected Font3D tickFont;
  //The label's color
  protected Color textColor;
  //The color the axis line
  protected Color lineColor;
  //The scaling of the axis
  protected double scale;
  //The appearance of the tick label and label
  protected Appearance tickAppear;
  //The color of the tick labels
  protected ColoringAttributes tickColor;
  //The list of all tick labels
  protected ArrayList<TickLabel> ticklabels;
  //The graphical label
  protected Text3D label;
  //The axis itself
  protected Shape3D axis;
  //The group to hold the tick labels
  protected BranchGroup ticks;
  //The transform group to the center of the view
  protected TransformGroup mainGroup;

  //The axis line geometry
  protected LineArray lines;
  //The length of the lines for major and minor ticks
  protected double major, minor;
  //The distance tick labels are place below the axis
  protected double tickOffSet;
  //The distance labels are placed under the axis
  protected double labelOffSet;





  /**
   * Reads the plot scale before initAll, because initAll derives tick lengths, text offsets and
   * the label position from it.
   */
  public AxisBuilder(){
    JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
    scale = jos.getPlotScale3d();
    initAll();

  }



  public String getLabel(){
    return labelText;
  }

  public void setLabel(String l){
    labelText = l;
    // The Text3D has no font until apply sets one, so before that the text is only stored and
    // apply pushes it; afterwards it is written straight into the Text3D, which initAll made
    // readable and writable for this.
    if(label != null && label.getFont3D() != null)
      label.setString(l);
  }

  public Font3D getLabelFont3D(){
    return labelFont;
  }

  public void setLabelFont3D(Font3D font){
    // Takes effect only at the next apply, which copies labelFont into the label; setScale
    // replaces it with the stored option.
    labelFont = font;
  }

  public Font3D getTickFont3D(){
    return tickFont;
  }

  public void setTickFont3D(Font3D font){
    // Read only when apply builds the Text3D of each major tick.
    tickFont = font;
  }

  /**
   * Returns the live list, so changes made through it show up on the next apply and change the
   * vertex count setTextColor expects.
   */
  public ArrayList<TickLabel> getTickLabels(){
    return ticklabels;
  }

  public void setTickLabels(ArrayList<TickLabel> t){
    ticklabels = t;
  }


  /**
   * Takes all the visual components for the axis and creates a branchgroup. This branchgroup
   * is added to the node returned by getNode.
   */
  public void apply(){

    // One Appearance is shared by every tick text and the axis label, so setTextColor recolors all
    // text by editing one ColoringAttributes; the read/write capabilities allow that once the node
    // is live.
    tickAppear = new Appearance();
    tickColor = new ColoringAttributes(new Color3f(textColor), ColoringAttributes.SHADE_GOURAUD);

    tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
    tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    tickAppear.setColoringAttributes(tickColor);

    // Two vertices for the axis line plus two per tick, e.g. 7 ticks give 16 vertices;
    // setTextColor relies on this same count. Per-vertex color keeps line color apart from the
    // text appearance.
    lines = new LineArray(2 + 2 * ticklabels.size(), GeometryArray.COORDINATES
	|GeometryArray.COLOR_3);
    lines.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
    lines.setCapability(GeometryArray.ALLOW_COLOR_READ);

    int coordIdx = 0;

    // Vertices 0 and 1 span the axis from the origin to (scale, 0, 0).
    double x = 0.0;
    lines.setColor(coordIdx, new Color3b(lineColor));
    lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

    x = scale;
    lines.setColor(coordIdx, new Color3b(lineColor));
    lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

    // Removes the group built by the previous call from mainGroup so repeated calls do not stack
    // axes; each ticks group gets ALLOW_DETACH so this is permitted.
    ticks.detach();

    axis = new Shape3D();
    axis.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

    ticks = new BranchGroup();
    ticks.setCapability(BranchGroup.ALLOW_DETACH);
    ticks.setCapability(Group.ALLOW_CHILDREN_READ);
    ticks.setCapability(Group.ALLOW_CHILDREN_WRITE);

    for(int i = 0; i < ticklabels.size(); ++i){
      // Positions are fractions of the axis length: pos 0.5 with scale 2 gives x = 1, computed in
      // float precision.
      x = (float)ticklabels.get(i).getPos() * (float)scale;
      if(ticklabels.get(i).isMajor()){
	// A major tick drops to y = -major (0.02 of scale) and gets its text centered at y =
	// -tickOffSet (0.06 of scale) below it.
	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,-major,0.0));
	Point3f pos = new Point3f((float)x, (float)-tickOffSet,0);
	Text3D tickLabel = new Text3D(tickFont, ticklabels.get(i).getLabel(), pos);
	tickLabel.setAlignment(Text3D.ALIGN_CENTER);
	ticks.addChild(new Shape3D(tickLabel, tickAppear));
      }
      else{
	// Minor ticks are half as long (0.01 of scale) and carry no text.
	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,-minor,0.0));
      }
    }

    ticks.addChild(axis);

    // The shared label Text3D gets a new Shape3D each call, since the previous one stays in the
    // detached group.
    ticks.addChild(new Shape3D(label, tickAppear));


    // The group is attached before the label font and axis geometry are written, which the FONT3D
    // and GEOMETRY write capabilities allow on a live graph.
    mainGroup.addChild(ticks);


    // Font and text are applied here rather than in initAll, so setter changes made before this
    // call take effect.
    label.setFont3D(labelFont);
    label.setString(labelText);

    axis.setGeometry(lines);

  }

    /**
   * Takes all the visual components for the axis and creates a branchgroup, with the
   * labels and axis rotated to read across. This branchgroup is added to the node
   * returned by getNode.
   */
  public void applyAcross(){

    tickAppear = new Appearance();
    tickColor = new ColoringAttributes(new Color3f(textColor), ColoringAttributes.SHADE_GOURAUD);

    tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
    tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    tickAppear.setColoringAttributes(tickColor);
    // rotX(-π) is diag(1,-1,-1) and rotY(π) is diag(-1,1,-1); their product is diag(-1,-1,1), a
    // half turn about z, so (x, y, z) maps to (-x, -y, z): the axis runs from 0 to -scale and
    // ticks point up.
    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    Transform3D tX = new Transform3D();
    tX.rotX(-Math.PI);
    Transform3D tY = new Transform3D();
    tY.rotY(Math.PI);
    // mul stores tX * tY back into tX.
    tX.mul(tY);
    tg.setTransform(tX);

    lines = new LineArray(2 + 2 * ticklabels.size(), GeometryArray.COORDINATES
	|GeometryArray.COLOR_3);
    lines.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
    lines.setCapability(GeometryArray.ALLOW_COLOR_READ);

    int coordIdx = 0;

    double x = 0.0;
    Vector3f bot = new Vector3f(0.0f, 0.0f, -1.0f);
    lines.setColor(coordIdx, new Color3b(lineColor));
    lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

    x = scale;
    lines.setColor(coordIdx, new Color3b(lineColor));
    lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

    ticks.detach();
    ticks = new BranchGroup();



    axis = new Shape3D();
    axis.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

    ticks.setCapability(BranchGroup.ALLOW_DETACH);
    ticks.setCapability(Group.ALLOW_CHILDREN_READ);
    ticks.setCapability(Group.ALLOW_CHILDREN_WRITE);

    // Everything else goes under tg instead of directly under ticks, so the half turn applies to
    // the line, the tick marks and all text.
    ticks.addChild(tg);


    // Walking the ticks from last to first only changes the order in which vertices and texts are
    // added, not where they go.
    for(int i = ticklabels.size() - 1; i >= 0; --i){
      x = (float)ticklabels.get(i).getPos() * (float)scale;
      if(ticklabels.get(i).isMajor()){
	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,-major,0.0));
	Point3f pos = new Point3f((float)x, (float)-tickOffSet,0);
	Text3D tickLabel = new Text3D(tickFont, ticklabels.get(i).getLabel(), pos);
	tickLabel.setAlignment(Text3D.ALIGN_CENTER);
	tg.addChild(new Shape3D(tickLabel, tickAppear));
      }
      else{
	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,0.0,0.0));

	lines.setColor(coordIdx, new Color3b(lineColor));
	lines.setCoordinate(coordIdx++, new Point3d(x,-minor,0.0));
      }
    }

    tg.addChild(new Shape3D(label, tickAppear));
    tg.addChild(axis);


    mainGroup.addChild(ticks);


    label.setFont3D(labelFont);
    label.setString(labelText);

    axis.setGeometry(lines);

  }



   /**
    * Formats a base-10 logarithm as mantissa and two-digit exponent: the integer part of num
    * becomes the exponent and 10 raised to the remaining fraction the mantissa. E.g. 2.5 gives
    * exponent 2 and mantissa 10^0.5 ≈ 3.162, printed with 2 fraction digits as "3.16E02". Since
    * (int) truncates toward zero, a negative num with a fraction has its exponent lowered by one:
    * -1.5 gives -2.
    */
   protected String _formatLogNum(double num, int numfracdigits) {
    StringBuilder results = new StringBuilder();
    int exponent = (int)num;

    if (num >= 0.0) {
      if ((num - (int)num) < .001) {
	results.append(_formatNum(Math.pow(10.0, num - (int)num), numfracdigits) + "E");
      } else {

	results.append(_formatNum(Math.pow(10.0, num - (int)num), numfracdigits) + "E");
      }
    } else {
      if (-num - (int)(-num) < .001) {
	results.append(_formatNum(Math.pow(10.0, num - (int)num), numfracdigits) + "E");
      } else {
	results.append(_formatNum(Math.pow(10.0, num - (int)num), numfracdigits) + "E");
	exponent--;
      }
    }

    // Exponents from -9 to 9 are padded to two digits: 4 gives "04", -3 gives "-03"; larger ones
    // print as they are.
    if (exponent >= 0 && exponent < 10) {
      results.append("0" + exponent);
    } else if (exponent < 0 && exponent > -10) {
      results.append("-0" + -exponent);
    } else {
      results.append(exponent);
    }

    return results.toString();
  }


  /**
   * This method takes a number and converts it to a string like "0.000001"
   * instead of "1.0E-6", with at most 6 fraction digits.
   */
  protected String _formatNum(double num, int numfracdigits) {

    // The formatter is created once and shared, with its fraction digits reset on each call;
    // NumberFormat.getInstance follows the default locale, so separators and grouping vary, e.g.
    // 1234.5 with 2 digits is "1,234.50" in a US locale.
    if(_numberFormat == null) {
      _numberFormat = NumberFormat.getInstance();
    }

    // turn -0.0 into 0.0
    if(num == 0) {
      num = Math.abs(num);
    }

    if(numfracdigits > 6) {
      numfracdigits = 6;
    }

    // Equal minimum and maximum fix the digit count, so 2 turns 5 into "5.00".
    _numberFormat.setMinimumFractionDigits(numfracdigits);
    _numberFormat.setMaximumFractionDigits(numfracdigits);

    num = round(num);
    return _numberFormat.format(num);
  }

  protected void _setRange(double min, double max) {
    // A reversed range falls back to -1..1; equal bounds are kept.
    if (min > max) {
      min = -1;
      max = 1;
    }

    _Min = min - (max - min) * _PADDING;
    _Max = max + (max - min) * _PADDING;
    // These assignments replace the padded values, so the stored range is exactly min..max.
    _Min = min;
    _Max = max;

    double largest = Math.max(Math.abs(_Min), Math.abs(_Max));

    // compute the decimal exponent of the largest magnitude
    _Exp = (int)(Math.floor(Math.log(largest) * _LOG10SCALE));

    // for exponents in the range -2..2, use the range as specified; else scale
    // the range down by the exponent.
    if (_Exp > 2 || _Exp < -2) {
      // E.g. 0..12000: largest 12000, log10 ≈ 4.08, _Exp = 4, so the tick range becomes 0..1.2 and
      // labels later get the suffix E04. For 0..50, _Exp is 1, the range stays and _Exp is reset
      // to 0, so no suffix is written.
      double s = 1.0 / Math.pow(10, _Exp);
      _tickMin = _Min * s;
      _tickMax = _Max * s;
    } else {
      _tickMin = _Min;
      _tickMax = _Max;
      _Exp = 0;
    }
  }

  /**
   * Create a list of log10 grid positions within a decade based on the step size,
   * skipping positions already present in oldgrid, and position the grid cursor
   * at low.
   */
  protected Vector _gridInit(double low, double step, boolean labeled, Vector oldgrid)
  {
    Vector grid = new Vector(10);
    double ratio = Math.pow(10, step);
    int n;

    //
    // If "labeled" is set, count the number of major subdivisions in this
    // decade; else count the subdivisions by the next decade
    //

    if (labeled) {
      // With labels, wider steps give fewer subdivisions: ratio 3 gives 2, ratio 1.5 gives 5,
      // ratio 1.2 gives 10, smaller ratios about 1/step, and a ratio above 3.5 one per decade.
      if (ratio <= 3.5) {
	if (ratio > 2) {
	  n = 2;
	} else if (ratio > 1.26) {
	  n = 5;
	} else if (ratio > 1.125) {
	  n = 10;
	} else {
	  n = (int)Math.rint(1 / step);
	}
      } else {
	n = 1;
      }
    } else {
      // Unlabeled grids use their own thresholds, up to 100 subdivisions for ratios at or below
      // 1.125.
      if (ratio > 10) {
	n = 1;
      } else if (ratio > 3) {
	n = 2;
      } else if (ratio > 2) {
	n = 5;
      } else if (ratio > 1.125) {
	n = 10;
      } else {
	n = 100;
      }
    }


    int oldgridi = 0;
    for (int i = 0; i < n; i++) {
      // Positions are log10 of evenly spaced values i*10/n, computed in float: n = 5 gives values
      // 0, 2, 4, 6, 8 and positions 0 (for the zero), 0.301, 0.602, 0.778, 0.903.
      double gridval = i*1.0f / n*10f;
      double logval = _LOG10SCALE * Math.log(gridval);
      // log(0) gives -Infinity; map it to the start of the decade
      if (logval == Double.NEGATIVE_INFINITY) {
	logval = 0.0;
      }

      // oldgridi never moves back; a new position is kept unless the first old position not below
      // it lies within 0.00001 of it.
      if (oldgrid != null && oldgridi < oldgrid.size()) {
	while (oldgridi < oldgrid.size() &&
	    ((Double)oldgrid.elementAt(oldgridi)).doubleValue() < logval) {
	  oldgridi++;
	}


	if (oldgridi < oldgrid.size()) {
	  if (Math.abs(((Double)oldgrid.elementAt(oldgridi)).doubleValue()-logval) > .00001) {
	    grid.addElement(new Double(logval));
	  }
	} else {
	  grid.addElement(new Double(logval));
	}

      } else {

	grid.addElement(new Double(logval));
      }
    }

    _gridCurJuke = 0;
    // -0.0 == 0.0 is true, so any zero becomes +0.0 and floor cannot yield -0.0 as the base.
    if (low == -0.0) low = 0.0;
    _gridBase = Math.floor(low);
    double x = low - _gridBase;
    // start before the first element and advance while the next grid
    // position is not beyond x
    _gridCurJuke = -1;
    // Leaves the cursor on the last grid index at or below the fraction of low, or -1 if none: low
    // 1.5 with the n = 2 grid [0, 0.699] gives base 1, fraction 0.5, cursor 0.
    while ((_gridCurJuke + 1) < (grid.size()) && (x >= ((Double)grid.elementAt(_gridCurJuke + 1)).doubleValue())) {
      _gridCurJuke++;
    }

    return grid;
  }

  protected double _gridRoundUp(Vector grid, double pos) {
    // find the first grid position in this decade above pos
    double x = pos - Math.floor(pos);
    // E.g. grid [0, 0.699] and pos 1.5 returns 1.699; pos 1.8 finds no higher entry and is
    // returned unchanged, not moved into the next decade.
    int i = 0;
    while (i < (grid.size()) && 
	(x >= ((Double)grid.elementAt(i)).doubleValue())) {
	  i++;
	}

	if (i >= grid.size()) {
	  return pos;
	} else {
	  return Math.floor(pos) + ((Double)grid.elementAt(i)).doubleValue();
	}
  }
  /**
   * Actually take a step for grid subdivision.
   */
  protected double _gridStep(Vector grid, double pos, double step, boolean logflag)
  {
    // Uses the cursor and base left by _gridInit: each call moves to the next grid position, and
    // after the last wraps to index 0 and advances the base by ceil(step) decades. With base 1 and
    // cursor 0 on [0, 0.699], calls return 1.699, then 2.0 for step 0.3; pos matters here only for
    // an empty grid.
    if (logflag) {
      _gridCurJuke++;
      if (_gridCurJuke >= grid.size()) {
	_gridCurJuke = 0;
	_gridBase += Math.ceil(step);
      }
      // fall back on the plain step if the grid is empty
      if (_gridCurJuke >= grid.size()) {
	return pos + step;
      } else {
	return (_gridBase + ((Double)grid.elementAt(_gridCurJuke)).doubleValue());
      }
    } else {
      return (pos+step);
    }
  }


  protected double _roundUp(double val) {
    // Expects val > 0, since it takes the log. Scales val to a mantissa in [1, 10), raises it to
    // the next of 2, 5 or 10 and scales back: 0.37 becomes 3.7, 5, 0.5; 120 becomes 1.2, 2, 200; a
    // mantissa of exactly 1 stays.
    int exponent = (int)(Math.floor(Math.log(val) * _LOG10SCALE));


    val *= Math.pow(10, -exponent);
    if (val > 5.0) {
      val = 10.0;
    } else if (val > 2.0) {
      val = 5.0;
    } else if (val > 1.0) {
      val = 2.0;
    }
    val *= Math.pow(10, exponent);

    return val;
  }

  protected int _numFracDigits(double num) {
    int numdigits = 0;
    // Multiplies by 10 until integral: 0.25 goes to 2.5, then 25, giving 2. The cap stops after 16
    // steps for values that never become integral in binary floating point, and an integer reports
    // 1, not 0.
    while (numdigits <= 15 && num != Math.floor(num)) {
      num *= 10;
      numdigits++;
    }

    if (numdigits == 0) {
      numdigits++;
    }

    return numdigits;
  }

  protected int _numIntDigits(double num) {
    int numdigits = 0;

    // Divides by 10 until the integer part is 0: 1234.5 needs 4 divisions and -45 needs 2; any
    // |num| below 1 gives 0. Capped at 16 divisions.
    while (numdigits <= 15 && ((int)num) != 0) {
      num /= 10;
      numdigits++;
    }

    return numdigits;
  }

  public void addTickLabel(String label, double position, boolean major){
    // Creates the list on first use; entries keep insertion order until sortLabelTicks reorders
    // them.
    if(ticklabels == null)
      ticklabels = new ArrayList<TickLabel>();
    ticklabels.add(new TickLabel(position, label, major));
  }

  /**
   * This method returns the rounded value of an input parameter.
   */
  public double round(double num) {
    double numHld = num;
    // number of times num was multiplied by 10
    int tmpInt = 0;

    // Zero returns at once, since scaling it would never reach 100. Otherwise |num| is scaled by
    // 10 until at least 100, rounded to tenths and scaled back, keeping four significant digits:
    // 3.1623 becomes 316.23, then 3162, then 3.162. Values at or above 100 are rounded to one
    // decimal: 1234.56 gives 1234.6.
    if(num != 0) {
      // scale up until the magnitude is at least 100
      while(Math.abs(num) < 100) {
	num = num * 10;
	tmpInt++;
      }

      // round num to tenths
      num = (int)Math.round(num * 10);

      // undo the scaling
      for(; tmpInt > 0; tmpInt--) {
	num = num / 10;
      }

      // restore decimal place
      num = num / 10;

    } else {
      return num;
    }

    return (num);
  }

  public Color getTextColor(){
    // Reads the color back from the shared appearance, so apply must have run; before it
    // tickAppear is null.
    Color3f clr = new Color3f();
    tickAppear.getColoringAttributes().getColor(clr);
    return clr.get();
  }

  public void setTextColor(Color c){
    // Sets text and line color both to c. Needs a prior apply, which creates tickAppear and lines,
    // and ticklabels must keep the size it had then, because the loop recolors 2 + 2 per tick
    // vertices of that LineArray.
    textColor = c;
    tickAppear.getColoringAttributes().setColor(new Color3f(textColor));
    lineColor = c;
    for(int x = 0; x < 2 + 2 * ticklabels.size(); ++x)
      lines.setColor(x,new Color3b(lineColor));
  }

  public Node getNode(){
    // initAll replaces mainGroup, so callers must fetch the node again after setScale.
    return mainGroup;
  }

  public double getScale(){
    return scale;
  }

  public void setScale(double s){
    // initAll also reloads colors and fonts from the options store, dropping setter values, and
    // builds a new label, axis and mainGroup; the tick list is kept, so apply must run again to
    // rebuild at the new scale.
    scale = s;
    initAll();
  }

  public void createLabelsNTicksGuarMaxMin(double min, double max) {
    // Only a range symmetric about zero, such as -5..5, gets both ends labeled; any other, like
    // 0..10, labels the maximum.
    if(Math.abs(min) != Math.abs(max)){
      createLabelsTicksGuarMax(min,max,false);
      return;
    }
    createLabelsTicksGuarMaxMin(min, max,false);

  }

  public void createLabelsNTicksGuarMaxMin(double min, double max, boolean logScale) {
    // Unequal magnitudes go to the minimum builder when max is 0 (e.g. -10..0) and to the maximum
    // builder otherwise (e.g. 0..10); symmetric ranges, 0..0 included, label both ends.
    if(Math.abs(min) != Math.abs(max)){
      if(max == 0)
	createLabelsTicksGuarMin(min,max,logScale);
      else
	createLabelsTicksGuarMax(min,max,logScale);
      return;
    }
    createLabelsTicksGuarMaxMin(min, max, logScale);
  }


  public void createLabelsTicksGuarMax(double min, double max, boolean logScale) {
    int n = 10;
    int numfracdigits = 5;

    _setRange(min, max);
    // getFontMetrics comes from JComponent; the width of "8" is used as the width of every
    // character.
    FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
    int charwidth = _fmetric.stringWidth("8");

    // Decide on grid spacing
    int count = 0;
    double Step=0;
    // A pixel extent from _ul and _lr, 99 with the default fields.
    int width = _lr - _ul;

    if(ticklabels != null)
      ticklabels.clear();


    // Each pass estimates how many labels of the widest text fit in width. One of the two
    // differences tested below is always at most 1, so the loop ends after one pass. For 0..10
    // with an 8 that is 7 pixels wide: Step 1, 1 fraction digit, 2 integer digits, label width 63,
    // n = 2 + 99 / 73 = 3.
    while(count++ <= 10){
      Step = _roundUp((_tickMax - _tickMin)/n);

      numfracdigits = _numFracDigits(Step);

      int intdigits = _numIntDigits(_tickMax);
      int inttemp = _numIntDigits(_tickMin);

      if(intdigits < inttemp){
	intdigits = inttemp;
      }

      int maxlabelwidth = charwidth * (numfracdigits + (6 * _plotscale) + intdigits);

      int saven = n;
      n = (2 * _plotscale) + (width / (maxlabelwidth + (10 * _plotscale))); 

      if (n - saven <=1 || saven - n<=1) break;

    }


    // Continuing 0..10: roundUp(10/3) = 5 exceeds a quarter of the range and is cut to 2.5; Start
    // is 0 and is kept in _TmpStart.
    Step = _roundUp((_tickMax - _tickMin)/n);

    if (Step > ((_tickMax - _tickMin)/4))
      Step = ((_tickMax - _tickMin)/4);
    numfracdigits = _numFracDigits(Step);
    double Start = Step * Math.ceil(_tickMin /Step);
    _TmpStart = Start;

    StringBuilder results = new StringBuilder();
    if (results.length() > 0) {
      results.delete(0, results.length());
    }

    // exponent suffix with at least two digits
    if(_Exp >= 0 && _Exp < 10) {
      results.append("0" + _Exp);
    }
    else if(_Exp < 0 && _Exp > -10) {
      results.append("-0"+(-_Exp));
    }
    else {
      results.append(_Exp);
    }

    if (logScale) {
      // Only log scale builds the grid and rounds the start up onto it.
      grid = _gridInit(Start, Step, true, null);
      _TmpStart = this._gridRoundUp(grid, Start);
    }

    boolean needExponent;

    needExponent = logScale;

    // From here the rounded ends drive both the label text and the position formula.
    _tickMax = round(_tickMax);
    _tickMin = round(_tickMin);

    // Write out numeric axis labels, etc.
    int tickCounter = 0;

    // every fifth tick is a major tick
    int majorTick = 5;

    // Every label from here shows exactly two decimals, whatever fraction count was estimated
    // above.
    numfracdigits = 2;

    // The Step chosen above is replaced here: |max|/20 when nonzero. If max is 0, Step is 1 for an
    // empty span, or a fifth of the span otherwise.
    Step = Math.abs(_tickMax/20);
    if(Step == 0){
      if(_tickMin == _tickMax)
	Step = 1;
      else
	Step = (_tickMax- _tickMin)/5.0;
    }

    if (logScale) {
      System.err.println("Log scale is not currently supported");
    }


    // Positions are (pos - _tickMin + 0.5) / (range + 1), so _tickMin lands at halfBoxWidth and
    // _tickMax at 1 - halfBoxWidth, never on the very ends. For 0..10, halfBoxWidth is 1/22 and
    // pos 5 maps to 0.5.
    double halfBoxWidth = 1.0/(2.0*(_tickMax - _tickMin + 1.0));

    // If zero falls in this range, label zero and the maximum, then
    // step down from zero to the minimum.
    double posStart;
    if (_tickMin <= 0 && (_tickMax >= 0)) {

      posStart = 0.0;

      String ticklabel = _formatNum(0.0, numfracdigits);

      // For 0..10 zero sits at about 0.045 and "10.00" at about 0.955; with _Exp 4 a maximum of
      // 1.2 reads "1.20E04".
      addTickLabel(ticklabel,(-_tickMin/(_tickMax- _tickMin + 1.0))+ halfBoxWidth,true);
      addTickLabel(_formatNum(_tickMax, numfracdigits) + (_Exp != 0 ? "E" + results.toString() : ""),1-halfBoxWidth,true);

      // Walks down from zero to _tickMin inclusive; it adds ticks only when _tickMin is negative,
      // because the pass at zero itself is skipped.
      for (double pos = posStart; pos >= _tickMin;pos -= Step) {
	if(logScale){
	  ticklabel = _formatLogNum(pos, numfracdigits);
	  if(ticklabel.indexOf('E') != -1)
	    needExponent = false;
	}
	else
	  ticklabel = _formatNum(pos, numfracdigits);


	// If no scientific notation, still need it to denote the
	// exponent
	if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	  ticklabel = ticklabel + "E" + results.toString();
	}

	// Only the first pass starting at zero is skipped, as zero is already labeled; otherwise each
	// count divisible by five is major, so majors fall five steps apart.
	if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	  if(tickCounter % majorTick == 0)
	    addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1.0))+ halfBoxWidth,true);
	  else
	    addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1.0))+ halfBoxWidth,false);
	tickCounter++;
      }

      if (logScale) {
	System.err.println("Log scale is not currently supported");
      }
    }else{
      posStart = _tickMin;
    }

    if (logScale) {
      System.err.println("Log scale is not currently supported");
    }
    tickCounter = 0;
    // Walks up from posStart to just below _tickMax, which has its own label when zero was in
    // range. For 0..10 with Step 0.5: zero skipped, then 0.5 to 9.5, majors at 2.5, 5 and 7.5.
    for (double pos = posStart; pos < _tickMax;pos += Step) {
      String ticklabel;
      if (logScale) {    
	ticklabel = _formatLogNum(pos, numfracdigits);
	if(ticklabel.indexOf('E') != -1)
	  needExponent = false;
      }
      else{
	ticklabel = _formatNum(pos, numfracdigits);
      }
      // If no scientific notation, still need it to denote the exponent
      if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	ticklabel = ticklabel + "E" + results.toString();
      }

      if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	if(tickCounter % majorTick == 0)
	  addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,true);
	else
	  addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,false);
      tickCounter++;
    }	
  }

  public void createLabelsTicksGuarMin(double min, double max, boolean logScale) {
    int n = 10;
    int numfracdigits = 5;

    _setRange(min, max);
    FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
    int charwidth = _fmetric.stringWidth("8");

    // Decide on grid spacing
    int count = 0;
    double Step=0;
    int width = _lr - _ul;

    if(ticklabels != null)
      ticklabels.clear();


    while(count++ <= 10){
      Step = _roundUp((_tickMax - _tickMin)/n);

      numfracdigits = _numFracDigits(Step);

      int intdigits = _numIntDigits(_tickMax);
      int inttemp = _numIntDigits(_tickMin);

      if(intdigits < inttemp){
	intdigits = inttemp;
      }

      int maxlabelwidth = charwidth * (numfracdigits + (6 * _plotscale) + intdigits);

      int saven = n;
      n = (2 * _plotscale) + (width / (maxlabelwidth + (10 * _plotscale))); 

      if (n - saven <=1 || saven - n<=1) break;

    }


    Step = _roundUp((_tickMax - _tickMin)/n);

    if (Step > ((_tickMax - _tickMin)/4))
      Step = ((_tickMax - _tickMin)/4);
    numfracdigits = _numFracDigits(Step);
    double Start = Step * Math.ceil(_tickMin /Step);
    _TmpStart = Start;

    StringBuilder results = new StringBuilder();
    if (results.length() > 0) {
      results.delete(0, results.length());
    }

    // exponent suffix with at least two digits
    if(_Exp >= 0 && _Exp < 10) {
      results.append("0" + _Exp);
    }
    else if(_Exp < 0 && _Exp > -10) {
      results.append("-0"+(-_Exp));
    }
    else {
      results.append(_Exp);
    }

    if (logScale) {
      grid = _gridInit(Start, Step, true, null);
      _TmpStart = this._gridRoundUp(grid, Start);
    }

    boolean needExponent;

    needExponent = logScale;

    _tickMax = round(_tickMax);
    _tickMin = round(_tickMin);

    // Write out numeric axis labels, etc.
    int tickCounter = 0;

    // every fifth tick is a major tick
    int majorTick = 5;

    numfracdigits = 2;

    // Reached with max 0, this is 0, so Step becomes a fifth of the span: -10..0 gives 2.
    Step = _tickMax/20;
    if(Step == 0){
      if(_tickMin == _tickMax)
	Step = 1;
      else
	Step = (_tickMax- _tickMin)/5.0;
    }

    if (logScale) {
      System.err.println("Log scale is not currently supported");
    }


    double halfBoxWidth = 1.0/(2.0*(_tickMax - _tickMin + 1.0));

    // If zero falls in this range, label zero and the minimum, then
    // step down from zero towards the minimum.
    double posStart;
    if (_tickMin <= 0 && (_tickMax >= 0)) {

      posStart = 0.0;

      String ticklabel = _formatNum(0.0, numfracdigits);

      // For -10..0 zero lands at 10/11 + 1/22 ≈ 0.955 and "-10.00" at 1/22 ≈ 0.045.
      addTickLabel(ticklabel,(-_tickMin/(_tickMax- _tickMin + 1.0))+ halfBoxWidth,true);
      addTickLabel(_formatNum(_tickMin, numfracdigits) + (_Exp != 0 ? "E" + results.toString() : ""),halfBoxWidth,true);

      // Stops before _tickMin, which is already labeled: -10..0 with Step 2 adds minor ticks at
      // -2, -4, -6 and -8.
      for (double pos = posStart; pos > _tickMin;pos -= Step) {
	if(logScale){
	  ticklabel = _formatLogNum(pos, numfracdigits);
	  if(ticklabel.indexOf('E') != -1)
	    needExponent = false;
	}
	else
	  ticklabel = _formatNum(pos, numfracdigits);


	// If no scientific notation, still need it to denote the
	// exponent
	if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	  ticklabel = ticklabel + "E" + results.toString();
	}

	if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	  if(tickCounter % majorTick == 0)
	    addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1.0))+ halfBoxWidth,true);
	  else
	    addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1.0))+ halfBoxWidth,false);
	tickCounter++;
      }

      if (logScale) {
	System.err.println("Log scale is not currently supported");
      }
    }else{
      // Outside zero the walk starts at _tickMin, and its first tick, count 0, is major.
      posStart = _tickMin;
    }

    if (logScale) {
      System.err.println("Log scale is not currently supported");
    }
    tickCounter = 0;
    // Includes _tickMax; for -10..0 the pass at zero is skipped and the next value, 2, is past the
    // end, so nothing is added here.
    for (double pos = posStart; pos <= _tickMax;pos += Step) {
      String ticklabel;
      if (logScale) {    
	ticklabel = _formatLogNum(pos, numfracdigits);
	if(ticklabel.indexOf('E') != -1)
	  needExponent = false;
      }
      else{
	ticklabel = _formatNum(pos, numfracdigits);
      }
      // If no scientific notation, still need it to denote the exponent
      if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	ticklabel = ticklabel + "E" + results.toString();
      }

      if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	if(tickCounter % majorTick == 0)
	  addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,true);
	else
	  addTickLabel(ticklabel,((pos-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,false);
      tickCounter++;
    }	
  }

  public void createLabelsTicksGuarMaxMin(double min, double max, boolean logScale) {
    int n = 10;
    int numfracdigits = 0;

    _setRange(min, max);
    FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
    int charwidth = _fmetric.stringWidth("8");

    // Decide on grid spacing
    int count = 0;
    double Step=0;
    int width = _lr - _ul;

    if(ticklabels != null)
      ticklabels.clear();

    while(count++ <= 10){
      // Steps are truncated to whole numbers here; they feed only the fraction-digit estimate,
      // Start and the log grid, since Step is recomputed below.
      Step = (int)_roundUp((_tickMax - _tickMin)/n);

      numfracdigits = _numFracDigits(Step);

      int intdigits = _numIntDigits(_tickMax);
      int inttemp = _numIntDigits(_tickMin);

      if(intdigits < inttemp){
	intdigits = inttemp;
      }

      int maxlabelwidth = charwidth * (numfracdigits + (6 * _plotscale) + intdigits);

      int saven = n;
      n = (2 * _plotscale) + (width / (maxlabelwidth + (10 * _plotscale))); 

      if (n - saven <=1 || saven - n<=1) break;

    }

    Step = (int)_roundUp((_tickMax - _tickMin)/n);

    if (Step > ((_tickMax - _tickMin)/4))
      Step = (int)(_tickMax - _tickMin)/4;
    numfracdigits = _numFracDigits(Step);
    double Start = Step * (int)Math.ceil(_tickMin /Step);
    _TmpStart = Start;

    StringBuilder results = new StringBuilder();
    if (results.length() > 0) {
      results.delete(0, results.length());
    }

    // exponent suffix with at least two digits
    if(_Exp >= 0 && _Exp < 10) {
      results.append("0" + _Exp);
    }
    else if(_Exp < 0 && _Exp > -10) {
      results.append("-0"+(-_Exp));
    }
    else {
      results.append(_Exp);
    }


    if (logScale) {
      grid = _gridInit(Start, Step, true, null);
      _TmpStart = this._gridRoundUp(grid, Start);
    } else {
      while ((int)Step > 5) 
	Step /= 2;
    }

    _tickMax = round(_tickMax);
    _tickMin = round(_tickMin);

    // A fortieth of the span: -5..5 gives 0.25, twenty steps on each side of zero.
    Step = (_tickMax-_tickMin) / 40.0;
    if (Step == 0){
      if(_tickMin == _tickMax) Step = 1;
      else Step = (_tickMax-_tickMin) / 5.0;
    }

    boolean needExponent;
    needExponent = logScale;

    double posStart;
    double halfBoxWidth = 1.0/(2.0*(_tickMax - _tickMin + 1.0));

    int tickCounter = 0;
    // every fifth tick is a major tick
    int majorTick = 5;

    numfracdigits = 2;

    // If zero falls in this range, label zero and both ends, then
    // step down from zero towards the minimum.
    if (_tickMin <= 0 && (_tickMax >= 0)) {
      posStart = 0.0;

      String ticklabel = _formatNum(0.0, numfracdigits);

      // Zero and both ends are majors; for -5..5 zero lands at 5/11 + 1/22 = 0.5, "-5.00" at about
      // 0.045 and "5.00" at about 0.955.
      addTickLabel(ticklabel,(-_tickMin/(_tickMax-_tickMin+1))+halfBoxWidth,true);
      addTickLabel(_formatNum(_tickMin, numfracdigits) + (_Exp != 0 ? "E" + results.toString() : ""),halfBoxWidth,true);
      addTickLabel(_formatNum(_tickMax, numfracdigits) + (_Exp != 0 ? "E" + results.toString() : ""),1.0-halfBoxWidth,true);

      // Excludes _tickMin: -5..5 gives -0.25 down to -4.75, with majors at -1.25, -2.5 and -3.75.
      for (double pos1 = posStart; pos1 > _tickMin;pos1 -= Step) {
	if (logScale) {
	  ticklabel = _formatLogNum(pos1, numfracdigits);
	  if(ticklabel.indexOf('E') != -1)
	    needExponent = false;
	} else {
	  ticklabel = _formatNum(pos1, numfracdigits);
	}

	// If no scientific notation, still need it to denote the
	// exponent
	if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	  ticklabel = ticklabel + "E" + results.toString();
	}

	if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	  if(tickCounter % majorTick == 0)
	    addTickLabel(ticklabel,((pos1-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,true);
	  else
	    addTickLabel(ticklabel,((pos1-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,false);
	tickCounter++;
      }
    } else {
      posStart = _tickMin;
    }

    tickCounter = 0;
    // Also excludes _tickMax, mirroring the downward walk on the positive side.
    for (double pos1 = posStart; pos1 < _tickMax;pos1 += Step) {
      String ticklabel;
      if (logScale) {    
	ticklabel = _formatLogNum(pos1, numfracdigits);
	if(ticklabel.indexOf('E') != -1)
	  needExponent = false;
      } else{
	ticklabel = _formatNum(pos1, numfracdigits);
      }
      // If no scientific notation, still need it to denote the exponent
      if(_Exp != 0 && (ticklabel.indexOf('E') == -1)) {
	ticklabel = ticklabel + "E" + results.toString();
      }

      if (posStart != 0.0 || ((tickCounter != 0) && (posStart == 0.0)))
	if(tickCounter % majorTick == 0)
	  addTickLabel(ticklabel,((pos1-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,true);
	else
	  addTickLabel(ticklabel,((pos1-_tickMin)/(_tickMax-_tickMin+1))+halfBoxWidth,false);
      tickCounter++;
    }
  }
  public Font getLabelFont(){
    return labelFont.getFont();
  }

  public void setLabelFont(Font font){
    // A null extrusion gives Font3D its default depth.
    labelFont = new Font3D(font, null);
  }



  public void setTickFont(Font font){
    tickFont = new Font3D(font, null);
  }


  public Font getTickFont(){
    return tickFont.getFont();
  }



  protected void initAll(){


    JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
    // Text and line colors both start from the stored 3D text color.
    textColor = jos.getTextColor3d();
    lineColor = jos.getTextColor3d();
    labelFont = new Font3D(jos.getLabelFont3D(),null);
    tickFont = new Font3D(jos.getTickFont3D(),null);

    // Sizes follow the axis length: with scale 1, major ticks are 0.02 long, minor 0.01, tick text
    // sits 0.06 below the line and the label 0.12 below.
    major = .02f * scale;
    minor = .01f * scale;
    tickOffSet = .06f * scale;
    labelOffSet = .12f * scale;

    // The label starts without font or string; apply fills both.
    label = new Text3D();

    label.setAlignment(Text3D.ALIGN_CENTER);
    Point3f pos = new Point3f(.5f*(float)scale,(float)-labelOffSet,0);

    label.setPosition(pos);

    label.setCapability(Text3D.ALLOW_STRING_READ);
    label.setCapability(Text3D.ALLOW_STRING_WRITE);
    label.setCapability(Text3D.ALLOW_FONT3D_WRITE);
    label.setCapability(Text3D.ALLOW_POSITION_READ);
    label.setCapability(Text3D.ALLOW_FONT3D_READ);

    // Placeholders so the first apply has a ticks group to detach; apply replaces both.
    axis = new Shape3D();
    axis.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);


    ticks = new BranchGroup();
    ticks.setCapability(BranchGroup.ALLOW_DETACH);
    ticks.setCapability(Group.ALLOW_CHILDREN_READ);
    ticks.setCapability(Group.ALLOW_CHILDREN_WRITE);

    // Transform read/write lets the Billboard below rewrite this group's transform, and children
    // write/extend let apply attach and detach groups while it is live.
    mainGroup = new TransformGroup();
    mainGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
    mainGroup.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    mainGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    mainGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    mainGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);


    // The Billboard targets mainGroup, the group that holds it, and turns it about the x axis
    // toward the viewer, so the line along x keeps its place while the text faces the eye. It runs
    // only while the view's activation region meets the sphere of radius 10 at the origin.
    Billboard bboard = new Billboard(mainGroup);
    mainGroup.addChild(bboard);
    bboard.setSchedulingBounds(new BoundingSphere(new Point3d(0,0,0),10));
    bboard.setAlignmentAxis(1.f, 0.f, 0.f);

  }

  protected void sortLabelTicks() {
    // Orders ticklabels in place by descending position.
    mergeSort();
  }

  // Sorting algorithm which sorts labels into descending order of position.
  private void mergeSort() {

    // Bottom-up merge sort: each loop pass merges runs from ticklabels into tempArray, doubles
    // segSize and merges back, so the result always ends in ticklabels. With 3 labels, runs of 1
    // merge into temp, runs of 2 merge back, and the loop stops at segSize 4. tempArray starts
    // empty and grows on the first pass.
    ArrayList<TickLabel> tempArray = new ArrayList<TickLabel>(ticklabels.size());

    for (int segSize = 1; segSize < ticklabels.size(); segSize += segSize){
      mergePass(ticklabels, tempArray, segSize, ticklabels.size());
      segSize += segSize;
      mergePass(tempArray, ticklabels, segSize, ticklabels.size());
    }

  }

  private void mergePass(ArrayList<TickLabel> initList, ArrayList<TickLabel> resultList, 
      int segSize, int n) {
    int i;
    // Merges each full pair of adjacent runs; a leftover longer than one run is merged as a short
    // pair, and a single leftover run is copied across. For n = 5, segSize 2: indexes 0..3 merge
    // and index 4 is copied.
    for (i = 0; i <= n - 2 * segSize; i += 2 * segSize)
      merge(initList, resultList, i, i + segSize - 1, i + 2 * segSize - 1);

    if (i + segSize < n)
      merge(initList, resultList, i, i + segSize - 1, n - 1);
    else for (int j = i; j <= n - 1; j++){
      if(j >= resultList.size())
	resultList.add(initList.get(j));
      else
	resultList.set(j,initList.get(j));
    }
  }


  private void merge(ArrayList<TickLabel> initList, ArrayList<TickLabel> mergedList, int left, 
      int mid, int right) {

    // Merges initList[left..mid] and [mid+1..right] into the same indexes of mergedList; the left
    // item wins only when its position is strictly greater, so ties take the right run's item
    // first.
    int i = left, j = mid + 1, k = left;
    while (i <= mid && j <= right) {
      if (initList.get(i).getPos() > initList.get(j).getPos()) {
	// mergedList may still be shorter than k on a first pass, so items are appended there and
	// overwritten on later passes.
	if(k >= mergedList.size()) {
	  mergedList.add(initList.get(i++));
	  k++;
	}
	else
	  mergedList.set(k++,initList.get(i++));
      } else {
	if(k >= mergedList.size()) {
	  mergedList.add(initList.get(j++));
	  k++;
	}
	else
	  mergedList.set(k++,initList.get(j++));
      }
    }

    while (i <= mid) {
      if(k >= mergedList.size()) {
	mergedList.add(initList.get(i++));
	k++;
      }
      else
	mergedList.set(k++,initList.get(i++));
    } 

    while (j <= right){
      if(k >= mergedList.size()) {
	mergedList.add(initList.get(j++));
	k++;
      }
      else
	mergedList.set(k++,initList.get(j++));
    }
  }


  /**
   * The data range from _setRange, after the reversed-range fallback.
   */
  protected transient double _Max = 0.0;
  protected transient double _Min = 0.0;
  /**
   * Decimal exponent by which tick values are scaled down and printed as the E suffix; 0 when the
   * largest magnitude's exponent is between -2 and 2.
   */
  protected int _Exp = 0;
  /**
   * The range divided by 10^_Exp; the label builders later round these in place.
   */
  protected double _tickMax = 0.0;
  protected double _tickMin = 0.0;
  /**
   * Multiplying a natural log by this gives log10: ln 1000 times it is 3.
   */
  protected final static double _LOG10SCALE = 1/Math.log(10);

  /**
   * Scales the per-label padding in the label-count estimate.
   */
  protected int _plotscale = 1;

  /**
   * log10 positions within one decade, built by _gridInit for log scale.
   */
  protected Vector grid = null;
  protected double _TmpStart;
  protected transient NumberFormat _numberFormat = null;
  /**
   * Grid cursor and current decade base; _gridInit sets both and _gridStep advances them.
   */
  protected transient int _gridCurJuke = 0;
  protected transient double _gridBase = 0.0;

  /**
   * Pixel extent taken as the available width: 100 - 1 = 99 by default.
   */
  protected int _ul = 1;
  protected int _lr = 100;


  protected final static transient double _PADDING = 0.01f;


}
