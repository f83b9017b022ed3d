package com.elvazo.algorithms.orientation;

/**
 * <p>
 * OrientationFilter estimates a rigid body's attitude as a quaternion from inertial
 * (gyroscope and accelerometer) and magnetic (magnetometer) sensor data using a gradient descent algorithm.
 * </p>
 */

public final class OrientationFilter
{
    /**
     * Current estimate of scalar part of quaternion.
     */
    double q0;
    /**
     * Current estimate of first element of vector part of quaternion.
     */
    double q1;
    /**
     * Current estimate of second element of vector part of quaternion.
     */
    double q2;
    /**
     * Current estimate of third element of vector part of quaternion.
     */
    double q3;
    /**
     * Initial value of scalar part of quaternion.
     */
    double prevQ0;
    /**
     * Initial value of first element of vector part of quaternion.
     */
    double prevQ1;
    /**
     * Initial value of second element of vector part of quaternion.
     */
    double prevQ2;
    /**
     * Initial value of third element of vector part of quaternion.
     */
    double prevQ3;

    /**
     * Algorithm gain
     */
	public static double defaultBeta = 0.5;
    /**
     * Both constructors overwrite this through setState. Changing defaultBeta reaches only filters
     * built afterwards with the one-argument constructor.
     */
    double beta = defaultBeta;

    /**
     * Sampling period in seconds
     */
    double timeStep = 1.0;

    /**
     * Constructs a filter for IMU data (accelerometer + gyroscope)
     * with the specified sample period in seconds.
     *
     * @param timeStep
     */
    public OrientationFilter(double timeStep)
    {
        // Starts from the identity quaternion (1, 0, 0, 0), i.e. no rotation.
        this(defaultBeta, timeStep, 1.0, 0.0, 0.0, 0.0);
    }

    /**
     * Constructs a filter with the specified gain, 
     * the specified data-sampling period in seconds and 
     * the specified initial quaternion parameters.
     * 
     * @param beta
     * @param timeStep
     * @param q0
     * @param q1
     * @param q2
     * @param q3
     */
    public OrientationFilter(double beta, double timeStep, double q0, double q1, double q2, double q3)
    {
        this.timeStep = timeStep;
        
        // setState also serves as a reset. It records the start quaternion in prevQ0..prevQ3,
        // which the update methods never change.
        setState(beta, q0, q1, q2, q3);
    }

    /**
     * Sets the gain and the initial quaternion parameters.
     *
     * @param beta the natural gain
     * @param q0 Initial quaternion scalar part
     * @param q1 Initial quaternion vector part 1
     * @param q2 Initial quaternion vector part 2
     * @param q3 Initial quaternion vector part 3
     */
    public final void setState(double beta, double q0, double q1, double q2, double q3)
    {
    	this.beta=beta;
        this.q0=q0;
        this.q1=q1;
        this.q2=q2;
        this.q3=q3;

        // Store initial values
        prevQ0 = q0;
        prevQ1 = q1;
        prevQ2 = q2;
        prevQ3 = q3;
    }

