package org.daltedor.javapeno.calculator;

import java.util.Vector;

import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.ptolemy.PlotPointUtilities;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

import ptolemy.plot.PlotPoint;

/**
 * Interpreter for the calculator.
 */
public class Interpreter
{
   /**
    * Enumeration for determining which bin of the histograph
    * to base the calculations.
    */
   public enum GetPts
   {
      /**
       * Get the bins from both sides of the expression.
       */
      BOTH,

      /**
       * Get the bins from just the left side of the expression.
       */
      LEFT,

      /**
       * Get the bins from just the right side of the expression.
       */
      RIGHT
   }

   /**
    * Enumeration for which side of the expression is being split up.
    * The infinite cases are special cases.
    */
   public enum WhichSplit
   {
      /**
       * Neither side needed to be split.
       */
      NONE,

      /**
       * Only the left side was split.
       */
      LEFT,

      /**
       * Only the right side was split.
       */
      RIGHT,

      /**
       * The final bin on the left side was split up into infinite bins.
       */
      LEFT_INFINITE,

      /**
       * The final bin on the right side was split up into infinite bins.
       */
      RIGHT_INFINITE
   }

   /**
    * Enumeration used to perform the correct arithmetic on the
    * data. 
    */
   public enum Operation
   {
      /**
       * Multiplication operation.
       */
      MULT, 

      /**
       * Addition operation.
       */
      ADD, 

      /**
       * Subtraction operation.
       */
      SUB,

      /**
       * Division operation.
       */
      DIV,

      /**
       * Exponent operation.
       */
      EXP,

      /**
       * Modulus operation.
       */
      MOD
   }

   /**
    * Variable table.
    */
   private VariableTable vt = new VariableTable();

   /**
    * Boundaries for the plot and calculator area.
    */
   private double[] bounds;
   
   /**
    * Sets the boundaries that are used for the indepedant variable for operations.
    * 
    * @param bounds
    *     Boundaries to set.
    */
   public void setBounds(double[] bounds)
   {
      this.bounds = bounds;
   }


   /**
    * Evaluates a ParseTree object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    *     
    * @throws InterpreterException
    *     Thrown if the operant is not recognized.
    */
   public CalcProfile eval(ParseTree ptree) throws InterpreterException
   {
      CalcProfile ret;
      // Dispatch is on the runtime type. Any other ParseTree subclass gives a RuntimeException
      // instead of an InterpreterException.
      if(ptree instanceof ParseTreeNumeric)
      {
         ((ParseTreeNumeric)ptree).getDVal();
         ret = eval((ParseTreeNumeric)ptree);
      }
      else if(ptree instanceof ParseTreeUnary)
      {
         ret = eval((ParseTreeUnary)ptree);
      }
      else if(ptree instanceof ParseTreeBinary)
      {
         ret = eval((ParseTreeBinary)ptree);
      }
      else if(ptree instanceof ParseTreeVariable)
      {
         ret = eval((ParseTreeVariable)ptree);
      }
      else if(ptree instanceof ParseTreeAssignment)
      {
         ret = eval((ParseTreeAssignment)ptree);
      }
      else
      {
         throw new RuntimeException("unknown class");
      }
      
      
      return ret;
   }

   /**
    * Evaluates a ParseTreeNumeric object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    */
   CalcProfile eval(ParseTreeNumeric ptree)
   {
      return ptree.getDVal();
   }

   /**
    * Evaluates a ParseTreeAssignment object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    *     
    * @throws InterpreterException
    *     This would be thrown from the eval() call.
    */
   CalcProfile eval(ParseTreeAssignment ptree) throws InterpreterException
   {
      // The right side is evaluated before the name is stored, so a variable is still undefined
      // inside its own first definition.
      CalcProfile value = eval(ptree.getRHS());
      vt.install(ptree.getLHS().getSVAL(), value);
      return value;
   }

   /**
    * Evaluates a ParseTreeVariable object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    * 
    * @throws InterpreterException
    *     If the variable is undefined.
    */
   CalcProfile eval(ParseTreeVariable ptree) throws InterpreterException
   {
      // Lookup returns null for an unknown name, and that null is turned into an
      // InterpreterException.
      CalcProfile i = vt.lookup(ptree.getSVAL());
      if (vt.lookup(ptree.getSVAL()) == null)
         throw new InterpreterException("Undefined variable: "+ptree.getSVAL());
      return i;
   }

