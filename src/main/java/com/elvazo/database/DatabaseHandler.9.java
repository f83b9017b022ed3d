package com.elvazo.database;

import com.elvazo.driver.ShimmerBluetoothDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.calibration.CalibrationParameters;
import com.elvazo.driverUtilities.DaughterCardId;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.GsrIds;
import com.elvazo.sensors.SensorCalibration;
import com.elvazo.sensors.kionix.KxrB8Calibration;
import com.elvazo.sensors.kionix.KxrB8Ids;
import com.elvazo.sensors.kionix.KxtC9Calibration;
import com.elvazo.sensors.kionix.KxtC9Ids;
import com.elvazo.sensors.kionix.WideRangeIds;
import com.elvazo.sensors.lsm303.AccelRangeIds;
import com.elvazo.sensors.lsm303.AccelRangeTables;
import com.elvazo.sensors.lsm303.Lsm303AhtrCalibration;
import com.elvazo.sensors.lsm303.Lsm303AhtrIds;
import com.elvazo.sensors.lsm303.Lsm303DlhcIds;
import com.elvazo.sensors.mpu9x50.GyroIds;
import com.elvazo.sensors.mpu9x50.Mpu9150GyroCalibration;
import com.elvazo.sensors.mpu9x50.Mpu9150Ids;
import com.elvazo.sensors.mpu9x50.Mpu9250GyroCalibration;
import com.elvazo.sensors.mpu9x50.Mpu9250Ids;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ChannelProperty;
import com.elvazo.session.ChannelPropertyKey;
import com.elvazo.session.ConnectionType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds per-channel configuration from settings stored for a device and session.
 */
public class DatabaseHandler extends AbstractDatabaseHandler {
    private int currentProgress;
	private String delimiter = "\t";
	
