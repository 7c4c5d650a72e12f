package org.daltedor.javapeno.javapeno3d.behavior;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;

/**
 * Used to convert the rotation matrix into rotation angles.
 */
public class J3DRotation {
	Transform3D t3d;

	double xRot;
	double yRot;
	double zRot;

	public J3DRotation(Transform3D t) {
		t3d = t;
		generateRotations();
	}

	/** Nothing can be more exact. (double) in Radians */
	public double getXRotRad() {
		return xRot;
	}

	/** Nothing much more exact. (int) in Degrees. Rounds to nearest integer. */
	public int getXRotDeg() {
		// Rounding happens after the value is normalised, so an angle just below 2*pi rounds to
		// 360 and not to 0.
		return (int) Math.round((xRot * 180.) / Math.PI);
	}

	/** Nothing can be more exact. (double) in Radians */
	public double getYRotRad() {
		return yRot;
	}

	/** Nothing much more exact. (int) in Degrees. Rounds to nearest integer. */
	public int getYRotDeg() {
		return (int) Math.round((yRot * 180.0) / Math.PI);
	}

	/** Nothing can be more exact. (double) in Radians */
	public double getZRotRad() {
		return zRot;
	}

	/** Nothing much more exact. (int) in Degrees. Rounds to nearest integer. */
	public int getZRotDeg() {
		return (int) Math.round((zRot * 180.0) / Math.PI);
	}

	/**
	 * Generates Rotations from the Transformation Matrix.
	 */
	private void generateRotations() {
		double angle_x;
		double angle_y;
		double angle_z;
		double C;
		double trX;
		double trY;

		Matrix4d mat = new Matrix4d();
		t3d.get(mat);
		// Angles come from the upper 3x3 block of the matrix, which is read as a rotation with no
		// scale; a scaled transform would push m02 out of [-1, 1] and asin would return NaN.
		angle_x = Math.asin(mat.m02);
		C = Math.cos(angle_x);

		// When the cosine is near zero (x near 90 or 270 degrees), y and z cannot be told apart,
		// so dividing by C would blow up.
		if (Math.abs(C) > 0.005) // Gimball lock?
		{ // No, so get y and z rotations from the rotation matrix; both values
			// are divided by C, so we only have to compute it once.
			trX = mat.m22 / C;
			// The sign flip on m12 and m01 matches asin(m02) for x, so all three angles come from
			// the same rotation order.
			trY = -mat.m12 / C;
			angle_y = Math.atan2(trY, trX);

			// y rotation gets done above. do z rotation now
			trX = mat.m00 / C;
			trY = -mat.m01 / C;
			angle_z = Math.atan2(trY, trX);
		} else {
			// Gimball lock has occurred. Set y angle to zero arbitrarily,
			// and compute z.
			angle_y = 0.0;

			trX = mat.m11;
			trY = mat.m10;
			angle_z = Math.atan2(trY, trX);
		}
		// The calculated angles can vary from their "real" values by a
		// multiple of 2*pi. Bring them into [0, 2*pi) here.
		while (angle_x < 0) {
			angle_x += (2 * Math.PI);
		}
		while (angle_x >= 2 * Math.PI) {
			angle_x -= (2 * Math.PI);
		}
		while (angle_y < 0) {
			angle_y += (2 * Math.PI);
		}
		while (angle_y >= 2 * Math.PI) {
			angle_y -= (2 * Math.PI);
		}
		while (angle_z < 0) {
			angle_z += (2 * Math.PI);
		}
		while (angle_z >= 2 * Math.PI) {
			angle_z -= (2 * Math.PI);
		}
		xRot = angle_x;
		yRot = angle_y;
		zRot = angle_z;

	}

	public void printAllAnglesDeg() {
		System.err.println("X Rotation: " + this.getXRotDeg()
				+ ", Y Rotation: " + this.getYRotDeg() + ", Z Rotation: "
				+ this.getZRotDeg());
	}

	public void printAllAnglesRad() {
		System.err.println("X Rotation: " + this.getXRotRad()
				+ ", Y Rotation: " + this.getYRotRad() + ", Z Rotation: "
				+ this.getZRotRad());
	}
}
