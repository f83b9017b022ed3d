package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.session.ConnectionType;
import com.elvazo.consensys.common.AppType;
import com.elvazo.consensys.common.AppTypeChecks;
import com.elvazo.driver.DriverChannelNames;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.AdcChannels;
import com.elvazo.sensors.ExgExtraChannels;
import com.elvazo.sensors.GsrChannels;
import com.elvazo.sensors.HeartRateChannels;
import com.elvazo.sensors.PpgChannels;
import com.elvazo.sensors.TimestampChannels;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps channel names stored in the database to display channel names, and runs the queued index
 * queries and the calibrated-table reads.
 */
public class DatabaseHandler extends AbstractDatabaseHandler {

    DatabaseCallback progressCallback;

	/**
	 * Passed to AppTypeChecks.isConsensysChannel, which decides the names for
	 * ADS1292R_1_CH1_24BIT, ECGToHR and ECGToHR_LA_RA.
	 */
	private int consensysVersion=AppType.Consensys.getCode();
	
	/**
	 * Maps a list of channel names held in the database to display channel names.
	 * @param sensorDbNames list of sensor names from the database
	 * @param shimmerMacId identifies the device whose configuration decides the mapping of some channels
	 * @return the mapped names, without null or empty ones
	 */
	public final List<String> mapSensorNames(List<String>sensorDbNames,String shimmerMacId){
		// Output keeps input order and can be shorter than the input, because names that map to
		// null or empty are dropped.
		List<String>mappedSensorNames =new ArrayList<String>();		
		for (String dbSensorName : sensorDbNames) {
			String mappedSensorName=mapNameForSensor(dbSensorName,shimmerMacId);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				mappedSensorNames.add(mappedSensorName);
			}
		}
		return mappedSensorNames;
	}

	private String mapNameForSensor(String dbSensorName,String shimmerMacId) {
		String mappedSensorName;
		 // The channel maps are tried in this order and the first non-empty result wins. The fixed
		 // names further down are reached only when no map knows the name, so they cannot override
		 // a map entry.
		 mappedSensorName=com.elvazo.sensors.core.CoreChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.core.CoreAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.board.BoardChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		 mappedSensorName=com.elvazo.sensors.board.BoardAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.bmpX80.BmpExtraChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.addon.AddonChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
		mappedSensorName=com.elvazo.sensors.addon.AddonAltChannelMap.mapDbChannelName(dbSensorName);
			if(mappedSensorName!=null && !mappedSensorName.isEmpty()) {
				return mappedSensorName;
			}
			
		// Names with no rule in this chain fall through to the last line and come back unchanged.
		if(dbSensorName.equals("F5437a_Int_A2_Battery")){
			return "Battery";
		}
		else if(dbSensorName.equals("F5437a_Ext_A7")){
			return AdcChannels.EXT_A7;
		}
		else if(dbSensorName.equals("F5437a_Ext_A6")){
			return AdcChannels.EXT_A6;
		}
		else if(dbSensorName.equals("F5437a_Ext_A15")){
			return AdcChannels.EXT_A15;
		}
		
		else if(dbSensorName.equals("F5437a_Int_A12")){
			return AdcChannels.INT_A12;
		}
			
		else if(dbSensorName.equals("F5437a_Int_A13")){
			return AdcChannels.INT_A13;
		}
			
		else if(dbSensorName.equals("F5437a_Int_A14")){
			return AdcChannels.INT_A14;
		}				
		else if(dbSensorName.equals("F5437a_Int_A1")){
			return AdcChannels.INT_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG_A12")) {
			return PpgChannels.PPG_A12;
		}
		
		else if(dbSensorName.equals("F5437a_PPG1_A12")) {
			return PpgChannels.PPG1_A12;
		}
		
		else if(dbSensorName.equals("F5437a_PPG_A13")) {
			return PpgChannels.PPG_A13;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A13")) {
			return PpgChannels.PPG1_A13;
		}

		else if(dbSensorName.equals("F5437a_PPG2_A14")) {
			return PpgChannels.PPG2_A14;
		}
		
		else if(dbSensorName.equals("F5437a_PPG2_A1")) {
			return PpgChannels.PPG2_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG_A0")) {
			return PpgChannels.PPG_A0;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A0")) {
			return PpgChannels.PPG1_A0;
		}
		else if(dbSensorName.equals("F5437a_PPG_A1")) {
			return PpgChannels.PPG_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG1_A1")) {
			return PpgChannels.PPG1_A1;
		}
		else if(dbSensorName.equals("F5437a_PPG2_A2")) {
			return PpgChannels.PPG2_A2;
		}
		else if(dbSensorName.equals("F5437a_PPG2_A3")) {
			return PpgChannels.PPG2_A3;
		}
		
		else if(dbSensorName.equals("F5437a_Int_A13_BR_AMP_HIGH")){
			return "Bridge_Amp_High";
		}
		else if(dbSensorName.equals("F5437a_Int_A13_BR_AMP_LOW")){
			return "Bridge_Amp_Low";
		}
		else if(dbSensorName.equals("Philips_21091A_Int_A1_SKIN_TEMP")){
			return "Skin_Temperature";
		}
		else if(dbSensorName.equals("F5437a_Int_A1_RES_AMP")){
			return "Resistance_Amp";
		}
		else if(dbSensorName.equals("F5437a_Int_A1_GSR") || dbSensorName.equals("GSR_Conductance")){
			// A legacy Shimmer type always gets GSR_LEGACY, whatever the units are. Otherwise
			// units of exactly "uS" give conductance and any other units give resistance.
			String sensorUnits=getUnitsForSensor(dbSensorName);
			int shimmerType=getShimmerType(shimmerMacId);
			if(isLegacyShimmerType(shimmerType)) {
				return GsrChannels.GSR_LEGACY;
			}
			else {
				if(sensorUnits.equals("uS")) {
					return GsrChannels.GSR_CONDUCTANCE;
				}
				else {
					return GsrChannels.GSR_RESISTANCE;
				}
			}
		}
		else if(dbSensorName.equals("ADS1292R_1_CH1_24BIT") && AppTypeChecks.isConsensysChannel(consensysVersion)){
			return DriverChannelNames.EXG1_CH1_24BIT_CONSENSYS;
		}
		else if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")
				|| dbSensorName.equals("ADS1292R_1_CH1_16BIT")			
				|| dbSensorName.equals("ADS1292R_1_CH2_24BIT")
				|| dbSensorName.equals("ADS1292R_1_CH2_16BIT")
				|| dbSensorName.equals("ADS1292R_2_CH1_24BIT")
				|| dbSensorName.equals("ADS1292R_2_CH1_16BIT")
				|| dbSensorName.equals("ADS1292R_2_CH2_24BIT")
				|| dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
			// Variants 100, 103 and 106 reuse the BOARD100 or BOARD116 names. Only 103 has
			// BOARD103 names, for chip 2 channel 1. Variants 100 and 106 have no name for chip 2
			// channel 1.
			int adsBoardVariant=getAdsBoardVariant(shimmerMacId);
			if(adsBoardVariant==100) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD100;
				}
			}
			else if(adsBoardVariant==103) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD103;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD103;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD100;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD100;
				}
			}
			else if(adsBoardVariant==101) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD101;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){

				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					
				}
			}
			else if(adsBoardVariant==102) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD102;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD102;
				}
			}
			else if(adsBoardVariant==116) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_24BIT")){
					return DriverChannelNames.EXG2_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH1_16BIT")){
					return DriverChannelNames.EXG2_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD116;
				}
			}
			else if(adsBoardVariant==106) {
				if(dbSensorName.equals("ADS1292R_1_CH1_24BIT")){
					return DriverChannelNames.EXG1_CH1_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH1_16BIT")){
					return DriverChannelNames.EXG1_CH1_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_24BIT")){
					return DriverChannelNames.EXG1_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_1_CH2_16BIT")){
					return DriverChannelNames.EXG1_CH2_16BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_24BIT")){
					return DriverChannelNames.EXG2_CH2_24BIT_BOARD116;
				}
				else if(dbSensorName.equals("ADS1292R_2_CH2_16BIT")){
					return DriverChannelNames.EXG2_CH2_16BIT_BOARD116;
				}
			}
			// no channel for this board: the null or empty result of the lookups above is returned
			return mappedSensorName;
		}
		else if(dbSensorName.equals(ExgExtraChannels.DB_NAME_24BIT)){
			return DriverChannelNames.EXG_EXTRA_24BIT;
		}
		else if(dbSensorName.equals(ExgExtraChannels.DB_NAME_16BIT)){
			return DriverChannelNames.EXG_EXTRA_16BIT;
		}
		else if(dbSensorName.equals("ADS1292R_1_STATUS")){
			return DriverChannelNames.EXG1_STATUS;
		}
		else if(dbSensorName.equals("ADS1292R_2_STATUS")){
			return DriverChannelNames.EXG2_STATUS;
		}
		else if(dbSensorName.equals("ECGToHR")){
			// The Consensys check picks the HeartRateChannels name. Every other case gets the
			// driver name.
			if(AppTypeChecks.isConsensysChannel(consensysVersion)) {
				return HeartRateChannels.ECG_TO_HR;
			}
			return DriverChannelNames.ECG_TO_HR;
		}
		else if(dbSensorName.equals("PPGToHR")){
			return DriverChannelNames.PPG_TO_HR;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_W")){
			return DriverChannelNames.QUAT_6DOF_W;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_X")){
			return DriverChannelNames.QUAT_6DOF_X;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_Y")){
			return DriverChannelNames.QUAT_6DOF_Y;
		}
		else if(dbSensorName.equals("QUAT_MADGE_6DOF_Z")){
			return DriverChannelNames.QUAT_6DOF_Z;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_W")){
			return DriverChannelNames.QUAT_9DOF_W;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_X")){
			return DriverChannelNames.QUAT_9DOF_X;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_Y")){
			return DriverChannelNames.QUAT_9DOF_Y;
		}
		else if(dbSensorName.equals("QUAT_MADGE_9DOF_Z")){
			return DriverChannelNames.QUAT_9DOF_Z;
		}
		else if(dbSensorName.equals("EULER_6DOF_YAW")){
			return DriverChannelNames.EULER_6DOF_YAW;
		}
		else if(dbSensorName.equals("EULER_6DOF_PITCH")){
			return DriverChannelNames.EULER_6DOF_PITCH;
		}
		else if(dbSensorName.equals("EULER_6DOF_ROLL")){
			return DriverChannelNames.EULER_6DOF_ROLL;
		}
		else if(dbSensorName.equals("EULER_9DOF_YAW")){
			return DriverChannelNames.EULER_9DOF_YAW;
		}
		else if(dbSensorName.equals("EULER_9DOF_PITCH")){
			return DriverChannelNames.EULER_9DOF_PITCH;
		}
		else if(dbSensorName.equals("EULER_9DOF_ROLL")){
			return DriverChannelNames.EULER_9DOF_ROLL;
		}
		else if(dbSensorName.equals("Real_Time_Clock")){
			return "RealTime";
		}
		else if(dbSensorName.equals("TimeStamp")){
			return "Timestamp";
		}
		else if(dbSensorName.equals("RealTimeSync")){
			return "Realtime_Sync";
		}
		else if(dbSensorName.equals("TimeStampSync")){
			return "Timestamp_Sync";
		}
		else if(dbSensorName.equals("Event")){
			return "Event_Marker";
		}
	
		else if(dbSensorName.equals("ECGToHR_LA_RA") && AppTypeChecks.isConsensysChannel(consensysVersion)){
			return "ECGtoHR_SW";
		}
		else if(dbSensorName.equals("Total_Devices")){
			return "Devices_Total";
		}
		else if(dbSensorName.equals("Recent_Devices")){
			return "Devices_In_Aggregator";
		}
		else if(dbSensorName.equals("Percentage_Positive")){
			return "Percentage_Positive";
		}
		else if(dbSensorName.equals("Percentage_Negative")){
			return "Percentage_Negative";
		}
		else if(dbSensorName.equals("Percentage_Sum_Response")){
			return "Any_Response";
		}
		else if(dbSensorName.equals("Percentage_High_Response")){
			return "High_Response";
		}
		else if(dbSensorName.equals("Percentage_Some_Response")){
			return "Medium_Response";
		}
		else if(dbSensorName.equals("Percentage_No_Response")){
			return "No_Response";
		}
		else if(dbSensorName.equals("Percentage_Invalid_Response")){
			return "Invalid_Response";
		}
		
		
		// Unknown names pass through as they are, so mapSensorNames keeps them.
		return dbSensorName;
}
	
	private static ArrayList toArrayList(String[] array) {
		ArrayList arrayList = new ArrayList();
        for( int i =0; i<array.length; i++) {
        	arrayList.add(array[i]);

        }
        return arrayList;
    }

	/**
	 * @param progressCallback the progressCallback to set
	 */
	public final void setProgressCallback(DatabaseCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	public final void ensureShimmerTypeColumn() {
		// The column is added only when it is missing, so repeated calls leave the table
		// unchanged.
		if(!hasConfigColumn("Shimmer_Type")) {
			addColumn("Shimmers", "Shimmer_Type"," INTEGER ");
		}
		
	}

	/**
	 * Incremented once per queued query, so instructions are numbered 1, 2, 3 and so on in submit
	 * order.
	 */
	private int queueInstructionCount=0;



	/**
	 * Returns the Id of the first row SQLite yields with the column value in the inclusive range,
	 * or -1 when no row matches. The bounds are written as Java double text, so 2.0 becomes "2.0".
	 */
	private int selectIdBetween(String macAdr, String columnName, double leftBound, double rightBound, ConnectionType connectionType, CalibrationType calibType) throws SQLiteException {

		String calTable = getCalibratedTableName(macAdr, calibType, connectionType);

		String sql="SELECT Id FROM "+calTable+" WHERE "+columnName+" BETWEEN "+leftBound+" AND "+rightBound;

		List<Integer> results = new ArrayList<Integer>();
		try {
			queryStatement.prepare(sql);
			queryStatement.start();

			while (queryStatement.step()) {
				results.add(queryStatement.columnInt(0));
			}
		}
		catch(SQLiteException ex) {
			// The error is logged and rethrown. The finally block still closes the statement.
			ex.printStackTrace();
			throw(ex);
		}
		finally {
			queryStatement.close();
		}
		if(results.size()>0) {
			return results.get(0);
		}
		return -1;
	}
	
	public final int queueIndexWhereGreater(String selectTable, String selectColumn, double minValue, double maxValue, ConnectionType connectionType, CalibrationType calibType) {
		String queueDescription = "queueGetIndexWhereColumnValueIsGreater from " + selectTable;
		// The count is raised before the instruction is built, so the log line and the instruction
		// carry the same number.
		queueInstructionCount++;

		logger.logInfo("Inserting queue instruction number " + queueInstructionCount + ", " + queueDescription);
		IndexQueryInstruction instruction = new IndexQueryInstruction(this, queueDescription, queueInstructionCount, selectTable, selectColumn, minValue, maxValue, connectionType, calibType);

		// The queued result is cast to Integer, so the instruction must produce an Integer.
		return (Integer) instructionQueue.submit(instruction).getResult();
	}




	public static String getSourceName(ConnectionType connectionType) {
		return getChannelDetails(connectionType).getChannelName();
	}

	public static ChannelDetails getChannelDetails(ConnectionType connectionType) {
		ChannelDetails sourceDetails;
		// Only PC_BT uses the system timestamp. Every other type, including null, gets the
		// calculated real-time channel.
		if(connectionType == ConnectionType.PC_BT){
			sourceDetails = TimestampChannels.CHANNEL_DETAILS_SYSTEM_TIMESTAMP;

		}
		else{
			sourceDetails = TimestampChannels.CHANNEL_DETAILS_REALTIME_CALCULATED;
		}
		return sourceDetails;
	}

	public final void clearEventRange(String macAdr, int firstByteArrayVal, int secondByteArrayVal, ConnectionType connectionType) {
		String calTable= "";
		// Only SD selects the SD table. Every other type clears events in the BT table.
		if(connectionType==ConnectionType.SD) {
			calTable="Calibrated_SD_"+macAdr;
		}else{
			calTable="Calibrated_BT_"+macAdr;
		}
		// BETWEEN includes both ends. When the first Id is greater than the second, no row is
		// updated.
		executeSql("UPDATE  "+quoteIdentifier(calTable)+" set Event = null where Id between "+Integer.toString(firstByteArrayVal)+" and "+Integer.toString(secondByteArrayVal));

	}

	@Override
	final void initialise() {
	}
	
	@Override
	final void release() {
	}
	
	private LinkedHashMap readCalibratedPairs(String startDate,String endDate,String macAdr,boolean isEnhancedRadio,ConnectionType connectionType) throws SQLiteException {
		// Rows come back keyed by timestamp in result order. A repeated timestamp keeps its first
		// position but takes the value of the later row.
		LinkedHashMap xyPairs=new LinkedHashMap();

		String timeStampTs, table;
		String gsr="F5437a_Int_A1_GSR";
		// PC_BT reads the BT table by System_Timestamp. Every other type reads the SD table, by
		// RealTimeSync on an enhanced radio and by Real_Time_Clock otherwise.
		if(connectionType == ConnectionType.PC_BT) {
			table= "Calibrated_BT_"+macAdr;
			timeStampTs= "System_Timestamp";
			
		} else {
			table= "Calibrated_SD_"+macAdr;
			if(isEnhancedRadio) {
				timeStampTs= "RealTimeSync";
			}
			else {
				timeStampTs= "Real_Time_Clock";
			}
		}
		
		// Tables that have GSR_Conductance read that column. All others fall back to the F5437a
		// GSR column.
		if(containsColumn("GSR_Conductance",table)) {
			gsr="GSR_Conductance";
		}
		
	    // The dates are compared as quoted text literals against the chosen timestamp column.
	    String sql = "SELECT "+timeStampTs+" , "+
	            gsr+" FROM "+quoteIdentifier(table)+" "+
	            "WHERE "+timeStampTs+" BETWEEN "+quoteLiteral(startDate)+" AND "+quoteLiteral(endDate);
	    
		try
		{
			queryStatement.prepare(sql);
		    queryStatement.start();

		    while (queryStatement.step())
		    {
		    	xyPairs.put(queryStatement.columnValue(0),queryStatement.columnValue(1));
		    }
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			queryStatement.close();
			throw(e);
		} 
		finally
		{
			queryStatement.close();
		}
		
		return xyPairs;
	}	

	private static String quoteLiteral(String value) {
		// Single quotes are doubled, so it's becomes 'it''s'. A null value becomes the text
		// 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static String quoteIdentifier(String name) {
		// Double quotes are doubled, so a"b becomes "a""b". The result is always a quoted
		// identifier, even for plain names.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
}
