package com.elvazo.algorithms.orientation;

/**Rotation holds a unit quaternion together with its axis-angle form and Euler angles.
 */

public final class Rotation {

	/**
	 * Computes Euler orientation angles (roll, pitch and yaw) from a rotation quaternion.
	 * Uses a direct conversion formula if useDirectFormula = true.
	 */
	private static boolean useDirectFormula = true;
	/**
	 * Quaternion parameters in corresponding order: scalar, first vector part, second vector part and third vector part.
	 */
	private double w, x, y, z;
	/**
	 * Half rotation angle, rotation angle and rotation axis.
	 */
	private double halfAngle, rotationAngle, axisX, axisY, axisZ;
	/**
	 * Euler orientation angles.
	 */
	private double roll, pitch, yaw;
	
	/**
	 * Expects a unit quaternion. If w falls outside [-1, 1], acos returns NaN and every value
	 * derived from halfAngle becomes NaN.
	 */
	public Rotation(double w, double x, double y, double z) {
		
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
		
		// halfAngle lies in [0, π], so rotationAngle lies in [0, 2π] radians. For example, w ≈
		// 0.866 and x = 0.5 give 30°, a 60° rotation and axisX = 1.
		halfAngle = Math.acos(this.w);
		rotationAngle = 2 * halfAngle;
		// For w = ±1, sin(halfAngle) is 0, so a zero rotation yields 0/0 = NaN axis components.
		axisX = this.x / Math.sin(halfAngle);
		axisY = this.y / Math.sin(halfAngle);
		axisZ = this.z / Math.sin(halfAngle);
		
		if (useDirectFormula) {
			// Euler angles in degrees directly from the unit quaternion.
			yaw = Math.atan2(2 * (this.w * this.x + this.y * this.z), 1 - 2 * (Math.pow(this.x, 2) + Math.pow(this.y, 2))) * 180 / Math.PI;
			pitch = Math.asin(2 * (this.w * this.y - this.z * this.x)) * 180 / Math.PI;
			roll = Math.atan2(2 * (this.w * this.z + this.x * this.y), 1 - 2 * (Math.pow(this.y, 2) + Math.pow(this.z, 2))) * 180 / Math.PI;
		} else {
			// Euler angles from the axis-angle form of the unit quaternion.
		    double sinAngle = Math.sin(rotationAngle);
		    double oneMinusCos = 1 - Math.cos(rotationAngle);
		    // 0.998 is the sine of about 86.4°. Within roughly 3.6° of ±90° pitch, the pole
		    // branches replace the general formula.
		    if (axisX * axisY * oneMinusCos + axisZ * sinAngle > 0.998) {
		      // Singularity at the positive pole
		      roll = 2 * Math.atan2(axisX * Math.sin(rotationAngle / 2), Math.cos(rotationAngle / 2));
		      pitch = Math.PI / 2;
		      yaw = 0;
			}
		    else if (axisX * axisY * oneMinusCos + axisZ * sinAngle < -0.998) {
		    	// Singularity at the negative pole
			    roll = -2 * Math.atan2(axisX * Math.sin(rotationAngle / 2), Math.cos(rotationAngle / 2));
			    pitch = -Math.PI / 2; 
			    yaw = 0;
			}
		    else {	    	 
		    	// General Cases
			    roll = Math.atan2(axisY * sinAngle - axisX * axisZ * oneMinusCos, 1 - (axisY * axisY + axisZ * axisZ) * oneMinusCos) * 180 / Math.PI;
			    pitch = Math.asin(axisX * axisY * oneMinusCos + axisZ * sinAngle) * 180 / Math.PI;
			    yaw = Math.atan2(axisX * sinAngle - axisY * axisZ * oneMinusCos, 1 - (axisX * axisX + axisZ * axisZ) * oneMinusCos) * 180 / Math.PI;
			}

		}

	}

	/**
	 * @return the w
	 */
	public final double getW() {
		return w;
	}

	/**
	 * @return the x
	 */
	public final double getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public final double getY() {
		return y;
	}

	/**
	 * @return the z
	 */
	public final double getZ() {
		return z;
	}

	/**
	 * @return the rotationAngle
	 */
	public final double getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * @return the axisX
	 */
	public final double getAxisX() {
		return axisX;
	}

	/**
	 * @return the axisY
	 */
	public final double getAxisY() {
		return axisY;
	}

	/**
	 * @return the axisZ
	 */
	public final double getAxisZ() {
		return axisZ;
	}

	/**
	 * @return the roll
	 */
	public final double getRoll() {
		return roll;
	}

	/**
	 * @return the pitch
	 */
	public final double getPitch() {
		return pitch;
	}

	/**
	 * @return the yaw
	 */
	public final double getYaw() {
		return yaw;
	}
}
