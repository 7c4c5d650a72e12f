package ptolemy.plot;

import org.daltedor.javapeno.ptolemy.PlotPointFactory;

/**
 * Separates the data from the methods that used it.
 *
 */
public class PlotPoint {
	
	public enum Type {
		DRAW, JUMP, SKIP, HISTOGRAM, CHANGE, MOVE, INVALID, CONST;

		/**
		 * Orders DRAW above MOVE above CHANGE above SKIP above JUMP, so that at a shared x the
		 * calculator takes a drawn point before the point that breaks the line. JUMP is also
		 * greater than every type, itself included, while HISTOGRAM, INVALID and CONST are never
		 * greater than anything.
		 */
		public boolean isGreaterThan(Type type) {
			switch(this) {
			case JUMP:  
				return true;
			case SKIP:
				switch(type) {
				case JUMP: 
					return true;
				default:
					return false;
				}
			case CHANGE:
				switch(type) {
				case JUMP:
				case SKIP:
					return true;
				default: 
					return false;
				}
			case MOVE:
				switch(type) {
				case JUMP:
				case SKIP:
				case CHANGE:
					return true;
				default: 
					return false;
				}
			case DRAW:
				switch(type) {
				case JUMP: 
				case SKIP:
				case CHANGE:
				case MOVE:
					return true;
				default: 
					return false;
				}
			case HISTOGRAM:
				return false;
			default:
				return false;
			}
		}
	}

	
	/**
	 * True if connected to previous point. false means that previous point is a histographic point.
	 */
	private boolean connected = false;
	/**
	 * Whether to draw error bars.
	 */
	private boolean errorBar = false;
	/**
	 * Whether to connect to previous point.
	 */
	private boolean neverconnected = false;
	/**
	 * The low end of an X tick, corresponding to the lower bound on an histogram bin.
	 */
	private double xLow;
	/**
	 * The high end of an X tick, corresponding to the upper bound on an histogram bin.
	 */
	private double xHigh;
	/**
	 * Whether to draw a point symbol.
	 */
	private boolean nomark = false;
	private double x;
	private double y;
	/**
	 * The low end of an Y error.
	 */
	private double yLowEB;
	/**
	 * The high end of an Y error.
	 */
	private double yHighEB;
	
	/**
	 * Converts this point's X values to log base 10.
	 */
	public void setXLog() {
		// Multiplying the natural log by 1/ln 10 gives log base 10, so x = 100 becomes 2. Zero
		// becomes negative infinity and negative values become NaN.
		setX(Math.log(getX())*_LOG10SCALE);
		setXLow(Math.log(getXLow())*_LOG10SCALE);
		setXHigh(Math.log(getXHigh())*_LOG10SCALE);
	}

	/**
	 * Same conversion for y and both ends of its error bar, with the same limits on zero and
	 * negatives.
	 */
	public void setYLog() {
		setY(Math.log(getY())*_LOG10SCALE);
		setYLowEB(Math.log(getYLowEB())*_LOG10SCALE);
		setYHighEB(Math.log(getYHighEB())*_LOG10SCALE);
	}

	public void unsetXLog() {
		// Inverse of setXLog: 2 becomes 100 again.
		setX(Math.pow(10.0, getX()));
		setXLow(Math.pow(10.0, getXLow()));
		setXHigh(Math.pow(10.0, getXHigh()));
	}

	public void unsetYLog() {
		setY(Math.pow(10.0, getY()));
		setYLowEB(Math.pow(10.0, getYLowEB()));
		setYHighEB(Math.pow(10.0, getYHighEB()));
	}

	// Factor converting a natural logarithm to a base 10 logarithm.
	protected static final double _LOG10SCALE = 1.0/Math.log(10.0);

