package org.daltedor.javapeno.utilities;

/**
 * Orders ranges by lastIndex in ascending order, and ColJpenoRangeType relies on this order to
 * keep its list sorted.
 */
public class JpenoRangeType implements Comparable{
	
	private int lastIndex;
	private Type type;
	
	public enum Type {TYPE_2D, TYPE_3D};
	
	public JpenoRangeType(int lastIndex, Type type){
		
		this.lastIndex = lastIndex;
		this.type = type;
		
	}// constructor
	
	public int getLastIndex(){
		
		return lastIndex;
		
	}// getLastIndex method
	
	public Type getType(){
		
		return type;
		
	}// getType method
	
	public void setLastIndex(int lastIndex){
		
		this.lastIndex = lastIndex;
		
	}// setLastIndex method
	
	public void setType(Type type){
		
		this.type = type;
		
	}// setType method
	
	/**
	 * The subtraction can overflow when the lastIndex values are far apart in sign. A non-range
	 * argument is logged and treated as equal, and a null argument throws.
	 */
	public int compareTo(Object o){
		
		if (o instanceof JpenoRangeType){
			return getLastIndex() - ((JpenoRangeType) o).getLastIndex();
		}// needed comparison (o must be a JpenoRange type)
		else {
			ClassCastException e = new ClassCastException("Tried to cast a " + o.getClass() + " as a " + this.getClass());
			
			System.err.println(e.getMessage());
			e.printStackTrace();
			
		}// handling exception
		
		return 0;
		
	}// compareTo(Object o)
	
}// JpenoRangeType class
