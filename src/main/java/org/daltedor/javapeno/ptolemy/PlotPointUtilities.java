package org.daltedor.javapeno.ptolemy;

import java.util.Vector;

import org.daltedor.javapeno.utilities.JpenoUtilities;

import ptolemy.plot.PlotPoint;

/**
 * Static helpers for combining two ptolemy plot points: choosing the merged type, interpolating
 * between them, and splitting histogram bins so that two points cover matching X ranges.
 */
public class PlotPointUtilities {

  /**Private Empty Constructor.  Methods in this class should be static.*/
  private PlotPointUtilities(){
  }

  /**returns a new type for plotpoint, based on two points involved in the
   *  transformation.*/
  public static PlotPoint.Type getNewType(PlotPoint pt1, PlotPoint pt2){
    switch(pt1.getType()){
      case CHANGE:
        switch(pt2.getType()){
          case CHANGE:
            return PlotPoint.Type.CHANGE;
          case DRAW:
            return PlotPoint.Type.CHANGE;
          case HISTOGRAM:
            return PlotPoint.Type.CHANGE;
          case JUMP:
            return PlotPoint.Type.JUMP;
          case MOVE:
            return PlotPoint.Type.CHANGE;
          case SKIP:
            return PlotPoint.Type.SKIP;
          default:
            break;
        }
      break;
      case DRAW:
        switch(pt2.getType()){
          case CHANGE:
            return PlotPoint.Type.CHANGE;
          case DRAW:
            return PlotPoint.Type.DRAW;
          case HISTOGRAM:
            return PlotPoint.Type.DRAW;
          case JUMP:
            return PlotPoint.Type.JUMP;
          case MOVE:
            return PlotPoint.Type.CHANGE;
          case SKIP:
            return PlotPoint.Type.JUMP;
          default:
            break;
        }
      break;
      case HISTOGRAM:
        switch(pt2.getType()){
          case CHANGE:
            return PlotPoint.Type.CHANGE;
          case DRAW:
            return PlotPoint.Type.DRAW;
          case HISTOGRAM:
            return PlotPoint.Type.HISTOGRAM;
          case JUMP:
            return PlotPoint.Type.JUMP;
          case MOVE:
            return PlotPoint.Type.MOVE;
          case SKIP:
            return PlotPoint.Type.SKIP;
          default:
            break;
        }
      break;
     // A JUMP first point always wins, whatever pt2 is; pt2's type is never read on this path.
     case JUMP:
       return PlotPoint.Type.JUMP;
      case MOVE:
        switch(pt2.getType()){
          case CHANGE:
            return PlotPoint.Type.CHANGE;
          case DRAW:
            return PlotPoint.Type.MOVE;
          case HISTOGRAM:
            return PlotPoint.Type.MOVE;
          case JUMP:
            return PlotPoint.Type.JUMP;
          case MOVE:
            return PlotPoint.Type.MOVE;
          case SKIP:
            return PlotPoint.Type.SKIP;
          default:
            break;
        }
      break;
        case SKIP:
          switch(pt2.getType()){
          case CHANGE:
            return PlotPoint.Type.JUMP;
          case DRAW:
            return PlotPoint.Type.JUMP;
          case HISTOGRAM:
            return PlotPoint.Type.SKIP;
          case JUMP:
            return PlotPoint.Type.JUMP;
          case MOVE:
            return PlotPoint.Type.SKIP;
          case SKIP:
            return PlotPoint.Type.SKIP;
          default:
            break;
        }
      break;
      default:
        break;
    }
    // This is reached for any pt1 type outside the listed cases, or a pt2 type that hits an inner
    // default.
    return PlotPoint.Type.INVALID;
  }

