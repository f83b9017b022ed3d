/*
 * Keys for the three accelerometer axes in ActivityClassifier's per-axis sample map.
 */
package com.elvazo.algorithms.activity;

enum AccelAxis {
    SIGNAL_ACCEL_X, SIGNAL_ACCEL_Y, SIGNAL_ACCEL_Z;
}
