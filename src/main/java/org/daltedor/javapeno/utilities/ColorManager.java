/*
 * Supplies a fixed palette of 15 colors by position, each light color paired with a dark one built
 * from the same RGB value darkened twice.
 */
package org.daltedor.javapeno.utilities;

import java.awt.Color;

public class ColorManager {
	
	private Color[] _lightcolors = {
	
	    new Color(0x0000FF),
	    new Color(0xFF0000),
	    new Color(0x00FF00),
	    new Color(0xFFA500),
	    new Color(0xFF00FF),
	    new Color(0x1E90FF),
	    new Color(0x008000),
	    new Color(0xDC143C),
	    new Color(0xDAA520),
	    new Color(0x8A2BE2),
	    new Color(0x000080),
	    new Color(0x9ACD32),
	    new Color(0xFF4500),
	    new Color(0xFF8C00),
	    new Color(0x9400D3)
	    
	    };
	
	/**
	 * Same order as the light palette, so one index picks a matching light and dark shade.
	 */
	private Color[] _darkcolors = {
	
	    new Color(0x0000FF).darker().darker(),
	    new Color(0xFF0000).darker().darker(),
	    new Color(0x00FF00).darker().darker(),
	    new Color(0xFFA500).darker().darker(),
	    new Color(0xFF00FF).darker().darker(),
	    new Color(0x1E90FF).darker().darker(),
	    new Color(0x008000).darker().darker(),
	    new Color(0xDC143C).darker().darker(),
	    new Color(0xDAA520).darker().darker(),
	    new Color(0x8A2BE2).darker().darker(),
	    new Color(0x000080).darker().darker(),
	    new Color(0x9ACD32).darker().darker(),
	    new Color(0xFF4500).darker().darker(),
	    new Color(0xFF8C00).darker().darker(),
	    new Color(0x9400D3).darker().darker()
	
	    };
	
	public ColorManager(){
		
		
	}
	
	/**
	 * The index must run from 0 to getLightColorsLength() minus one, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Color getLightColor(int index){
		
		return _lightcolors[index];
		
	}
	
	public Color getDarkColor(int index){
		
		return _darkcolors[index];
		
	}
	
	public int getLightColorsLength(){
		return _lightcolors.length;
	}
	
	public int getDarkColorsLength(){
		return _darkcolors.length;
	}
}