  /**interpolates between two plot points (within reason), will do some fancy
   *  statistics if there are errorbars, will handle varying types of points.
   *  Assume that the point to interpolate is immediately able to be inserted
   *  between pt1 and pt2.*/
  public static PlotPoint interpolate(PlotPoint pt1, PlotPoint pt2, double newX){
    if(pt1.getX()==pt2.getX()){
      return pt1;
    }
    //convenience variables.
    PlotPoint ptLow;
    PlotPoint ptHigh;

    // Ordering the two points by X makes the slope and the error-bar terms independent of argument
    // order. The type still comes from getNewType(pt1,pt2), which does depend on order.
    if(pt1.getX()<pt2.getX()){
      ptLow = pt1;
      ptHigh = pt2;
    }
    else{
      ptLow = pt2;
      ptHigh = pt1;
    }
    double deltaX = ptHigh.getX()-ptLow.getX();
    //use the point slope form to find the y coordinate for the interpolated point.
    double m = (ptHigh.getY()-ptLow.getY())/(ptHigh.getX()-ptLow.getX());
    // The line passes through ptHigh. Example: ptLow=(0,0), ptHigh=(2,4), newX=1 gives m=2,
    // intercept=0, newY=2. newX is not clamped, so values outside the pair extrapolate along the
    // same line.
    double intercept = ptHigh.getY()-((ptHigh.getX())*m);
    double newY = m*newX+intercept;
    PlotPoint ret = new PlotPoint();
    ret.setX(newX);
    ret.setY(newY);
    ret.setType(getNewType(pt1,pt2));
    // Bin edges and error bars are zeroed first, so nothing is inherited from either input. Only
    // the branch below sets error bars again.
    ret.setXHigh(0); //hist stuff is error bar way.
    ret.setXLow(0);
    ret.setYHighEB(0);
    ret.setYLowEB(0);
    if(ret.isErrorBar()){
      // Each standard deviation is taken as half the error-bar span, for example YLowEB=1 and
      // YHighEB=3 give an SD of 1.
      double ptLowSD = (ptLow.getYHighEB()-ptLow.getYLowEB())/2;
      double ptHighSD = (ptHigh.getYHighEB()-ptHigh.getYLowEB())/2;
      double coeff1 = Math.pow(ret.getX()-ptLow.getX(),2)/Math.pow(deltaX,2);
      // Worked number: ptLow.x=0, newX=1, deltaX=2, both SDs 1. Then coeff1=(1-0)^2/4=0.25,
      // retVar=0.25*(1+1)+1=1.5, and retSD is about 1.225. The bars are then set symmetrically at
      // newY plus or minus retSD.
      double retVar = coeff1*(Math.pow(ptLowSD,2)+Math.pow(ptHighSD,2))+Math.pow(ptLowSD,2);
      double retSD = Math.sqrt(retVar);
      ret.setYLowEB(ret.getY()-retSD);
      ret.setYHighEB(ret.getY()+retSD);
    }
    return ret;
  }