    /**
     * Update the orientation estimate for the current data-sampling instant given accelerometer, gyroscope, and magnetometer data. 
     *
     * @param ax accelerometer x measurement
     * @param ay accelerometer y measurement
     * @param az accelerometer z measurement
     * @param gx gyroscope x measurement
     * @param gy gyroscope y measurement
     * @param gz gyroscope z measurement
     * @param mx magnetometer x measurement
     * @param my magnetometer y measurement
     * @param mz magnetometer z measurement
     */
    public final Rotation updateWithMag(double ax, double ay, double az, double gx, double gy, double gz, double mx, double my, double mz)
    {
    	double recipNorm;
        double s0, s1, s2, s3;
        double qDot1, qDot2, qDot3, qDot4;
        double hx, hy;
        double _2bx, _2bz, _2q0, _2q1, _2q2, _2q3, q0q0, q0q1, q0q2, q0q3, q1q1, q1q2, q1q3, q2q2, q2q3, q3q3, normalizeValue;

        // Use IMU algorithm if magnetometer measurement invalid (avoids NaN in magnetometer normalisation)
        if ((mx == 0.0) && (my == 0.0) && (mz == 0.0))
        {
            return updateImu(ax, ay, az, gx, gy, gz);
        }

        // Rate of change of quaternion from gyroscope
        qDot1 = 0.5 * (-q1 * gx - q2 * gy - q3 * gz);
        qDot2 = 0.5 * (q0 * gx - q3 * gy + q2 * gz);
        qDot3 = 0.5 * (q3 * gx + q0 * gy - q1 * gz);
        qDot4 = 0.5 * (-q2 * gx + q1 * gy + q0 * gz);

        // Auxiliary variables to avoid repeated arithmetic
        q0q0 = q0 * q0;
        q1q1 = q1 * q1;
        q2q2 = q2 * q2;
        q3q3 = q3 * q3;
        _2q0 = 2.0 * q0;
        _2q1 = 2.0 * q1;
        _2q2 = 2.0 * q2;
        _2q3 = 2.0 * q3;
        q0q1 = q0 * q1;
        q0q2 = q0 * q2;
        q0q3 = q0 * q3;
        q1q2 = q1 * q2;
        q1q3 = q1 * q3;
        q2q3 = q2 * q3;

        // Normalize accelerometer measurement
        normalizeValue = Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero or non-finite norm leaves the vector unscaled instead of dividing by zero.
        if (isFinite(normalizeValue) && normalizeValue > 0.0) {
            recipNorm = 1 / normalizeValue;
            ax *= recipNorm;
            ay *= recipNorm;
            az *= recipNorm;
        }

        // Normalize magnetometer measurement
        normalizeValue = Math.sqrt(mx * mx + my * my + mz * mz);
        if (isFinite(normalizeValue) && normalizeValue > 0.0) {
            recipNorm = 1 / normalizeValue;
            mx *= recipNorm;
            my *= recipNorm;
            mz *= recipNorm;
        }

        // Reference direction of Earth's magnetic field
        hx = mx * (q0q0 + q1q1 - q2q2 - q3q3) + my * 2.0 * (q1q2 - q0q3) + mz * 2.0 * (q1q3 + q0q2);
        hy = mx * 2.0 * (q0q3 + q1q2) + my * (q0q0 - q1q1 + q2q2 - q3q3) + 2.0 * mz * (q2q3 - q0q1);
        _2bz = mx * 2.0 * (q1q3 - q0q2) + my * 2.0 * (q0q1 + q2q3) + mz * (q0q0 - q1q1 - q2q2 + q3q3);
        _2bx = Math.sqrt(hx * hx + hy * hy);

        // Gradient decent algorithm corrective step
        s0 = -_2q2 * (2.0 * (q1q3 - q0q2) - ax) + _2q1 * (2.0 * (q0q1 + q2q3) - ay)
                - _2bz * q2 * (_2bx * (0.5 - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx)
                + (-_2bx * q3 + _2bz * q1) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my)
                + _2bx * q2 * (_2bx * (q0q2 + q1q3) + _2bz * (0.5 - q1q1 - q2q2) - mz);
        s1 = _2q3 * (2.0 * (q1q3 - q0q2) - ax) + _2q0 * (2.0 * (q0q1 + q2q3) - ay)
                - 4.0 * q1 * (1.0 - 2.0 * (q1q1 + q2q2) - az)
                + _2bz * q3 * (_2bx * (0.5 - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx)
                + (_2bx * q2 + _2bz * q0) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my)
                + (_2bx * q3 - _2bz * _2q1) * (_2bx * (q0q2 + q1q3) + _2bz * (0.5 - q1q1 - q2q2) - mz);
        s2 = -_2q0 * (2.0 * (q1q3 - q0q2) - ax) + _2q3 * (2.0 * (q0q1 + q2q3) - ay)
                - 4.0 * q2 * (1.0 - 2.0 * (q1q1 + q2q2) - az)
                + (-_2bx * _2q2 - _2bz * q0) * (_2bx * (0.5 - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx)
                + (_2bx * q1 + _2bz * q3) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my)
                + (_2bx * q0 - _2bz * _2q2) * (_2bx * (q0q2 + q1q3) + _2bz * (0.5 - q1q1 - q2q2) - mz);
        s3 = _2q1 * (2.0 * (q1q3 - q0q2) - ax) + _2q2 * (2.0 * (q0q1 + q2q3) - ay)
                + (-_2bx * _2q3 + _2bz * q1) * (_2bx * (0.5 - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx)
                + (-_2bx * q0 + _2bz * q2) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my)
                + _2bx * q1 * (_2bx * (q0q2 + q1q3) + _2bz * (0.5 - q1q1 - q2q2) - mz);
        // Normalising makes beta alone set the correction rate. A zero gradient gives infinity
        // here, fails isFinite and leaves s at zero, so no correction is applied.
        normalizeValue = 1.0 / (Math.sqrt(s0 * s0 + s1 * s1 + s2 * s2 + s3 * s3)); // normalise step magnitude
        if (isFinite(normalizeValue) && normalizeValue > 0.0) {
            s0 *= normalizeValue;
            s1 *= normalizeValue;
            s2 *= normalizeValue;
            s3 *= normalizeValue;
        }

        // Apply feedback step
        qDot1 -= beta * s0;
        qDot2 -= beta * s1;
        qDot3 -= beta * s2;
        qDot4 -= beta * s3;

        // Integrate rate of change of quaternion to yield quaternion
        q0 += qDot1 * timeStep;
        q1 += qDot2 * timeStep;
        q2 += qDot3 * timeStep;
        q3 += qDot4 * timeStep;

        // Normalise quaternion
        normalizeValue = 1.0 / Math.sqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
        q0 *= normalizeValue;
        q1 *= normalizeValue;
        q2 *= normalizeValue;
        q3 *= normalizeValue;
        
        return new Rotation(q0, q1, q2, q3);

    }

