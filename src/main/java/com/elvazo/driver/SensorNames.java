/*
 * Public static string names for each sensor channel, covering timestamps, motion, physiological
 * and orientation channels.
 */
package com.elvazo.driver;

public final class SensorNames {

	// Channels
		public static String timestampChannel="Timestamp"; 
		public static String realTimeChannel="RealTime";
		public static String accelXChannel="Accel_X";
		public static String accelYChannel="Accel_Y";
		public static String accelZChannel="Accel_Z";
		public static String batteryChannel="Battery";
		public static String regChannel="Reg";
		public static String bridgeAmpHighChannel="Bridge_Amp_High";
		public static String bridgeAmpLowChannel="Bridge_Amp_Low";
		public static String gsrChannel="GSR";
		/**
		 * GSR Res is the only name here with a space in place of an underscore, so code that
		 * splits names on underscores must handle it apart.
		 */
		public static String gsrResChannel="GSR Res";
		public static String expBoardA0Channel ="Exp_Board_A0";
		public static String expBoardA7Channel ="Exp_Board_A7";
		public static String gyroXChannel="Gyro_X";
		public static String gyroYChannel="Gyro_Y";
		public static String gyroZChannel="Gyro_Z";
		public static String magXChannel="Mag_X";
		public static String magYChannel="Mag_Y";
		public static String magZChannel="Mag_Z";
		public static String emgChannel ="EMG";
		/**
		 * ECG names carry a hyphen inside, as in RA-LL and LA-LL.
		 */
		public static String ecgRaLlChannel="ECG_RA-LL";
		public static String ecgLaLlChannel="ECG_LA-LL";
		/**
		 * The four quaternion and three Euler names share the 9DOF tag; the roll name ends in
		 * mixed case Roll, unlike YAW and PITCH, so lookups must match case exactly.
		 */
		public static String quatMadgeWChannel="Quat_Madge_9DOF_W";
		public static String quatMadgeXChannel="Quat_Madge_9DOF_X";
		public static String quatMadgeYChannel="Quat_Madge_9DOF_Y";
		public static String quatMadgeZChannel="Quat_Madge_9DOF_Z";
		public static String euler9dofYawChannel="Euler_9DOF_YAW";
		public static String euler9dofPitchChannel="Euler_9DOF_PITCH";
		public static String euler9dofRollChannel="Euler_9DOF_Roll";
		public static String heartRateChannel="Heart_Rate";
		public static String vSenseRegChannel="VSenseReg";
}