    /**The builds a 2xN array of plot points for two histographs that can be directly
     *   compared. Somewhat complicated especially if X values of histographs
     *   overlap.*/
  public static PlotPoint[][] splitHist(PlotPoint pt1, PlotPoint pt2){
    PlotPoint[][] ret; //ultimate return array.
    // If neither point is a histogram, the inputs are returned unchanged as a 2x1 array.
    if(pt1.getType()!=PlotPoint.Type.HISTOGRAM && pt2.getType()!=PlotPoint.Type.HISTOGRAM){
      //cool, neither is histogram
      ret = new PlotPoint[2][1];
      ret[0][0] = pt1;
      ret[1][0] = pt2;
    }
    else{
      //pick the one whose X is first. pt1 can have the draw
      Vector<PlotPoint> pt1Vect = new Vector<PlotPoint>();
      Vector<PlotPoint> pt2Vect = new Vector<PlotPoint>();
      if(pt1.getType()==PlotPoint.Type.HISTOGRAM){
        if(pt2.getType()==PlotPoint.Type.HISTOGRAM){
          //This is for the case where both hist.
          if(pt1.getXLow()==pt2.getXLow()&&pt1.getXHigh()==pt2.getXHigh()){
            //I really don't think it would make sense to have two histographs with the same inputs.
            PlotPoint[][] ret1 = new PlotPoint[2][1];
            ret1[0][0]=pt1;
            ret1[1][0]=pt2;
            return ret1;
          }
          else{
            System.err.println("pt1: "+pt1);
            System.err.println("pt2: "+pt2);
            if(pt1.getXLow()<pt2.getXLow()){
              double newXLow = pt1.getXLow();
              double newXHigh = pt2.getXLow();
              System.err.println("newXLow: "+newXLow);
              System.err.println("newXHigh: "+newXHigh);
              // Each segment's X is the midpoint of its range. The check below skips any segment
              // whose midpoint is not inside [newXLow,newXHigh]. That covers an inverted range
              // (low above high) and NaN bounds, so a range that would be inverted adds no
              // columns.
              double newX = (newXHigh+newXLow)/2.0;
              if(newX<newXLow||newX>newXHigh){
                //bad new X value
              }
              else{
                pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                //peel off the beginning portion. Try to match pt2 high value.
                if(pt1.getXHigh()<pt2.getXHigh()){
                  newXLow = pt2.getXLow();
                  newXHigh = pt1.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value.
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    newXLow = pt1.getXHigh();
                    newXHigh=pt2.getXHigh();
                    newX = (newXHigh+newXLow)/2.0;
                    if(newX<newXLow || newX>newXHigh){
                      //bad new X value.
                    }
                    else{
                      // This is the tail covered only by pt2, so pt1 gets a zero filler.
                      pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                      pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    }
                  }

                }
                else if(pt1.getXHigh()==pt2.getXHigh()){
                  System.err.println("JJJJJJJJJ");
                  newXLow = pt2.getXLow();
                  newXHigh = pt1.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value.
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                  }
                }
                else{ //means that pt2 high x is less.
                  newXLow = pt2.getXLow();
                  newXHigh = pt2.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value.
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    newXLow = pt2.getXHigh();
                    newXHigh=pt1.getXHigh();
                    newX = (newXHigh+newXLow)/2.0;
                    if(newX<newXLow || newX>newXHigh){
                      //bad new X value.
                    }
                    else{
                      pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                      pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                    }
                  }
                }
              }
            }
            else if(pt1.getXLow()==pt2.getXLow()){
              if(pt1.getXHigh()<pt2.getXHigh()){
                double newXLow = pt1.getXLow();
                double newXHigh = pt1.getXHigh();
                double newX = (newXHigh+newXLow)/2.0;
                if(newX<newXLow || newX>newXHigh){
                  //bad new X value
                }
                else{
                  pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                  pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                  newXLow = pt1.getXHigh();
                  newXHigh = pt2.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                  //bad new X value
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                  }
                }
              }
              else{
                System.err.println("HEre I am FOO FOO FOO");
                //means that pt2 x high is lower. BTW they have same low x value.
                double newXLow = pt2.getXLow();
                double newXHigh = pt2.getXHigh();
                double newX = (newXHigh+newXLow)/2.0;
                if(newX<newXLow || newX>newXHigh){
                  //bad new X value
                }
                else{
                  pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                  pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                  newXLow = pt2.getXHigh();
                  newXHigh = pt1.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                  //bad new X value
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                  }
                }
              }
            }
            else{ //pt2 starts before pt1
              System.err.println("FOO2");
              double newXLow = pt2.getXLow();
              double newXHigh = pt1.getXLow();
              double newX = (newXHigh+newXLow)/2.0;
              if(newX<newXLow || newX>newXHigh){
                //bad new X value
              }
              else{
                pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                System.err.println("pt1High=="+pt1.getXHigh()+", pt2HIGH=="+pt2.getXHigh());
                if(pt1.getXHigh()<pt2.getXHigh()){ //same thing as before with pt1 start earlier.
                  newXLow = pt1.getXLow();
                  newXHigh = pt1.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    newXLow = pt1.getXHigh();
                    newXHigh = pt2.getXHigh();
                    newX = (newXHigh+newXLow)/2.0;
                    if(newX<newXLow || newX>newXHigh){
                      //bad new X value
                    }
                    else{
                      pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                      pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    }
                  }
                }
                else if(pt1.getXHigh()==pt2.getXHigh()){
                  //just do the one presently involving pt1.
                  System.err.println("HERE I AM!!!!");
                  System.err.println("pt1: "+pt1);
                  System.err.println("pt2: "+pt2);

                  System.err.println("pts size: "+pt1Vect.size());
                  System.err.println("Last pt1: "+pt1Vect.lastElement());
                  newXLow = pt1.getXLow();
                  newXHigh = pt1.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                  }
                }
                else{
                  // The overlap runs from pt1.XLow to pt2.XHigh. After that, only pt1 continues,
                  // up to its own XHigh.
                  newXLow = pt1.getXLow();
                  newXHigh = pt2.getXHigh();
                  newX = (newXHigh+newXLow)/2.0;
                  if(newX<newXLow || newX>newXHigh){
                    //bad new X value
                  }
                  else{
                    pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                    pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt2.getY(),pt2.getYLowEB(),pt2.getYHighEB(),newXLow,newXHigh),0);
                    newXLow = pt2.getXHigh();
                    newXHigh = pt1.getXHigh();
                    newX = (newXHigh+newXLow)/2.0;
                    if(newX<newXLow||newX>newXHigh){
                      //bad new X value
                    }
                    else{
                      pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                      pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
                    }
                  }
                }
              }
            }
          }

        }
        //This is dealing with the draw point interior.
        else{
          //pt1 is a histograph, pt2 is draw!
          if(pt2.getX()==pt1.getXLow()){
            //insert the draw point in front. Deal with the remainder as a histograph.
            pt1Vect.insertElementAt(PlotPointFactory.createDrawPoint(pt1.getXLow(),pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB()),0);
            pt2Vect.insertElementAt(pt2,0);
            //make the histo portion
            double newXLow = pt1.getXLow()+JpenoUtilities.PT_DIFF;
            double newXHigh = pt1.getXHigh();
            double newX = (newXHigh+newXLow)/2.0;
            if(newX<newXLow || newX>newXHigh){
              //bad new x value
            }
            else{
              pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
              pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
            }
          }
          else if(pt2.getX()==pt1.getXHigh()){
            double newXLow = pt1.getXLow();
            // The histogram part ends PT_DIFF short of the draw X. If that inverts the range (a
            // bin narrower than PT_DIFF), the whole branch adds nothing, including the draw pair.
            double newXHigh = pt2.getX()-JpenoUtilities.PT_DIFF;
            double newX = (newXHigh+newXLow)/2.0;
            if(newX<newXLow || newX>newXHigh){
              //bad new x value
            }
            else{
              pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
              pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
              //then build the other end.
              pt1Vect.insertElementAt(PlotPointFactory.createDrawPoint(pt1.getXHigh(),pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB()),0);
              pt2Vect.insertElementAt(pt2,0);
            }
          }
          else{
            //not fun, pt2 is a draw point.
            double newXLow = pt1.getXLow();
            double newXHigh = pt2.getX()-JpenoUtilities.PT_DIFF;
            double newX = (newXHigh+newXLow)/2.0;
            if(newX<newXLow || newX>newXHigh){
              //something went wrong, bad new X for first histo
            }
            else{
              pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
              pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
              // The draw piece for pt1 takes pt2's X but pt1's Y and error bars, so the two points
              // can be compared at that X.
              pt1Vect.insertElementAt(PlotPointFactory.createDrawPoint(pt2.getX(),pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB()),0);
              pt2Vect.insertElementAt(pt2,0);
              //do the pt1 remainder.
              newXLow = pt2.getX()+JpenoUtilities.PT_DIFF;
              newXHigh = pt1.getXHigh();
              newX = (newXHigh+newXLow)/2.0;
              if(newX<newXLow || newX>newXHigh){
                //bad new X value.
              }
              else{
                pt1Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,pt1.getY(),pt1.getYLowEB(),pt1.getYHighEB(),newXLow,newXHigh),0);
                  pt2Vect.insertElementAt(PlotPointFactory.createHistographPoint(newX,0,0,0,newXLow,newXHigh),0);
              }
            }
          }
        }
        // If every segment was skipped, this yields a 2x0 array.
        ret = new PlotPoint[2][pt1Vect.size()];
        for(int x=0;x<pt1Vect.size();x++){
          ret[0][x]=pt1Vect.get(x);
          ret[1][x]=pt2Vect.get(x);
        }
      }
      else{
        //pt1 is non-histo and pt2 is histo. rearrange inputs and reorder result.
        PlotPoint[][] recRet = splitHist(pt2,pt1);
        //grotesque swapping to elementAt(0) is pt2.
        ret = new PlotPoint[recRet.length][recRet[0].length];
        for(int x=0;x<recRet.length;x++){
          for(int y=0;y<recRet[x].length;y++){
            // Rows are swapped back so that row 0 again holds pieces of the caller's pt1.
            ret[1-x][y] = recRet[x][y];
          }
        }
      }
    }
    return ret;
  }
}