   /**
    * Evaluates a ParseTreeUnary object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    *     
    * @throws InterpreterException
    *     Thrown if the operant of the ParseTree is not recognized.
    */
   CalcProfile eval(ParseTreeUnary ptree) throws InterpreterException
   {
      switch(ptree.getOP())
      {
         case '+': return eval(ptree.getARG());
         // Unary minus is computed as 0 − arg, so it follows the same bounds and point-by-point
         // path as binary subtraction.
         case '-': return this.performOperation(new CalcProfile(0.0), eval(ptree.getARG()), Operation.SUB);
         default:
            throw new InterpreterException("Unknown operator:  "+ptree.getOP());
      }
   }

   /**
    * Evaluates a ParseTreeBinary object.
    * 
    * @param ptree
    *     ParseTree to be evaluated.
    *     
    * @return
    *     CalcProfile of the evaluated ParseTree.
    *     
    * @throws InterpreterException
    *     This exception is thrown if the operand on the ParseTree is not recognized, or the
    *     evaluation of the left or right hand side of the expression throws an exception.
    */
   CalcProfile eval(ParseTreeBinary ptree) throws InterpreterException
   {
      switch(ptree.getOP())
      {
         case '*':
            // ARG1 is always evaluated before ARG2. Each operand can change the bounds field
            // through nested operations.
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.MULT);
         case '+':
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.ADD);
         case '-':
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.SUB);
         case '/':
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.DIV);
         case '^':
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.EXP);
         case '%':
            return this.performOperation(this.eval(ptree.getARG1()), this.eval(ptree.getARG2()), Operation.MOD);
         default:
            throw new InterpreterException("Uknown operator:  "+ptree.getOP());
      }
   }

   /**
    * Subtract one PlotPoint from another PlotPoint.  The subtraction is done
    * in the form of (left Y value minus right Y value).  The X value added up from
    * the left PlotPoint.  The left and right PlotPoints must share the same X value.
    * 
    * @param leftPt
    *     PlotPoint to subtract from.
    *     
    * @param rightPt
    *     PlotPoint to subtract.
    *     
    * @return
    *     The resulting PlotPoint from the subtraction.
    */
   private PlotPoint subtract(PlotPoint leftPt, PlotPoint rightPt)
   {
      PlotPoint newPt = new PlotPoint();
      // Uncertainties are added in quadrature, as for a sum or difference. For example,
      // uncertainties of 3 and 4 give 5.
      double uncert = Math.sqrt(Math.pow(leftPt.getUncert(), 2) + Math.pow(rightPt.getUncert(), 2));

      newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      newPt.setY(leftPt.getY() - rightPt.getY());

      // An infinite Y would make finite error bars meaningless, so the error bars are set wide
      // open instead.
      if(!Double.isInfinite(newPt.getY()))
      {
         uncert = Math.abs(uncert);
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      // The result keeps histogram bin edges from the left operand first, then from the right
      // operand. Two plain points leave XLow and XHigh unset.
      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));

      return newPt;
   }

   /**
    * Subtract a constant value from a CalcProfile.
    * 
    * @param leftVal
    *     Constant value to subtract from.
    *     
    * @param rightCalc
    *     CalcProfile to subtract.
    *     
    * @return
    *     The resulting PlotPoint from the operation.
    *     
    * @throws InterpreterException
    *     Thrown if there is a problem performing the subtraction.
    */
   private CalcProfile subtract(double leftVal, CalcProfile rightCalc) throws InterpreterException
   {
      CalcProfile constProfile = new CalcProfile(leftVal);
      return this.performOperation(constProfile, rightCalc, Operation.SUB);
   }

   /**
    * Add two PlotPoints together.  The left and right PlotPoints must share the
    * same X value.  The X value is added up from the left PlotPoint.
    * 
    * @param leftPt
    *     PlotPoint to add to.
    *     
    * @param rightPt
    *     PlotPoint to add.
    *     
    * @return
    *     The resulting PlotPoint from the addition.
    *     
    * @throws InterpreterException
    *     Thrown if there is a problem with the addition.
    */
   private PlotPoint add(PlotPoint leftPt, PlotPoint rightPt) throws InterpreterException
   {
      PlotPoint newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      newPt.setY(leftPt.getY() + rightPt.getY());

      // The quadrature rule is the same as in subtract. For example, uncertainties of 0.3 and 0.4
      // give 0.5.
      double uncert = Math.sqrt(Math.pow(leftPt.getUncert(), 2) + Math.pow(rightPt.getUncert(), 2));

      if(!Double.isInfinite(newPt.getY()))
      {         
         uncert = Math.abs(uncert);
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));
      return newPt;
   }

   /**
    * Perform an exponent operation, inputing the power on the right side and the
    * base on the left side.  The X value of the two points must be the same, the X
    * values are propagated starting from the left side.
    * 
    * @param leftPt
    *     Base side of the operation.
    *     
    * @param rightPt
    *     Power side of the operation.
    *     
    * @return
    *     Returns the resulting PlotPoint from the exponent operation.
    *     
    * @throws InterpreterException
    *     Thrown if there was a problem resolving the exponent operation.
    */
   private PlotPoint exponent(PlotPoint leftPt, PlotPoint rightPt) throws InterpreterException
   {
      PlotPoint newPt = new PlotPoint();
      // leftA and rghtA are the partial derivatives of b^p with respect to the base (p·b^(p-1))
      // and the power (b^p·ln b). They weight each input's uncertainty. For a base of 0 or less,
      // the log term is NaN or infinite.
      double leftA = rightPt.getY() * Math.pow(leftPt.getY(), rightPt.getY() - 1);
      double rghtA = Math.pow(leftPt.getY(), rightPt.getY()) * Math.log(leftPt.getY());
      double uncert = Math.sqrt((Math.pow(leftPt.getUncert(), 2) * Math.pow(leftA, 2)) + (Math.pow(rightPt.getUncert(), 2) * Math.pow(rghtA, 2)));

      newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      newPt.setY(Math.pow(leftPt.getY(), rightPt.getY()));
      if(!Double.isInfinite(newPt.getY()))
      {
         uncert = Math.abs(uncert);
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));
      return newPt;

   }

   /**
    * Multiply two PlotPoints together.  The X value of the two PlotPoints must be the same,
    * the X value is propagated starting from the left side. 
    * 
    * @param leftPt
    *     PlotPoint to operate on.
    *     
    * @param rightPt
    *     PlotPoint to operate with.
    *     
    * @return
    *     The resulting PlotPoint from the multiplication.
    * 
    * @throws InterpreterException
    *     Thrown if there was a problem with the multiplication.
    */
   private PlotPoint multiply(PlotPoint leftPt, PlotPoint rightPt) throws InterpreterException
   {
      // Relative uncertainties are combined in quadrature. A zero Y makes these terms NaN or
      // infinite, which is caught below.
      double lftSq = Math.pow(leftPt.getUncert(), 2)/Math.pow(leftPt.getY(), 2);
      double rghtSq = Math.pow(rightPt.getUncert(),2)/Math.pow(rightPt.getY(),2);
      double uncert;
      // A zero or infinite operand makes the relative form undefined, so the uncertainty is set to
      // infinity rather than NaN.
      if(Double.isInfinite(rghtSq) || Double.isInfinite(lftSq) || Double.isNaN(lftSq) || Double.isNaN(rghtSq))
      {
         uncert = Double.POSITIVE_INFINITY;
      }
      else
      {
         // Example: 2±0.2 times 5±0.5 gives relative uncertainties of 0.1 each, so the result is
         // 10 with an uncertainty of sqrt(0.02)·10, about 1.41.
         uncert = Math.sqrt(lftSq+rghtSq)*leftPt.getY()*rightPt.getY();
         uncert = Math.abs(uncert);
      }

      PlotPoint newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      newPt.setY(leftPt.getY() * rightPt.getY());
      if(!Double.isInfinite(newPt.getY()))
      {
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));
      return newPt;
   }

   /**
    * Divide a PlotPoint from another PlotPoint.  This operation divides the 
    * left side by the right side.  The X values of the two PlotPoints need to be 
    * the same, the X value propagates from the left side.
    * 
    * @param leftPt
    *     Dividend of the operation.
    *     
    * @param rightPt 
    *     Divisor fo the operation.
    *     
    * @return
    *     Returns the resulting PlotPoint from the division.
    */
   private PlotPoint divide(PlotPoint leftPt, PlotPoint rightPt) throws InterpreterException
   {
      PlotPoint newPt = new PlotPoint();
      double lftSq = Math.pow(leftPt.getUncert(), 2)/Math.pow(leftPt.getY(), 2);
      double rghtSq = Math.pow(rightPt.getUncert(),2)/Math.pow(rightPt.getY(),2);
      // The relative rule is the same as in multiply, scaled by the quotient. Unlike multiply,
      // there is no NaN guard here, so a zero operand can leave a NaN uncertainty in the error
      // bars.
      double uncert = Math.sqrt(lftSq+rghtSq)*(leftPt.getY()/rightPt.getY());
      newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      newPt.setY(leftPt.getY() / rightPt.getY());
      if(!Double.isInfinite(newPt.getY()))
      {
         uncert = Math.abs(uncert);
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));
      return newPt;

   }

   /**
    * Perform and operation between a CalcProfile on the left side, a CalcProfile on the right side,
    * and an operation.  The X value propogates from the left side.
    * 
    * @param left
    *     CalcProfile on the left side of the expression.
    *     
    * @param right
    *     CalcProfile on the right side of the expression.
    *     
    * @param operation
    *     Operation to perform.
    *     
    * @return
    *     The resulting CalcProfile from the given operation.
    *     
    * @throws InterpreterException
    *     Thrown if there was a failure in the expression.
    */
   private CalcProfile performOperation(CalcProfile left, CalcProfile right, Operation operation) throws InterpreterException
   {
      CalcProfile profile;

      // Widen the working X grid to cover both operands first; after both merges, an empty array
      // means neither side had any X extent, and the operation falls to plain constants.
      this.setBounds(JpenoUtilities.combineBounds(this.bounds, left.getBounds()));
      this.setBounds(JpenoUtilities.combineBounds(this.bounds, right.getBounds()));

      // With no bounds, both operands are treated as constants and only getConstantValue() is
      // used. The result is a constant CalcProfile and the bounds stay empty.
      if (bounds.length == 0)
      {
         switch(operation)
         {
            case ADD:
               return new CalcProfile(left.getConstantValue() + right.getConstantValue());
            case DIV:
               return new CalcProfile(left.getConstantValue() / right.getConstantValue());
            case EXP:
               return new CalcProfile(Math.pow(left.getConstantValue(),right.getConstantValue()));
            case MOD:
               return new CalcProfile(left.getConstantValue() % right.getConstantValue());
            case MULT:
               return new CalcProfile(left.getConstantValue() * right.getConstantValue());
            case SUB:
               return new CalcProfile(left.getConstantValue() - right.getConstantValue());
            default:
               break;
         }
      }

      PlotPoint leftPt = null;
      PlotPoint rightPt = null;
      // pts gathers the result points in the order they are made.
      Vector<PlotPoint> pts = new Vector<PlotPoint>();

      CalcProfileDelegator leftDel = new CalcProfileDelegator(left);
      CalcProfileDelegator rightDel = new CalcProfileDelegator(right);
      // getPts and split carry state from one bound to the next. After a split, the unused half is
      // held in split and takes the place of one side's lookup on the next pass.
      GetPts getPts = GetPts.BOTH;
      WhichSplit whichSplit = WhichSplit.NONE;
      PlotPoint split = null;
      boolean isOnePtAHist = false;
      // The loop walks the merged bounds by index. Each pass emits at least one point, and emits
      // extra points when a histogram bin is cut.
      for (int x = 0; x < bounds.length; x++)
      {
         switch (getPts)
         {
            // LEFT: the right side is the half bin kept from the last pass, so only the left side
            // is looked up at this X.
            case LEFT:
               leftPt = leftDel.getPointAt(bounds[x]);
               rightPt = split;
               break;

            // RIGHT: the left side is the half bin kept from the last pass, so only the right side
            // is looked up at this X.
            case RIGHT:
               rightPt = rightDel.getPointAt(bounds[x]);
               leftPt = split;
               break;

            default:
               leftPt = leftDel.getPointAt(bounds[x]);
               rightPt = rightDel.getPointAt(bounds[x]);
               split = null;
               break;
         }

         // Splitting applies only when a histogram bin is involved. Two plain points are combined
         // directly, and the split state is reset below.
         isOnePtAHist = (leftPt.getType() == PlotPoint.Type.HISTOGRAM) || (rightPt.getType() == PlotPoint.Type.HISTOGRAM);

         PlotPoint[] splits = null;
         PlotPoint newPt;
         split = null;
         if(isOnePtAHist)
         {
            //determine on split before operations
            whichSplit = this.determinePreSplit(leftPt, rightPt);
            // preSplitPt returns the upper piece at [0] and the lower remainder at [1]. It returns
            // null for NONE, so splits must not be indexed in that case.
            splits = this.preSplitPt(leftPt, rightPt, whichSplit);
            switch(whichSplit)
            {
               // The upper piece of the left bin has no partner on the right, so it is combined
               // with a zero point at its own X. The remainder goes on as the left operand.
               case LEFT:
                  split = splits[0];
                  leftPt = splits[1];
                  switch(operation)
                  {
                     case ADD:
                        newPt = this.add(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case DIV:
                        newPt = this.divide(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case EXP:
                        newPt = this.exponent(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case MOD:
                        newPt = this.modulus(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case MULT:
                        newPt = this.multiply(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case SUB:
                        newPt = this.subtract(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     default:
                        throw new InterpreterException("Unknown operation: " + operation);
                  }
                  pts.add(newPt);
                  break;

               // This mirrors LEFT for a right bin that reaches further up. The remainder replaces
               // rightPt.
               case RIGHT:
                  split = splits[0];
                  rightPt = splits[1];
                  switch(operation)
                  {
                     case ADD:
                        newPt = this.add(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case DIV:
                        newPt = this.divide(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case EXP:
                        newPt = this.exponent(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case MOD:
                        newPt = this.modulus(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case MULT:
                        newPt = this.multiply(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     case SUB:
                        newPt = this.subtract(split, PlotPointFactory.createZeroPoint(split.getX()));
                        break;
                     default:
                        throw new InterpreterException("unknown operation: " + operation);
                  }
                  pts.add(newPt);
                  break;

               // An infinite upper edge is cut but emits no point of its own, so no unbounded
               // piece is added to the result. The remainder replaces the operand, and its X value
               // is kept.
               case LEFT_INFINITE:
                  split = splits[0];
                  leftPt = splits[1];
                  break;

               case RIGHT_INFINITE:
                  split = splits[0];
                  rightPt = splits[1];
                  break;

               default:
                  break;
            }

            // The second cut works on the low edges. If one bin starts lower than the other
            // operand, splitPt keeps the upper part for this pass, and the lower part waits in
            // split for the next pass.
            splits = null;
            split = null;
            whichSplit = this.determineSplit(leftPt, rightPt);
            splits = this.splitPt(leftPt, rightPt, whichSplit);

            switch(whichSplit)
            {
               // The left bin was cut, so the held piece replaces the left lookup on the next
               // pass. Only the right side is read fresh there.
               case LEFT:
               case LEFT_INFINITE:
                  leftPt = splits[0];
                  split = splits[1];
                  getPts = GetPts.RIGHT;
                  break;

               // The right bin was cut, so the held piece replaces the right lookup on the next
               // pass. Only the left side is read fresh there.
               case RIGHT:
               case RIGHT_INFINITE:
                  rightPt = splits[0];
                  split = splits[1];
                  getPts = GetPts.LEFT;
                  break;

               default:
                  getPts = GetPts.BOTH;
                  break;
            }
         }
         else
         {
            getPts = GetPts.BOTH;
            whichSplit = WhichSplit.NONE;
            splits = null;
            split = null;
         }


         // At this point both operands cover the same X span, with any unmatched overhang already
         // trimmed. The chosen per-point operation always uses X from leftPt.
         switch(operation)
         {
            case ADD:
               newPt = this.add(leftPt, rightPt);
               break;

            case DIV:
               newPt = this.divide(leftPt, rightPt);
               break;

            case EXP:
               newPt = this.exponent(leftPt, rightPt);
               break;

            case MOD:
               newPt = this.modulus(leftPt, rightPt);
               break;

            case MULT:
               newPt = this.multiply(leftPt, rightPt);
               break;

            case SUB:
               newPt = this.subtract(leftPt, rightPt);
               break;

            default:
               throw new InterpreterException("unknown operation: " + operation);

         }
         pts.add(newPt);
         //add on a split if necessary
         if(x < bounds.length - 1)
         {
            switch(whichSplit)
            {
               case LEFT:
                  // The held lower piece is combined with zero and added when the current bound
                  // lies below the left bin's finite low edge, as no later pass pairs it. After
                  // that, both sides are read fresh.
                  if((bounds[x] < leftPt.getXLow()) && (!Double.isInfinite(leftPt.getXLow())))
                  {
                     switch(operation)
                     {
                        case ADD:
                           newPt = this.add(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case DIV:
                           newPt = this.divide(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case EXP:
                           newPt = this.exponent(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case MOD:
                           newPt = this.modulus(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case MULT:
                           newPt = this.multiply(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case SUB:
                           newPt = this.subtract(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        default:
                           throw new InterpreterException("unknown operation: " + operation);
                     }
                     pts.add(newPt);
                     getPts = GetPts.BOTH;
                  }
                  break;

               case RIGHT:
                  // This mirrors the LEFT case for a held lower piece of the right bin.
                  if((bounds[x] < rightPt.getXLow()) && (!Double.isInfinite(rightPt.getXLow())))
                  {
                     switch(operation)
                     {
                        case ADD:
                           newPt = this.add(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case DIV:
                           newPt = this.divide(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case EXP:
                           newPt = this.exponent(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case MOD:
                           newPt = this.modulus(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case MULT:
                           newPt = this.multiply(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        case SUB:
                           newPt = this.subtract(split, PlotPointFactory.createZeroPoint(split.getX()));
                           break;
                        default:
                           throw new InterpreterException("unknown operation: " + operation);
                     }
                     pts.add(newPt);
                     getPts = GetPts.BOTH;
                  }
                  break;

               default:

                  getPts = GetPts.BOTH;
                  break;
            }
         }

         // whichSplit is cleared on every pass so it does not leak into the next pass. getPts and
         // split still carry over.
         whichSplit = WhichSplit.NONE;
      }

      PlotPoint[] ptArray = new PlotPoint[pts.size()];
      // The result is connected only if both operands are connected.
      profile = new CalcProfile(pts.toArray(ptArray), (left.isConnected() && right.isConnected()));
      // The bounds field is replaced by the X values of the result, its bins by their edges, so a
      // later operation on this interpreter meets each bin at its edges and not in its middle.
      bounds = profile.getBounds();
      return profile;
   }

   /**
    * Determine the remainder between two PlotPoints (left MOD right).  The X
    * values of the two PlotPoints must be the same, the X value is propagated
    * from the left side.
    * 
    * @param leftPt
    *     Distributed value.
    *     
    * @param rightPt
    *     Distributing value.
    *     
    * @return
    *     Returns the resulting PlotPoint from the MOD operation.
    */
   private PlotPoint modulus(PlotPoint leftPt, PlotPoint rightPt)
   {
      PlotPoint newPt = new PlotPoint();
      double lftSq = Math.pow(leftPt.getUncert(), 2)/Math.pow(leftPt.getY(), 2);
      // rghtSq is built from the right uncertainty over the right Y, and the result is scaled by
      // the quotient left/right rather than by the remainder.
      double rghtSq = Math.pow(rightPt.getUncert(),2)/Math.pow(rightPt.getY(),2);
      double uncert = Math.sqrt(lftSq+rghtSq)*(leftPt.getY()/rightPt.getY());

      newPt = new PlotPoint();
      newPt.setX(leftPt.getX());
      // Java % on doubles keeps the sign of the dividend, and a zero divisor gives NaN.
      newPt.setY(leftPt.getY() % rightPt.getY());
      if(!Double.isInfinite(newPt.getY()))
      {
         uncert = Math.abs(uncert);
         newPt.setYLowEB(newPt.getY() - uncert);
         newPt.setYHighEB(newPt.getY() + uncert);
      }
      else
      {
         newPt.setYLowEB(Double.NEGATIVE_INFINITY);
         newPt.setYHighEB(Double.POSITIVE_INFINITY);
      }

      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(leftPt.getXLow());
         newPt.setXHigh(leftPt.getXHigh());
      }
      else if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         newPt.setXLow(rightPt.getXLow());
         newPt.setXHigh(rightPt.getXHigh());
      }

      newPt.setType(PlotPointUtilities.getNewType(leftPt, rightPt));
      return newPt;
   }
   
   /**
    * Tells the calculator that there is a new variable to store.
    * 
    * @param variableName
    *     Variable name.
    *     
    * @param calcProfile
    *     Variable value.
    */
   public void addVariable(String variableName, CalcProfile calcProfile)
   {
      vt.install(variableName, calcProfile);
   }
   
   /**
    * Gets the bounds which correlate to the X axis.
    * 
    * @return
    *     The returned bounds.
    */
   public double[] getBounds()
   {
      return bounds;
   }
   
   /**
    * Gets a CalcProfile stored in the Interpreter.
    * 
    * @param varName
    *     Name of the stored CalcProfile in the Interpreter to get.
    *     
    * @return
    *     The associated CalcProfile.
    */
   public CalcProfile getVariable(String varName)
   {
      return vt.lookup(varName);
   }
   
   /**
    * Determines which bin in the histograph should be split before an arithmetic operation.
    * 
    * @param leftPt
    *     Left point used for the determination.
    *     
    * @param rightPt
    *     Right point used for the determination.
    *     
    * @return
    *     Determined split.
    */
   public WhichSplit determinePreSplit(PlotPoint leftPt, PlotPoint rightPt)
   {
      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            // Highs are compared within the configured tolerance, so near-equal edges are not cut
            // into slivers.
            if(this.isEqual(leftPt.getXHigh(), rightPt.getXHigh()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getXHigh() > rightPt.getXHigh())
            {
               if(Double.isInfinite(leftPt.getXHigh()))
               {
                  return WhichSplit.LEFT_INFINITE;
               }
               else
               {
                  return WhichSplit.LEFT;
               }
            }
            else if(leftPt.getXHigh() < rightPt.getXHigh())
            {
               if(Double.isInfinite(rightPt.getXHigh()))
               {
                  return WhichSplit.RIGHT_INFINITE;
               }
               else
               {
                  return WhichSplit.RIGHT;
               }
            }
            return WhichSplit.NONE;
         }
         else
         {
            if(this.isEqual(leftPt.getXHigh(), rightPt.getX()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getXHigh() > rightPt.getX())
            {
               if(Double.isInfinite(leftPt.getXHigh()))
               {
                  return WhichSplit.LEFT_INFINITE;
               }
               else
               {
                  return WhichSplit.LEFT;
               }
            }
            // A histogram on the left whose top is at or below a plain right point needs no cut.
            return WhichSplit.NONE;
         }
      }
      else
      {
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            if(this.isEqual(leftPt.getX(), rightPt.getXHigh()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getX() < rightPt.getXHigh())
            {
               if(Double.isInfinite(rightPt.getXHigh()))
               {
                  return WhichSplit.RIGHT_INFINITE;
               }
               else
               {
                  return WhichSplit.RIGHT;
               }
            }
            return WhichSplit.NONE;
         }
         else
         {
            return WhichSplit.NONE;
         }
      }
   }

   /**
    * Determines which bin in the histograph should be split.
    * 
    * @param leftPt
    *     Left point used for the determination.
    *     
    * @param rightPt
    *     Right point used for the determination.
    *     
    * @return
    *     Determined split.
    */
   public WhichSplit determineSplit(PlotPoint leftPt, PlotPoint rightPt)
   {
      if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
      {
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            // The low-edge comparison uses the same tolerance as the pre-split checks.
            if(this.isEqual(leftPt.getXLow(), rightPt.getXLow()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getXLow() < rightPt.getXLow())
            {
               if(Double.isInfinite(leftPt.getXLow()))
               {
                  return WhichSplit.LEFT_INFINITE;
               }
               else
               {
                  return WhichSplit.LEFT;
               }
            }
            else if(leftPt.getXLow() > rightPt.getXLow())
            {
               if(Double.isInfinite(rightPt.getXLow()))
               {
                  return WhichSplit.RIGHT_INFINITE;
               }
               else
               {
                  return WhichSplit.RIGHT;
               }
            }
            return WhichSplit.NONE;
         }
         else
         {
            if(this.isEqual(leftPt.getXLow(), rightPt.getX()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getXLow() < rightPt.getX())
            {
               if(Double.isInfinite(leftPt.getXLow()))
               {
                  return WhichSplit.LEFT_INFINITE;
               }
               else
               {
                  return WhichSplit.LEFT;
               }
            }
            return WhichSplit.NONE;
         }
      }
      else
      {
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            if(this.isEqual(leftPt.getX(), rightPt.getXLow()))
            {
               return WhichSplit.NONE;
            }
            else if(leftPt.getX() > rightPt.getXLow())

            {

               if(Double.isInfinite(rightPt.getXLow()))
               {
                  return WhichSplit.RIGHT_INFINITE;
               }
               else
               {
                  return WhichSplit.RIGHT;
               }
            }
            return WhichSplit.NONE;
         }
         else
         {
            return WhichSplit.NONE;
         }
      }

   }

   /**
    * Performs a split on a bin on the histograph before a mathematical operation.
    * 
    * @param leftPt
    *     Left point of the operation.
    *     
    * @param rightPt
    *     Right point of the operation.
    *     
    * @param whichSplit
    *     Dictates which side of the statement needs to be split.
    *     
    * @return
    *     The array that has the two points that resulted from the split.
    */
   public PlotPoint[] preSplitPt(PlotPoint leftPt, PlotPoint rightPt, WhichSplit whichSplit)
   {
      if(whichSplit == WhichSplit.LEFT)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXLow;
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            // The cut sits PT_DIFF above the other operand's top, so the two pieces do not share
            // an edge with it. The piece centres are midpoints; for example, a bin from 0 to 10
            // cut at 4 has centres 7 and 2.
            newXLow = rightPt.getXHigh() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXLow = rightPt.getX() + JpenoUtilities.PT_DIFF;
         }
         double xRem = (newXLow + leftPt.getXLow())/2.0;
         double newX = (leftPt.getXHigh() + newXLow)/2.0;

         hist = PlotPointFactory.createHistographPoint(newX, leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), newXLow, leftPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(xRem, leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), leftPt.getXLow(), newXLow);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.RIGHT)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXLow;
         if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXLow = leftPt.getXHigh() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXLow = leftPt.getX() + JpenoUtilities.PT_DIFF;
         }

         double xRem = (newXLow + rightPt.getXLow())/2.0;
         double newX = (rightPt.getXHigh() + newXLow)/2.0;

         hist = PlotPointFactory.createHistographPoint(newX, rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), newXLow, rightPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(xRem, rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), rightPt.getXLow(), newXLow);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.LEFT_INFINITE)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXLow;

         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXLow = rightPt.getXHigh() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXLow = rightPt.getX() + JpenoUtilities.PT_DIFF;
         }

         // For an infinite edge, both pieces keep the original X, because a midpoint with an
         // infinite end would be infinite.
         hist = PlotPointFactory.createHistographPoint(leftPt.getX(), leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), newXLow, leftPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(leftPt.getX(), leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), leftPt.getXLow(), newXLow);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.RIGHT_INFINITE)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXLow;

         if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXLow = leftPt.getXHigh() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXLow = leftPt.getX() + JpenoUtilities.PT_DIFF;
         }

         hist = PlotPointFactory.createHistographPoint(rightPt.getX(), rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), newXLow, rightPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(rightPt.getX(), rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), rightPt.getXLow(), newXLow);

         return new PlotPoint[]{hist, histRemainder};
      }

      return null;
   }

   /**
    * Performs a split on a bin on the histograph.
    * 
    * @param leftPt
    *     Left point of the operation.
    *     
    * @param rightPt
    *     Right point of the operation.
    *     
    * @param whichSplit
    *     Dictates which side of the statement needs to be split.
    *     
    * @return
    *     The array that has the two points that resulted from the split.
    */
   public PlotPoint[] splitPt(PlotPoint leftPt, PlotPoint rightPt, WhichSplit whichSplit)
   {
      if(whichSplit == WhichSplit.LEFT)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXHigh;
         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            // This cut is placed PT_DIFF above the other operand's low edge or X. Here index [0]
            // is the upper part and [1] is the lower part.
            newXHigh = rightPt.getXLow() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXHigh = rightPt.getX() + JpenoUtilities.PT_DIFF;
         }
         double xRem = (newXHigh + leftPt.getXLow())/2.0;
         double newX = (leftPt.getXHigh() + newXHigh)/2.0;

         hist = PlotPointFactory.createHistographPoint(newX, leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), newXHigh, leftPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(xRem, leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), leftPt.getXLow(), newXHigh);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.RIGHT)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXHigh;
         if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXHigh = leftPt.getXLow() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXHigh = leftPt.getX() + JpenoUtilities.PT_DIFF;
         }

         double xRem = (newXHigh + rightPt.getXLow())/2.0;
         double newX = (rightPt.getXHigh() + newXHigh)/2.0;

         hist = PlotPointFactory.createHistographPoint(newX, rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), newXHigh, rightPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(xRem, rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), rightPt.getXLow(), newXHigh);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.LEFT_INFINITE)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXHigh;

         if(rightPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXHigh = rightPt.getXLow() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXHigh = rightPt.getX() + JpenoUtilities.PT_DIFF;
         }

         hist = PlotPointFactory.createHistographPoint(leftPt.getX(), leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), newXHigh, leftPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(leftPt.getX(), leftPt.getY(), leftPt.getYLowEB(), leftPt.getYHighEB(), leftPt.getXLow(), newXHigh);

         return new PlotPoint[]{hist, histRemainder};
      }
      else if(whichSplit == WhichSplit.RIGHT_INFINITE)
      {
         PlotPoint hist;
         PlotPoint histRemainder;
         double newXHigh;

         if(leftPt.getType() == PlotPoint.Type.HISTOGRAM)
         {
            newXHigh = leftPt.getXLow() + JpenoUtilities.PT_DIFF;
         }
         else
         {
            newXHigh = leftPt.getX() + JpenoUtilities.PT_DIFF;
         }

         hist = PlotPointFactory.createHistographPoint(rightPt.getX(), rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), newXHigh, rightPt.getXHigh());
         histRemainder = PlotPointFactory.createHistographPoint(rightPt.getX(), rightPt.getY(), rightPt.getYLowEB(), rightPt.getYHighEB(), rightPt.getXLow(), newXHigh);

         return new PlotPoint[]{hist, histRemainder};
      }

      return null;
   }
   
   /**
    * Determines if the values are equal enough to be considered the same.
    * 
    * @param val1
    *     Value to compare.
    *     
    * @param val2
    *     Value to compare.
    *     
    * @return
    *     <position 1>  True if the values are equal.
    *     <position 2>  False if the values are not equal.
    */
   public boolean isEqual(double val1, double val2)
   {
      // The tolerance is read from the shared options store on every call, so changing the option
      // changes later comparisons.
      double tol = JpenoOptionsStore.getJpenoOptionsStore().getXAxisSplitTolerance();

      if(Math.abs(val1-val2) <= tol)
      {
         return true;
      }
      return false;
   }
}
