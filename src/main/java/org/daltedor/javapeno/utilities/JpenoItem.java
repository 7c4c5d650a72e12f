package org.daltedor.javapeno.utilities;

/**
 * A text label with an optional index and range type. The one-argument constructor leaves the
 * index at -1 and the type null.
 */
public class JpenoItem {
	
	private String text;
	private int index;
	private JpenoRangeType.Type type;
	
	public JpenoItem(String text, int index, JpenoRangeType.Type type){
		
		this.text = text;
		this.index = index;
		this.type = type;
		
	}// Jpenoitem Constructor
	
	public JpenoItem(String text){
		
		this.text = text;
		this.index = -1;
		
	}// Jpenoitem Constructor
	
	public int getIndex(){
		
		return index;
		
	}// getIndex method
	
	public String getText(){
		
		return text;
		
	}// getText method
	
	public JpenoRangeType.Type getType(){
		
		return type;
		
	}// getType method
	
	public void setIndex(int index){
		
		this.index = index;
		
	}// setIndex method
	
	public void setText(String text){
		
		this.text = text;
		
	}// setText method
	
	public void setType(JpenoRangeType.Type type){
			
		this.type = type;
			
	}// setType method
	
	@Override
	public String toString(){
		
		return text;
		
	}// Override of toString
	
	/**
	 * The text must not be null, or equality throws. hashCode is not overridden, so hash-based
	 * collections will not match equal items.
	 */
	@Override
	public boolean equals(Object o){
		
		if (o instanceof JpenoItem) {
	            JpenoItem item = (JpenoItem) o;
	            
	            // The type is compared by identity, which is correct for enum constants.
	            return item.getIndex() == index && item.getText().equals(text) && item.getType() == type;
	        }

	        return false;
		
	}// override of equals( )

}// Jpeno Item Class
