/*
 * Each time the mouse-rotate behavior changes its target transform, this marks the shared dirty
 * flag and converts the transform into three whole-degree angles through J3DRotation. It then
 * pushes those angles to either the applet or the window manager, whichever the options store's
 * applet flag picks, along with that side's selected plot. A JavapenoException from the update
 * appears in an error dialog, which can open a second dialog holding the stack trace.
 */
package org.daltedor.javapeno.javapeno3d.behavior;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;

import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno3d.J3DDirty;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Java3D Mouse Rotation Listener. Detects and translates Mouse Rotations into
 * Degrees.
 */
public class J3DMouseRotator extends MouseRotate {
	J3DDirty dirty;
	JpenoApplet ja;

	public J3DMouseRotator(J3DDirty d, JpenoApplet ja) {
		super();
		this.dirty = d;
		this.ja = ja;
	}

	@Override
	public void transformChanged(Transform3D transform) {
		// The flag is set first, so the scene stays marked even when the angle update below
		// throws.
		dirty.setDirty();
		
		@SuppressWarnings("unused")
		int count = 0;
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
		try{
			if(jos.isApplet()){
				J3DRotation j3d = new J3DRotation(transform);
				ja.updateRotationAngles(j3d.getXRotDeg(),j3d.getYRotDeg(), j3d.getZRotDeg(), ja.getSelectedJPlot());
			} else {
				WindowManager wm = WindowManager.getWindowManager();
				J3DRotation j3d = new J3DRotation(transform);
				wm.updateRotationAngles(j3d.getXRotDeg(),j3d.getYRotDeg(), j3d.getZRotDeg(), wm.getSelectedJPlot());
			}
		} catch (JavapenoException je){
			Object[] options = {"OK", "Show Stack Trace"};
	        int returnVal = JOptionPane.showOptionDialog(null, 
	        		"Error\n" + je, 
	        		"Error Message",
	        		JOptionPane.DEFAULT_OPTION, 
	        		JOptionPane.ERROR_MESSAGE,
	        		null, 
	        		options, 
	        		options[0]);
	        // Index 1 is the "Show Stack Trace" button; closing the dialog returns -1, which shows
	        // nothing more.
	        if(returnVal == 1){//show the stack trace
	        	StringWriter stringWriter = new StringWriter();
	            PrintWriter printWriter = new PrintWriter(stringWriter);
	            je.printStackTrace(printWriter);
	            StringBuffer error = stringWriter.getBuffer();
	            JOptionPane.showMessageDialog(null,
	                    error.toString(),
	                    "Stack Trace",
	                    JOptionPane.INFORMATION_MESSAGE);
	        }
		}
	}

}