	/**
	 * Returns channel name to ChannelInfo, in channelList order. Each entry carries the rate,
	 * range, calibration, resolution or window properties that apply to that channel.
	 */
	public final LinkedHashMap<String,ChannelInfo> buildSensorConfigMap(String shimmerAddress, int currentSessionId, List<String> channelList, ConnectionType connectionType, DevicePacket devicePacket, DaughterCardId daughterCardId)
	{
		LinkedHashMap<String,ChannelInfo> sensorConfigMap=new LinkedHashMap<String,ChannelInfo>();
		
		// These column names are later read with the same index as channelList, so the result must
		// line up one-for-one with channelList.
		List<String> shimmerChannelNames_DbColumns = toColumnNames(channelList, (ShimmerDevice)null);
		
		// The set keeps first-insertion order and drops repeats. For example, X, Y and Z of one
		// sensor all add the same handles, but each handle is stored once. MPU9150_LFP can come
		// from both gyro and mag channels and is also kept once.
		LinkedHashSet<String> hashSet=new LinkedHashSet<String>(); // enables to avoid adding duplicate channels
		for(int i=0;i<shimmerChannelNames_DbColumns.size();i++){
			String shimmerChannelName_dbColumn=shimmerChannelNames_DbColumns.get(i);
			
			if (shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_X")||shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_Y")||shimmerChannelName_dbColumn.equals("LSM303DLHC_ACC_Z")){
				hashSet.add("LSM303DLHC_Acc_Rate");
				hashSet.add("LSM303DLHC_Acc_Range");
				hashSet.addAll(Lsm303DlhcIds.ACCEL_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_X")||shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_Y")||shimmerChannelName_dbColumn.equals("LSM303AHTR_ACC_Z")){
				hashSet.add("LSM303AHTR_Acc_Rate");
				hashSet.add("LSM303AHTR_Acc_Range");
				hashSet.addAll(Lsm303AhtrIds.ACCEL_CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_X")||shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_Y")||shimmerChannelName_dbColumn.equals("LSM303DLHC_MAG_Z")){
				hashSet.add("LSM303DLHC_Mag_Rate");
				hashSet.add("LSM303DLHC_Mag_Range");
				hashSet.addAll(Lsm303DlhcIds.MAG_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_X")||shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_Y")||shimmerChannelName_dbColumn.equals("LSM303AHTR_MAG_Z")){
				hashSet.add("LSM303AHTR_Mag_Rate");
				hashSet.add("LSM303AHTR_Mag_Range");
				hashSet.addAll(Lsm303AhtrIds.MAG_CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("BMP180_Pressure")){
				hashSet.add("BMP180_Pressure_Precision");
			}
			
			if (shimmerChannelName_dbColumn.equals("BMP280_Pressure")){
				hashSet.add("BMP280_Pressure_Precision");
			}
			
			if (shimmerChannelName_dbColumn.equals("KXRB8_2042_X")||shimmerChannelName_dbColumn.equals("KXRB8_2042_Y")||shimmerChannelName_dbColumn.equals("KXRB8_2042_Z")){
				hashSet.addAll(KxrB8Ids.CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("KXTC9_2050_X")||shimmerChannelName_dbColumn.equals("KXTC9_2050_Y")||shimmerChannelName_dbColumn.equals("KXTC9_2050_Z")){
				hashSet.addAll(KxtC9Ids.CALIB_HANDLES);
			}
			
			if (shimmerChannelName_dbColumn.equals("MPU9150_GYRO_X")||shimmerChannelName_dbColumn.equals("MPU9150_GYRO_Y")||shimmerChannelName_dbColumn.equals("MPU9150_GYRO_Z")){
				hashSet.add("MPU9150_Gyro_Rate");
				hashSet.add("MPU9150_Gyro_Range");
				hashSet.add("MPU9150_LFP");
				hashSet.addAll(Mpu9150Ids.GYRO_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("MPU9150_ACC_X")||shimmerChannelName_dbColumn.equals("MPU9150_ACC_Y")||shimmerChannelName_dbColumn.equals("MPU9150_ACC_Z")){
				hashSet.add("MPU9150_Acc_Range");
			}
			// The MPU9150 mag shares the LPF setting with the gyro, so it needs that handle even
			// when no gyro channel is present.
			if (shimmerChannelName_dbColumn.equals("MPU9150_MAG_X")||shimmerChannelName_dbColumn.equals("MPU9150_MAG_Y")||shimmerChannelName_dbColumn.equals("MPU9150_MAG_Z")){
				hashSet.add("MPU9150_LFP");
			}
			
			if (shimmerChannelName_dbColumn.equals("MPU9250_GYRO_X")||shimmerChannelName_dbColumn.equals("MPU9250_GYRO_Y")||shimmerChannelName_dbColumn.equals("MPU9250_GYRO_Z")){
				hashSet.add("MPU9250_Gyro_Rate");
				hashSet.add("MPU9250_Gyro_Range");
				hashSet.addAll(Mpu9250Ids.GYRO_CALIB_HANDLES);
			}
			if (shimmerChannelName_dbColumn.equals("MPU9250_ACC_X")||shimmerChannelName_dbColumn.equals("MPU9250_ACC_Y")||shimmerChannelName_dbColumn.equals("MPU9250_ACC_Z")){
				hashSet.add("MPU9250_Acc_Range");
			}
			
			// Both the raw GSR channel and the conductance channel depend on the same range
			// setting.
			if (shimmerChannelName_dbColumn.equals("F5437a_Int_A1_GSR")||shimmerChannelName_dbColumn.equals("GSR_Conductance")){
				hashSet.add("F5437a_Int_A1_GSR_Range");
			}
			
			if (shimmerChannelName_dbColumn.equals("GSR_Peak_Hold")){
				hashSet.add("GSR_Peak_Hold_Length");
			}
			
		}
		
		//--------------- Extracting Calibration Parameters from database ------------------------------
		CalibrationParameters cpLowNoiseAccel = null;
		CalibrationParameters cpWideRangeAccel = null;
		CalibrationParameters cpMag = null;
		CalibrationParameters cpGyro = null;
		
		// This list keeps the set's insertion order, and that order is what the value lookups and
		// the positional pairing below rely on. Reordering the checks above changes which handle
		// each value is matched to.
		List<String> configOptionsToAddForDatabase = new ArrayList<String>(hashSet);
		
		List<String> calibrationValues=new ArrayList<String>();
		// An empty set skips the stored-value lookup entirely, leaving calibrationValues empty.
		if(!configOptionsToAddForDatabase.isEmpty() ){
			// SD sessions read backed-up values; PC_BT sessions read non-backed-up values.
			if (connectionType==ConnectionType.SD) {
				calibrationValues=getBackedUpValues(shimmerAddress,currentSessionId,configOptionsToAddForDatabase); 
			}
			else if (connectionType==ConnectionType.PC_BT){
				calibrationValues=getNonBackedUpValues(shimmerAddress,currentSessionId,configOptionsToAddForDatabase); 
			}
		}
		
	
		// This map is keyed by GUI label, not by database handle. Handles from different sensors
		// can share a label, for example LSM303DLHC_Acc_Rate and LSM303AHTR_Acc_Rate, or BMP180
		// and BMP280 precision. When both are present, the value put last wins.
		TreeMap<String, ChannelProperty> mapOfConfigProperties=new TreeMap<String,ChannelProperty>();
		
		// the two branches use the KXTC9/LSM303AHTR/MPU9250 or the KXRB8/LSM303DLHC/MPU9150 sensor set
		if (ShimmerBluetoothDevice.isNewImuSensorSet(devicePacket, daughterCardId)){
			// A null result means no calibration entries are added. The channel lookups below then
			// store null for the three calibration keys. An empty config handle means this
			// sensor's calibration is read without a range handle.
			if((cpLowNoiseAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new KxtC9Calibration(), 2,"",KxtC9Ids.CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpLowNoiseAccel,"Low Noise Accel Default Calibration","Low Noise Accel Valid Calibration","Low Noise Accel Calibration Details");
			}
	
			// The same calibration object is passed to both the accel and the mag call.
			Lsm303AhtrCalibration lsm303AhtrCalibration = new Lsm303AhtrCalibration();
			if((cpWideRangeAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,lsm303AhtrCalibration, 31,"LSM303AHTR_Acc_Range",Lsm303AhtrIds.ACCEL_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpWideRangeAccel,"Wide Range Accel Default Calibration","Wide Range Accel Valid Calibration","Wide Range Accel Calibration Details");
			}

			if((cpMag = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,lsm303AhtrCalibration, 32,"LSM303AHTR_Mag_Range",Lsm303AhtrIds.MAG_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpMag,"Mag Default Calibration","Mag Valid Calibration","Mag Calibration Details");
			}

			if((cpGyro = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new Mpu9250GyroCalibration(), 30,"MPU9250_Gyro_Range",Mpu9250Ids.GYRO_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpGyro,"Gyro Default Calibration","Gyro Valid Calibration","Gyro Calibration Details");
			}
		}
		else {
			if((cpLowNoiseAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new KxrB8Calibration(), 2,"",KxrB8Ids.CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpLowNoiseAccel,"Low Noise Accel Default Calibration","Low Noise Accel Valid Calibration","Low Noise Accel Calibration Details");
			}
	
			// The same tables object is passed to both the accel and the mag call.
			AccelRangeTables accelRangeTables = new AccelRangeTables();
			if((cpWideRangeAccel = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,accelRangeTables, 31,"LSM303DLHC_Acc_Range",Lsm303DlhcIds.ACCEL_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpWideRangeAccel,"Wide Range Accel Default Calibration","Wide Range Accel Valid Calibration","Wide Range Accel Calibration Details");
			}

			if((cpMag = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,accelRangeTables, 32,"LSM303DLHC_Mag_Range",Lsm303DlhcIds.MAG_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpMag,"Mag Default Calibration","Mag Valid Calibration","Mag Calibration Details");
			}

			if((cpGyro = createCalibrationDetail(configOptionsToAddForDatabase,calibrationValues,new Mpu9150GyroCalibration(), 30,"MPU9150_Gyro_Range",Mpu9150Ids.GYRO_CALIB_HANDLES))!=null){
				putCalibrationEntries(mapOfConfigProperties,cpGyro,"Gyro Default Calibration","Gyro Valid Calibration","Gyro Calibration Details");
			}
		}
		
		String dbConfigHandle=null;
		String guiLabelConfig=null;
		
		// Values are paired with handles by position only, so calibrationValues must come back in
		// the same order as configOptionsToAddForDatabase. If the connection type is neither SD
		// nor PC_BT, the list stays empty and this loop adds nothing.
		for(int i=0;i<calibrationValues.size();i++){
			dbConfigHandle=configOptionsToAddForDatabase.get(i);
			String valueConfig=calibrationValues.get(i);
			
			switch(dbConfigHandle){
				case "LSM303DLHC_Acc_Rate":
					guiLabelConfig="Wide Range Accel Rate";
					break;
				case "LSM303DLHC_Acc_Range":
					guiLabelConfig="Wide Range Accel Range";
					break;
				case "LSM303AHTR_Acc_Rate":
					guiLabelConfig="Wide Range Accel Rate";
					break;
				case "LSM303AHTR_Acc_Range":
					guiLabelConfig="Wide Range Accel Range";
					break;
				case "LSM303DLHC_Mag_Rate":
					guiLabelConfig="Mag Rate";
					break;
				case "LSM303DLHC_Mag_Range":
					guiLabelConfig="Mag Range";
					break;
				case "LSM303AHTR_Mag_Rate":
					guiLabelConfig="Mag Rate";
					break;
				case "LSM303AHTR_Mag_Range":
					guiLabelConfig="Mag Range";
					break;
				case "BMP180_Pressure_Precision":
					guiLabelConfig="Pressure Resolution";
					break;
				case "BMP280_Pressure_Precision":
					guiLabelConfig="Pressure Resolution";
					break;
				case "MPU9150_Gyro_Rate":
					guiLabelConfig="Gyro Sampling Rate";
					break;
				case "MPU9150_Gyro_Range":
					guiLabelConfig="Gyro Range";
					break;
				case "MPU9150_Acc_Range":
					guiLabelConfig="MPU Accel Range";
					break;
				case "MPU9150_LFP":
					guiLabelConfig="MPU LPF";
					break;
				case "MPU9250_Gyro_Rate":
					guiLabelConfig="Gyro Sampling Rate";
					break;
				case "MPU9250_Gyro_Range":
					guiLabelConfig="Gyro Range";
					break;
				case "MPU9250_Acc_Range":
					guiLabelConfig="MPU Accel Range";
					break;
				case "F5437a_Int_A1_GSR_Range":
					guiLabelConfig="GSR Range";
					break;
				case "GSR_Peak_Hold_Length":
					// The peak-hold handle is its own label, so the window-length lookup further
					// down uses the handle string itself.
					guiLabelConfig=dbConfigHandle;
					break;
				default:
					guiLabelConfig=null;
					break;
			}
			
			// Only handles with a label in the switch become properties. Calibration handles fall
			// to the default case and are skipped here; they are only consumed through
			// createCalibrationDetail.
			if((guiLabelConfig!=null) && (!guiLabelConfig.isEmpty())){
				ChannelProperty cp=new ChannelProperty(dbConfigHandle, guiLabelConfig,valueConfig);
				
				if(guiLabelConfig!=null){
					mapOfConfigProperties.put(guiLabelConfig, cp);
				} else {
					System.out.println("DatabaseHandler - Problem with:" + "\t" +"dbConfigHandle:"  + dbConfigHandle + "\t" + "guiLabelConfig:" + guiLabelConfig);
				}
			}
		}
		
		// Every channel in channelList gets an entry, even if no property matches. Lookups for
		// labels that were never set put null values into channelProperties. Channels are matched
		// here by their Shimmer name, while the set above was built from database column names.
		for (int i = 0; i < channelList.size(); i++) {
			String shimmerChannelName = channelList.get(i); 
			String shimmerChannelName_dbColumn = shimmerChannelNames_DbColumns.get(i); 
			TreeMap<ChannelPropertyKey,ChannelProperty> channelProperties = new TreeMap<ChannelPropertyKey,ChannelProperty>();

			if(shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_X) || shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_Y) || shimmerChannelName.equals(AccelRangeIds.ACCEL_WR_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Wide Range Accel Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Wide Range Accel Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Wide Range Accel Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Wide Range Accel Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Wide Range Accel Calibration Details"));
			}
	
			else if(shimmerChannelName.equals(AccelRangeIds.MAG_X) || shimmerChannelName.equals(AccelRangeIds.MAG_Y) || shimmerChannelName.equals(AccelRangeIds.MAG_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Mag Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Mag Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Mag Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Mag Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Mag Calibration Details"));
			}
			
			else if(shimmerChannelName.equals(WideRangeIds.ACCEL_LN_X) || shimmerChannelName.equals(WideRangeIds.ACCEL_LN_Y) || shimmerChannelName.equals(WideRangeIds.ACCEL_LN_Z)){
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Low Noise Accel Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Low Noise Accel Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Low Noise Accel Calibration Details"));
			}
			
			else if (shimmerChannelName.equals("Pressure_BMP180")){
				channelProperties.put(ChannelPropertyKey.RESOLUTION, mapOfConfigProperties.get("Pressure Resolution"));
			}
			
			else if (shimmerChannelName.equals("Pressure_BMP280")){
				channelProperties.put(ChannelPropertyKey.RESOLUTION, mapOfConfigProperties.get("Pressure Resolution"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.GYRO_X)||shimmerChannelName.equals(GyroIds.GYRO_Y)||shimmerChannelName.equals(GyroIds.GYRO_Z)){
				channelProperties.put(ChannelPropertyKey.RATE, mapOfConfigProperties.get("Gyro Sampling Rate"));
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("Gyro Range"));
				channelProperties.put(ChannelPropertyKey.IS_USING_DEFAULT_CAL,mapOfConfigProperties.get("Gyro Default Calibration"));
				channelProperties.put(ChannelPropertyKey.IS_USING_VALID_CAL,mapOfConfigProperties.get("Gyro Valid Calibration"));
				channelProperties.put(ChannelPropertyKey.CALIB_PARAM,mapOfConfigProperties.get("Gyro Calibration Details"));
				// "MPU LPF" is only filled from the MPU9150_LFP handle, so on the MPU9250 branch
				// this entry is null.
				channelProperties.put(ChannelPropertyKey.MPL_LPF,mapOfConfigProperties.get("MPU LPF"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.ACCEL_MPU_X)||shimmerChannelName.equals(GyroIds.ACCEL_MPU_Y)||shimmerChannelName.equals(GyroIds.ACCEL_MPU_Z)){
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("MPU Accel Range"));
			}
			
			else if(shimmerChannelName.equals(GyroIds.MAG_MPU_X)||shimmerChannelName.equals(GyroIds.MAG_MPU_Y)||shimmerChannelName.equals(GyroIds.MAG_MPU_Z)){
				channelProperties.put(ChannelPropertyKey.MPL_LPF,mapOfConfigProperties.get("MPU LPF"));
			}
				
			else if (shimmerChannelName.equals(GsrIds.GSR_CHANNEL) || shimmerChannelName.equals(GsrIds.GSR_CONDUCTANCE_CHANNEL)) {
				channelProperties.put(ChannelPropertyKey.RANGE, mapOfConfigProperties.get("GSR Range"));
			}
			
			else if (shimmerChannelName.equals("GSR_Peak_Hold")){
				channelProperties.put(ChannelPropertyKey.WINDOW_LENGTH, mapOfConfigProperties.get("GSR_Peak_Hold_Length"));
			}
			
			ChannelInfo channel = new ChannelInfo(shimmerChannelName, shimmerChannelName_dbColumn, channelProperties);
			// If channelList repeats a name, the later ChannelInfo replaces the earlier one but
			// keeps the first position in the map.
			sensorConfigMap.put(shimmerChannelName, channel);

		}
		
		return sensorConfigMap;

	}
	/**
	 * @return the stored map when the "Shimmer_Type" column exists, otherwise every sensor name mapped to the default shimmer type
	 */
	public final HashMap<String, Integer> buildDefaultSettingsMap() {
		if (hasConfigColumn("Shimmer_Type")){
			return getMacToTypeMap();
		}

		// Used only when the type column is absent. Every sensor name gets the same default type,
		// and no sensor names gives an empty map.
		HashMap<String, Integer> map=new HashMap<String, Integer>();
		int shimmerType=getDefaultShimmerType();

		for (Iterator iterator = getSensorNames().iterator(); iterator.hasNext();){
			String channelName = (String) iterator.next();
			map.put(channelName, shimmerType);
		}

		return map;
	}
	
	/**
	 * Adds three entries under the given labels, each with an empty database handle. The two flags
	 * are stored as "true" or "false" strings, and the third entry holds the CalibrationParameters
	 * object itself. Existing entries with the same labels are replaced.
	 */
	private static void putCalibrationEntries(TreeMap<String, ChannelProperty> map, CalibrationParameters cp, String defaultCalibrationString, String validCalibTrueOrFalseString, String calibrationString) {
		ChannelProperty cpDefault = new ChannelProperty("", defaultCalibrationString, Boolean.toString(cp.isUsingDefaultCalibration()));
		map.put(cpDefault.guiLabelConfig, cpDefault);
		
		ChannelProperty cpValid = new ChannelProperty("", validCalibTrueOrFalseString, Boolean.toString(cp.isUsingValidCalibration()));
		map.put(cpValid.guiLabelConfig, cpValid);
		
		ChannelProperty cpDetail = new ChannelProperty("", calibrationString, cp);
		map.put(cpDetail.guiLabelConfig, cpDetail);
	}
	
	/**
	 * The handle list must hold at least 15 entries. Only indices 0 to 14 are passed on, so fewer
	 * entries throw IndexOutOfBoundsException and extra entries are ignored.
	 */
	private CalibrationParameters createCalibrationDetail(List<String> configOption,List<String> calibrationValues, SensorCalibration cal, int numBytes,String configHandle, List<String> array) {
		return loadAlignmentMatrix(configOption, calibrationValues, cal, numBytes, configHandle, array.get(0), array.get(1),array.get(2),array.get(3),array.get(4),array.get(5),array.get(6),array.get(7),array.get(8),array.get(9),array.get(10),array.get(11),array.get(12),array.get(13),array.get(14));
	}
	

}