    /**
     * Update the orientation estimate for the current data-sampling instant given gyroscope and accelerometer data.
     *
     * @param ax accelerometer x measurement
     * @param ay accelerometer y measurement
     * @param az accelerometer z measurement
     * @param gx gyroscope x measurement
     * @param gy gyroscope y measurement
     * @param gz gyroscope z measurement
     */
    public final Rotation updateImu(double ax, double ay, double az, double gx, double gy, double gz)
    {
        double recipNorm;
        double s0, s1, s2, s3;
        double qDot1, qDot2, qDot3, qDot4;
        double _2q0, _2q1, _2q2, _2q3, _4q0, _4q1, _4q2, _8q1, _8q2, q0q0, q1q1, q2q2, q3q3, normalizeValue;

        // Rate of change of quaternion from gyroscope
        qDot1 = 0.5 * (-q1 * gx - q2 * gy - q3 * gz);
        qDot2 = 0.5 * (q0 * gx + q2 * gz - q3 * gy);
        qDot3 = 0.5 * (q0 * gy - q1 * gz + q3 * gx);
        qDot4 = 0.5 * (q0 * gz + q1 * gy - q2 * gx);

        // Compute feedback only if accelerometer measurement valid (avoids NaN in accelerometer normalisation)
        if (!((ax == 0.0) && (ay == 0.0) && (az == 0.0)))
        {
            // Normalize accelerometer measurement
            normalizeValue = Math.sqrt(ax * ax + ay * ay + az * az);
            if (isFinite(normalizeValue) && normalizeValue > 0.0) {
                recipNorm = 1 / normalizeValue;
                ax *= recipNorm;
                ay *= recipNorm;
                az *= recipNorm;
            }

            // Auxiliary variables to avoid repeated arithmetic
            _2q0 = 2.0 * q0;
            _2q1 = 2.0 * q1;
            _2q2 = 2.0 * q2;
            _2q3 = 2.0 * q3;
            _4q0 = 4.0 * q0;
            _4q1 = 4.0 * q1;
            _4q2 = 4.0 * q2;
            _8q1 = 8.0 * q1;
            _8q2 = 8.0 * q2;
            q0q0 = q0 * q0;
            q1q1 = q1 * q1;
            q2q2 = q2 * q2;
            q3q3 = q3 * q3;

            // Gradient decent algorithm corrective step
            s0 = _4q0 * q2q2 + _2q2 * ax + _4q0 * q1q1 - _2q1 * ay;

            s1 = _4q1 * q3q3 - _2q3 * ax + 4.0 * q0q0 * q1 - _2q0 * ay - _4q1 + _8q1
                 * q1q1 + _8q1 * q2q2 + _4q1 * az;

            s2 = 4.0 * q0q0 * q2 + _2q0 * ax + _4q2 * q3q3 - _2q3 * ay - _4q2 + _8q2
                 * q1q1 + _8q2 * q2q2 + _4q2 * az;

            s3 = 4.0 * q1q1 * q3 - _2q1 * ax + 4.0 * q2q2 * q3 - _2q2 * ay;

            normalizeValue = 1.0 / (Math.sqrt(s1 * s1 + s2 * s2 + s3 * s3 + s0 * s0)); // Normalise step magnitude
            if (isFinite(normalizeValue) && normalizeValue > 0.0) {
                s0 *= normalizeValue;
                s1 *= normalizeValue;
                s2 *= normalizeValue;
                s3 *= normalizeValue;
            }

            // Apply feedback step
            qDot1 -= beta * s0;
            qDot2 -= beta * s1;
            qDot3 -= beta * s2;
            qDot4 -= beta * s3;
        }

        // Integrate rate of change of quaternion to yield quaternion
        q0 += qDot1 * timeStep;
        q1 += qDot2 * timeStep;
        q2 += qDot3 * timeStep;
        q3 += qDot4 * timeStep;

        // Normalise quaternion
        normalizeValue = 1.0 / Math.sqrt(q1 * q1 + q2 * q2 + q3 * q3 + q0 * q0);
        q0 *= normalizeValue;
        q1 *= normalizeValue;
        q2 *= normalizeValue;
        q3 *= normalizeValue;
                
        return new Rotation(q0, q1, q2, q3);
    }
    
    /**
    * Internal utility function to determine if the specified value is neither an NaN nor an Infinite.
    * @param v the value to test
    * @return <code>true</code> if the specified value is neither an NaN nor an Infinite
    * otherwise, <code>false</code>
    */
    private static boolean isFinite(double v) {
        return !(Double.isNaN(v) || Double.isInfinite(v));
    }
}