	public double getX() {
		return x;
	}
	public void setX(double x) {
		this.x = x;
	}
	public double getY() {
		return y;
	}
	public void setY(double y) {
		this.y = y;
	}
	public double getYLowEB() {
		return yLowEB;
	}
	public void setYLowEB(double yLowEB) {
		this.yLowEB = yLowEB;
	}
	public double getYHighEB() {
		return yHighEB;
	}
	public void setYHighEB(double yHighEB) {
		this.yHighEB = yHighEB;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public boolean isErrorBar() {
		return errorBar;
	}
	public void setErrorBar(boolean errorBar) {
		this.errorBar = errorBar;
	}
	public boolean isNeverconnected() {
		return neverconnected;
	}
	public void setNeverconnected(boolean neverconnected) {
		this.neverconnected = neverconnected;
	}
	public double getXLow() {
		return xLow;
	}
	public void setXLow(double xLow) {
		this.xLow = xLow;
	}
	public double getXHigh() {
		return xHigh;
	}
	public void setXHigh(double xHigh) {
		this.xHigh = xHigh;
	}
	public boolean isNomark() {
		return nomark;
	}
	public void setNomark(boolean nomark) {
		this.nomark = nomark;
	}

	/**
	 * Derives the point type from the control flags in PlotPoint.
	 */
	public Type getType() {
		// Flag table: neverconnected with nomark is JUMP, neverconnected alone is SKIP. Otherwise
		// nomark gives CHANGE or DRAW and its absence gives MOVE or HISTOGRAM, chosen by
		// connected. CONST is never returned.
		if (isNeverconnected()) {
			if (isNomark()) {
				if (!isConnected()) {
					return Type.JUMP;
				} else {
					System.err.println("Having connected and neverconnected both set does not make sense");
				}
			} else {
				if (!isConnected()) {
					return Type.SKIP;
				} else {
					System.err.println("Having connected and neverconnected both set does not make sense");
				}
			}
			// Reached only when connected is also set; a message goes to standard error and the
			// point is reported as INVALID.
			return Type.INVALID;
		}
		else {
			if (isNomark()) {
				if (!isConnected()) {
					return Type.CHANGE;
				} else {
					return Type.DRAW;
				}
			} else {
				if (!isConnected()) {
					return Type.MOVE;
				} else {
					return Type.HISTOGRAM;
				}
			}
		}
	}
	
	/**
	 * Sets the control flags in PlotPoint according to the given type.
	 */
	public void setType(Type type) {
		// INVALID and CONST match no case, so the flags stay as they are.
		switch (type) {
			case JUMP: PlotPointFactory.makeJumpPoint(this); 
					break;
			case SKIP: PlotPointFactory.makeSkipPoint(this); 
					break;
			case CHANGE: PlotPointFactory.makeChangePoint(this); 
					break;
			case MOVE: PlotPointFactory.makeMovePoint(this); 
					break;
			case DRAW: PlotPointFactory.makeDrawPoint(this); 
					break;
			case HISTOGRAM: PlotPointFactory.makeHistographPoint(this);
					break;
			default:
				break;
		}
	}
	
	public double getUncert() {
		// Only the upper side of the error bar counts: y 5 with yHighEB 5.5 gives 0.5.
		return yHighEB - y;
	}
	
	@Override
	public String toString() {
		// INVALID points print as an empty string, and JUMP and CHANGE leave out the error bar
		// values.
		switch (getType()) {
		case JUMP: return "jump: " + x + ", " + y;
		case SKIP: return "skip: " + x + ", " + y + ", " + yLowEB + ", " + yHighEB;
		case CHANGE: return "change: " + x + "," + y;
		case MOVE: return "move: " + x + ", " + y + ", " + yLowEB + ", " + yHighEB;
		case DRAW: return "draw: " + x + ", " + y + ", " + yLowEB + ", " + yHighEB;
		case HISTOGRAM: return "hist: " + x + ", " + y + ", " + yLowEB + ", " + yHighEB + ", " + xLow + ", " + xHigh;
		default: return "";
		}
	}
	
}
