package org.daltedor.javapeno.javapeno3d.behavior;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

/**
 * Keyboard navigation of a plot. Works on the plot's transform group while the canvas has the
 * keyboard focus:
 * <UL>
 * <LI>Left/Right and Down/Up move the plot by moveStep along -x/+x and -y/+y, PageDown/PageUp
 * along -z/+z (away from or toward the viewer).</LI>
 * <LI>With Shift the same keys turn the plot by rotStep degrees about its own position:
 * Left/Right about the vertical (y) axis, Up/Down about the horizontal (x) axis and
 * PageUp/PageDown about the viewing (z) axis.</LI>
 * <LI>Home puts back the orientation and position the plot had when the behavior went live,
 * keeping the present scale.</LI>
 * </UL>
 */
public class PlotKeyNavigatorBehavior extends Behavior {

	private TransformGroup target;

	private double moveStep;

	/** Rotation step in radians */
	private double rotStep;

	/** Transform of the target when the behavior went live */
	private Transform3D home;

	private WakeupOnAWTEvent wakeup;

	/**
	 * @param target the transform group moved by the keys; it needs ALLOW_TRANSFORM_READ and
	 * ALLOW_TRANSFORM_WRITE
	 * @param moveStep distance of one move
	 * @param rotStep angle of one turn, in degrees
	 */
	public PlotKeyNavigatorBehavior(TransformGroup target, float moveStep, float rotStep) {
		this.target = target;
		this.moveStep = moveStep;
		// It is kept in radians because rotX, rotY and rotZ take radians; for example 5 degrees
		// becomes about 0.0873.
		this.rotStep = Math.toRadians(rotStep);
		wakeup = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);
	}

	@Override
	public void initialize() {
		home = new Transform3D();
		// Home is taken when the behavior goes live, not in the constructor, so a transform set in
		// between counts as home.
		target.getTransform(home);
		// A Java3D behavior fires only while a wakeup condition is set, so it is armed here and
		// again after each stimulus.
		wakeupOn(wakeup);
	}

	@Override
	public void processStimulus(Enumeration criteria) {
		while (criteria.hasMoreElements()) {
			WakeupCriterion wc = (WakeupCriterion) criteria.nextElement();
			if (wc instanceof WakeupOnAWTEvent) {
				// One wakeup can carry several key presses; each is applied in turn to the
				// transform left by the one before.
				AWTEvent[] events = ((WakeupOnAWTEvent) wc).getAWTEvent();
				for (int i = 0; i < events.length; i++) {
					if (events[i] instanceof KeyEvent) {
						processKeyEvent((KeyEvent) events[i]);
					}
				}
			}
		}
		// Wait for the next key
		wakeupOn(wakeup);
	}

	/**
	 * Applies one key press to the target: the transform is read, the step multiplied in and the
	 * result written back. Keys without a meaning here are ignored.
	 */
	private void processKeyEvent(KeyEvent e) {
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_HOME) {
			// The scale the canvas size gave the plot is kept
			Transform3D current = new Transform3D();
			target.getTransform(current);
			Transform3D start = new Transform3D(home);
			// This replaces only the scale, so the home rotation and translation are kept.
			start.setScale(current.getScale());
			target.setTransform(start);
			return;
		}
		double sign;
		int axis;
		switch (code) {
		case KeyEvent.VK_LEFT:
			sign = -1;
			axis = 0;
			break;
		case KeyEvent.VK_RIGHT:
			sign = 1;
			axis = 0;
			break;
		case KeyEvent.VK_DOWN:
			sign = -1;
			axis = 1;
			break;
		case KeyEvent.VK_UP:
			sign = 1;
			axis = 1;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			sign = -1;
			axis = 2;
			break;
		case KeyEvent.VK_PAGE_UP:
			sign = 1;
			axis = 2;
			break;
		default:
			// Any other key, including Shift alone, leaves the transform untouched.
			return;
		}

		Transform3D current = new Transform3D();
		target.getTransform(current);
		Transform3D step = new Transform3D();
		if (e.isShiftDown()) {
			// Turn about the plot's own position: the translation is taken off, the rotation
			// premultiplied (view axes) and the translation put back.
			if (axis == 0) {
				step.rotY(sign * rotStep);
			} else if (axis == 1) {
				step.rotX(sign * rotStep);
			} else {
				step.rotZ(sign * rotStep);
			}
			Vector3d translation = new Vector3d();
			current.get(translation);
			// Without taking the translation off, the rotation would swing the plot around the
			// origin instead of turning it in place.
			current.setTranslation(new Vector3d());
			// mul(step, current) gives step * current, so the turn is about the parent's axes, not
			// the plot's already rotated ones.
			current.mul(step, current);
			current.setTranslation(translation);
		} else {
			Vector3d move = new Vector3d();
			if (axis == 0) {
				move.x = sign * moveStep;
			} else if (axis == 1) {
				move.y = sign * moveStep;
			} else {
				move.z = sign * moveStep;
			}
			step.setTranslation(move);
			// Premultiplying moves along the parent's axes whatever the plot's present rotation
			// is.
			current.mul(step, current);
		}
		target.setTransform(current);
	}

}
