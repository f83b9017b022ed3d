/*
 * Stores and reads analytics studies in an SQLite file: studies, segments, demographics with their
 * values, one row per device recording in Table_Study_Data, the link tables between them, and
 * optional z-score tables. Queries are built as SQL strings with quoted text escaped. They either
 * run through executeSql or step through SELECT * rows, reading columns by position, so every
 * index used when reading must follow the column order set in createTables. Read paths build
 * objects from the bottom up: loadRespondent reads one recording and then its demographic values
 * and segment memberships, and buildStudy groups those respondents by log file, connection type
 * and session into Trial and Session2 objects. Save paths compare the caller's objects with stored
 * rows: items with a null ID are inserted, stored rows missing from the list are deleted, and the
 * rest are updated.
 */
package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.session.ConnectionType;
import com.elvazo.analytics.DataSourceDetails;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.DemographicValue;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.database.analyticsmodule.Segment;
import com.elvazo.database.analyticsmodule.Study;
import com.elvazo.driverUtilitiesClosed.GraphicalUserInterface;

import lombok.SneakyThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class StudyDatabaseHandler extends AbstractDatabaseHandler {

	/**
	 * Constructor with database name and database directory
	 * @param databaseName
	 * @param databaseDir
	 */
	public StudyDatabaseHandler(String databaseName, String databaseDir) {
		super(databaseName, databaseDir);
		// The same AppConfig.videoConverterVersion value is the third argument createTables gives
		// writeDatabaseInfo; open() passes this field to isVersionCurrent.
		dbVersion  = AppConfig.videoConverterVersion;
	}
	
	@Override
	@SneakyThrows
	public final void open() {
		db.open(dbFile);
		db.exec("PRAGMA foreign_keys = ON");
		// Runs before the version check, so a new file gets its tables, including the
		// Database_Info row that createTables writes, before isVersionCurrent is consulted.
		ensureSchema();
		// rebuild the database if the stored version does not match
		if(!isVersionCurrent(dbVersion) && tableExists("Database_Info")){
			// prepareRebuild runs before createDatabase. createDatabase asks the user first and
			// deletes and recreates the file only on confirmation, so a declined rebuild leaves
			// the existing tables in use.
			prepareRebuild();
			createDatabase();
		}
	}
	
	@SneakyThrows
	private long insertStudy(String StudyName, String StudyDescription){
		// The description is quoted by the same single-quote doubling as escapeSql. It must be
		// non-null, because replace is called on it directly, whereas escapeSql passes null
		// through.
		String finalStudyDescription = StudyDescription.replace("'","''");
		
		// Table_Study has no unique constraint besides its key, so OR IGNORE never skips a row
		// here and the same name can be stored more than once; studyExists is the separate check
		// by name.
		String insertQuery = "INSERT OR IGNORE INTO Table_Study"
				+ "(StudyName, StudyDescription) "
				+ "VALUES ('" + escapeSql(StudyName) + "', '" + finalStudyDescription + "')";
		
		// The value returned by executeInsert is handed back as the new StudyID; saveStudies uses
		// it as the study key for the recordings it inserts right after.
		long StudyID = db.executeInsert(insertQuery);

		return StudyID;
	}
	
	/**
	 * Check if a Study exists with a particular study name
	 * @param StudyName
	 * @return if a study exists with the supplied name
	 */
	@SneakyThrows
	public final boolean studyExists(String StudyName){
		// Any row with exactly this name counts. The loop returns on the first row it reads, and
		// finally still calls dispose before the method returns.
		String selectQuery = "SELECT * FROM Table_Study WHERE " + " StudyName='" + escapeSql(StudyName) + "'";
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				return true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return false;
	}
	
	@SneakyThrows
	private void updateStudy(long StudyID, String StudyName, String StudyDescription){
		String finalStudyDescription = StudyDescription.replace("'","''");
		
		String updateStudyQuery = "UPDATE Table_Study "
				+ "SET StudyName ='"+escapeSql(StudyName)+"', "
				+ "StudyDescription='"+finalStudyDescription+"'"
				+ " WHERE StudyID = "+StudyID;
		// The row is chosen by StudyID alone, and both name and description are written, so a
		// caller must pass the current value of the field it does not mean to change.
		executeSql(updateStudyQuery);
	}
	
	/**
	 * Retrieve the StudyID for a study
	 * @param StudyName
	 * @return StudyID
	 */
	@SneakyThrows
	public final long getStudyId(String StudyName){
		String selectQuery = "SELECT * FROM Table_Study WHERE " + "StudyName = '" + escapeSql(StudyName) + "'";
		long StudyID=0;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			// With duplicate names the loop keeps going, so the ID from the last row read wins.
			// Zero rows throws instead of returning the starting value 0.
			while (db.step()) {
				StudyID=db.columnLong(0);
				found=true;
			}
			if(!found){
				throw new Exception("Study does not exist within the Analytics Database");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return StudyID;
	}
	
	/**
	 * Get studyIds in the analytics DB
	 * @return StudyIds
	 */
	@SneakyThrows
	public final ArrayList<Long> getStudyIds(){
		String selectQuery = "SELECT * FROM Table_Study";
		ArrayList<Long> StudyIDs=new ArrayList<Long>();
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 0 of Table_Study is StudyID. IDs come back in the order SQLite returns
				// the rows, since there is no ORDER BY.
				StudyIDs.add(db.columnLong(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return StudyIDs;
	}
	
	@SneakyThrows
	private void linkStudySegment(long StudyID, long SegmentID){
		// The unique (SegmentID,StudyID) constraint makes OR IGNORE skip a pair that is already
		// linked, so repeated calls still leave one row.
		String insertQuery = "INSERT OR IGNORE INTO Table_Study_Segments"
				+ "(StudyID, SegmentID) "
				+ "VALUES" + " (" + StudyID + ", " + SegmentID + ")";
		executeSql(insertQuery);
	}
	
	@SneakyThrows
	private long insertDemographic(String DemographicName, String DemographicDescription){
		String finalDemographicName = DemographicDescription.replace("'","''");
		
		// Table_Demographic has no unique constraint on name, so each call adds a row;
		// populateSampleData finds the row afterwards by name and description with
		// getDemographicId.
		String insertQuery = "INSERT OR IGNORE INTO Table_Demographic"
				+ "(DemographicName, DemographicDescription) "
				+ "VALUES ('" + escapeSql(DemographicName) + "', '" + finalDemographicName + "')";
		
		long DemographicID = db.executeInsert(insertQuery);

		return DemographicID;
	}
	
	@SneakyThrows
	private long insertDemographicValue(String DemographicValueName, String DemographicValueDescription){
		String finalDemographicValueDescription = DemographicValueDescription.replace("'","''");
		
		// Values are keyed only by their ID, so a repeated name adds another row, and
		// getDemographicValueId then returns whichever matching row it reads last.
		String insertQuery = "INSERT OR IGNORE INTO Table_Demographic_Values"
				+ "(DemographicValueName, DemographicValueDescription) "
				+ "VALUES ('" + escapeSql(DemographicValueName)+ "','" + finalDemographicValueDescription + "')";
		
		long DemographicValueID = db.executeInsert(insertQuery);
		return DemographicValueID;
	}

	@SneakyThrows
	private void linkDemographicValue(final long DemographicID, final long DemographicValueID){
		// The unique (DemographicID,DemographicValueID) pair turns a repeat link into a no-op.
		// updateDemographic deletes all groupings first and then relinks through this method.
		String linkDemographicQuery="INSERT OR IGNORE INTO Table_Demographic_Groupings"
				+ "(DemographicID, DemographicValueID) "
				+ "VALUES ("+DemographicID+", "+DemographicValueID+")";
		executeSql(linkDemographicQuery);
	}
	
	@SneakyThrows
	private void linkSegmentDemographicGroup(final long SegmentID, final long DemographicID, final long DemographicValueID){
		// The value ID is written inside quotes. The column's INTEGER affinity in SQLite converts
		// text such as '7' to the integer 7 when storing it, so lookups by number still match.
		String SqlRequeststement="INSERT OR IGNORE INTO Table_Segment_Demographic_Groups"
				+ "(SegmentID,DemographicID, DemographicValueID) "
				+ "VALUES ("+SegmentID+","+DemographicID+", '"+DemographicValueID+"')";
		executeSql(SqlRequeststement);
	}
	
	@SneakyThrows
	private long insertStudyData(long StudyID, String Database, int SessionID, String MacAddress, int Source, 
			double DataStartTime, double DataEndTime, double SamplingRate, String DeviceName, String RespondentId, String TrialName, long iterationPacketReception){
		// OR IGNORE matters here: because of unique
		// (StudyID,Database,SessionID,MacAddress,Source), a second insert of the same recording
		// for the same study is skipped without an error.
		String insertQuery = "INSERT OR IGNORE INTO Table_Study_Data"
				+ "(StudyID, Database, SessionID, MacAddress, Source, DataStartTime, DataEndTime, SamplingRate, DeviceName, RespondentId, TrialName,PacketReceptionRate) VALUES ("+
				StudyID + "," + 
				"'" + escapeSql(Database) + "'," + 
				SessionID + ", " + "'" + escapeSql(MacAddress) + "'" + ", " + 
				Source + "," + DataStartTime + "," + DataEndTime + "," + SamplingRate  + ",'" + escapeSql(DeviceName) + "','"+ escapeSql(RespondentId) + "','" + escapeSql(TrialName) + "',"+iterationPacketReception+")";
		
		// DataStartTime and DataEndTime are declared INTEGER, so SQLite's integer affinity stores
		// a whole-valued double such as 2.0 as 2, while a value like 1.5 stays REAL.
		// loadRespondent reads these columns back with columnInt and columnLong.
		long SingleDataSourceID = db.executeInsert(insertQuery);
		
		return SingleDataSourceID;
	}
	
	/**
	 * Change the RespondentID for a particular device recording
	 * @param Database the filename of the shimmerlogfile
	 * @param RespondentId the newRespondentId to be allocated
	 * @param MacAddress the mac address of the respondent
	 * @param SessionId the session ID of the respondent
	 */
	@SneakyThrows
	public final void updateRespondentId(String Database, String RespondentId, String MacAddress, int SessionId){
		// No StudyID is in the WHERE clause, so every study that contains this recording (same
		// session, MAC and log file) gets the new respondent ID.
		String updateStudyDataQuery = "UPDATE Table_Study_Data "
				+ "SET RespondentId ='"+escapeSql(RespondentId)+"' "
				+ "WHERE SessionID = "+SessionId+" AND MacAddress = '"+escapeSql(MacAddress)+"' AND Database = '"+escapeSql(Database)+"'";

		executeSql(updateStudyDataQuery);
	}
	
	/**
	 * Delete a study data entry
	 * @param Database the filename of the shimmerlogfile
	 * @param Source the datasource identifier
	 * @param SessionId the session id of the respondent
	 * @param MacAddress the mac address of the respondent
	 */
	@SneakyThrows
	public final void deleteStudyData(String Database, int Source, int SessionId, String MacAddress){
		// This delete also spans all studies. With foreign keys on, the cascade removes the
		// deleted rows' segment memberships and demographic values too.
		String updateTrialADataQuery = "DELETE FROM Table_Study_Data"
				+ " WHERE Database = '"+escapeSql(Database)+"' AND Source = "+Source+" AND SessionID = "+SessionId
				+ " AND MacAddress = '"+escapeSql(MacAddress)+"'";
		executeSql(updateTrialADataQuery);
	}
	
	/**
	 * Delete all Study data records for a particular log file
	 * @param Database the filename of the shimmerlogfile
	 */
	@SneakyThrows
	public final void deleteStudyDataByDatabase(String Database){
		// Removes every recording of this log file across all studies, with the same cascade into
		// Table_Segment_Respondent and Table_Respondent_Demographic_ID_and_Value.
		String deleteA1Query="DELETE FROM Table_Study_Data WHERE Database = '"+escapeSql(Database)+"'";
		executeSql(deleteA1Query);
	}
	
	/**
	 * Check if the StudyDatabase contains Study Data (respondents)
	 * @param database
	 * @return returns if study has Data associated or not
	 */
	@SneakyThrows
	public final boolean hasStudyData(String database){
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE "
				+ "Database = '" + escapeSql(database) + "'";
		try {
			db.prepare(selectQuery);
			db.execute();
			// True as soon as one row exists for the file in any study; no study filter is
			// applied.
			while (db.step()) {
				return true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return false;
	}
	
	@SneakyThrows
	private void deleteStudyDataById(long singleDataSourceID){
		// Deletes one recording by its primary key; saveStudies calls this for recordings that are
		// missing from the edited study.
		String updateTrialADataQuery = "DELETE FROM Table_Study_Data"
				+ " WHERE SingleDataSourceID = " + singleDataSourceID;
		executeSql(updateTrialADataQuery);
	}
	
	@SneakyThrows
	private void linkSegmentRespondent(long SegmentID, long SingleDataSourceID, long StudyID){
		// StudyID is stored with the pair so that getSegmentRespondentIds and
		// isRespondentInSegment can filter a segment's members per study. The three-column unique
		// constraint turns repeats into no-ops.
		String insertQuery = "INSERT OR IGNORE INTO Table_Segment_Respondent"
				+ "(SegmentID, SingleDataSourceID, StudyID) "
				+ "VALUES (" + SegmentID + "," + SingleDataSourceID + "," + StudyID + ")";
		
		executeSql(insertQuery);
	}
	
	/**
	 * Link a study with a pre-defined demographic group 
	 * @param DemographicID
	 * @param StudyID
	 */
	@SneakyThrows
	public final void linkStudyDemographic(long DemographicID, long StudyID){
		// Repeat links are skipped because of the unique (DemographicID,StudyID) constraint.
		// getDemographics reads these rows to decide which demographics a built Study lists.
		String insertQuery = "INSERT OR IGNORE INTO Table_Study_Demographics"
				+ "(DemographicID, StudyID) "
				+ "VALUES (" + DemographicID + "," + StudyID + ")";
		
		executeSql(insertQuery);
	}
	
	/**
	 * Link a respondent to a demographic value wrt a particular study
	 * @param SingleDataSourceID the SingleDataSourceID of the respondent
	 * @param DemographicID the demographic to be linked
	 * @param DemographicValueID the demographic value to be linked
	 * @param StudyID the study id
	 */
	@SneakyThrows
	public final void linkRespondentDemographic(Long SingleDataSourceID ,Long DemographicID ,Long DemographicValueID ,Long StudyID){
		// The boxed arguments are concatenated as text, so a null one is written as the SQL
		// keyword NULL. The unique constraint covers all four columns, so a recording can hold two
		// values of one demographic, but getDemographicValueMap keeps only one of them.
		String insertQuery = "INSERT OR IGNORE INTO Table_Respondent_Demographic_ID_and_Value"
				+ "(SingleDataSourceID, DemographicID, DemographicValueID, StudyID) "
				+ "VALUES (" + SingleDataSourceID + "," + DemographicID + "," + DemographicValueID + "," + StudyID + ")";
		
		executeSql(insertQuery);
	}
	
	/**
	 * Delete a demographic value link to a respondent wrt a particular study
	 * @param SingleDataSourceID the SingleDataSourceID of the respondent
	 * @param StudyID
	 */
	@SneakyThrows
	public final void deleteRespondentDemographic(long SingleDataSourceID, long StudyID){
		// Clears every demographic value the recording holds in this study; rows for the same
		// recording ID under other study IDs stay.
		String insertQuery = "DELETE FROM Table_Respondent_Demographic_ID_and_Value"
				+ " WHERE SingleDataSourceID = " + SingleDataSourceID + " AND StudyID = " + StudyID;
		
		executeSql(insertQuery);
	}
	
	@SneakyThrows
	private long getStudyDataId(long StudyID, String Database, int SessionID, String MacAddress, int Source){
		// The five filter columns are exactly the table's unique key, so at most one row can match
		// and the loop's last-row rule never has a choice to make.
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " +
				" StudyID= "+StudyID+" and"
				+ " Database='"+escapeSql(Database)+"'"
				+ "and SessionID="+SessionID+" and MacAddress='"+escapeSql(MacAddress)+"'"
				+ "and Source="+Source;
		long ID = 0;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				ID=db.columnLong(0);
				found=true;
			}
			// Zero rows throws, rather than returning the starting value 0.
			if(!found){
				throw new Exception("ID not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return ID;
	}
	
	@SneakyThrows
	private long getSegmentId(String SegmentName, String SegmentDescription){
		// Name and description must both match exactly. With duplicates, the last row read wins,
		// and no match throws.
		String selectQuery = "SELECT * FROM Table_Segment WHERE " +
				" SegmentName='"+escapeSql(SegmentName)+"'"+" and"
				+ " SegmentDescription='"+escapeSql(SegmentDescription)+"'";
		long ID = 0;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				ID=db.columnLong(0);
				found=true;
			}
			if(!found) {
				throw new Exception("ID not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return ID;
	}
	
	@SneakyThrows
	private long getDemographicId(String DemographicName, String DemographicDescription){
		String selectQuery = "SELECT * FROM Table_Demographic WHERE " +
				" DemographicName='"+escapeSql(DemographicName)+"'" + " and"
				+ " DemographicDescription='"+escapeSql(DemographicDescription)+"'";
		long ID = 0;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				ID=db.columnLong(0);
				found=true;
			}
			if(!found) {
				throw new Exception("ID not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return ID;
	}
	
	@SneakyThrows
	private long getDemographicValueId(String DemographicValueName){
		// Matches on name alone, so two values that share a name resolve to the last matching row
		// read, whichever demographic they belong to.
		String selectQuery = "SELECT * FROM Table_Demographic_Values WHERE " +
				" DemographicValueName='"+escapeSql(DemographicValueName)+"'";
		long ID = 0;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				ID=db.columnLong(0);
				found=true;
			}
			if(!found){
				throw new Exception("ID not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return ID;
	}
	
	@SneakyThrows
	private DemographicValue loadBasicDemographicValue(long DemographicValueID) {
		// Only name (column 1) and description (column 2) reach the constructor, so the returned
		// value is built without its stored ID. A missing row returns null.
		String selectQuery = "SELECT * FROM Table_Demographic_Values WHERE " +
				" DemographicValueID=" + DemographicValueID;
		DemographicValue demographicValue = null;
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				demographicValue = new DemographicValue(
						db.columnString(1),
						db.columnString(2));
			}
			return demographicValue;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
	}
	
	@SneakyThrows
	private DemographicValue loadDemographicValue(long DemographicValueID){
		// Unlike loadBasicDemographicValue, this passes the ID column too. Callers such as
		// loadDemographic call getName on the result, so a missing row surfaces there as a
		// NullPointerException.
		String selectQuery = "SELECT * FROM Table_Demographic_Values WHERE " +
				" DemographicValueID="+DemographicValueID;
		DemographicValue demographicValue = null; 
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				demographicValue= new DemographicValue(
						db.columnLong(0),
						db.columnString(1),
						db.columnString(2));
			}
			return demographicValue;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
	}
	
	@SneakyThrows
	private ArrayList<Long> getDemographicValueIds(long DemographicID){
		String selectQuery = "SELECT * FROM Table_Demographic_Groupings WHERE " +
				" DemographicID="+DemographicID;
		ArrayList<Long> ids =new ArrayList<Long>();
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 1 of Table_Demographic_Groupings is DemographicValueID. These are the
				// values allowed within the demographic, in the order SQLite returns them.
				ids.add(db.columnLong(1));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return ids;
	}
	
	@SneakyThrows
	private Demographic loadDemographic(long DemographicID){
		// The values are loaded before the demographic row is read. The map is keyed by value
		// name, so if two linked values share a name, only the one loaded last remains.
		HashMap<String, DemographicValue> demographicValues= new HashMap<String, DemographicValue>();
		ArrayList<Long> demographicValuesIds = getDemographicValueIds(DemographicID);
		for(Long id : demographicValuesIds){
			DemographicValue value=loadDemographicValue(id);
			demographicValues.put(value.getName(), value);
		}
		
		String selectQuery = "SELECT * FROM Table_Demographic WHERE " +
				" DemographicID="+DemographicID;
		Demographic demographic = null;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				// This constructor also receives column 0, the DemographicID, which
				// saveDemographic and updateDemographic need when they create links.
				demographic = new Demographic(
						db.columnLong(0),
						db.columnString(1),
						db.columnString(2),
						demographicValues
						);
				found=true;
			}
			if(!found){
				throw new Exception("Demographic not found : " + DemographicID);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return demographic;
	}	
	
	/**
	 * Get a Demographic with its values from the studyDB
	 * @param DemographicID
	 * @return Demographic object with its values
	 */
	@SneakyThrows
	public final Demographic getDemographic(long DemographicID){
		// Builds the same shape as loadDemographic, but it uses loadBasicDemographicValue and the
		// constructor without the ID column, so neither the demographic nor its values are given
		// their stored IDs.
		HashMap<String, DemographicValue> demographicValues= new HashMap<String, DemographicValue>();
		ArrayList<Long> demographicValuesIds = getDemographicValueIds(DemographicID);
		for(Long id : demographicValuesIds){
			DemographicValue value=loadBasicDemographicValue(id);
			demographicValues.put(value.getName(), value);
		}
		
		String selectQuery = "SELECT * FROM Table_Demographic WHERE " +
				" DemographicID="+DemographicID;
		
		Demographic demographic = null;
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean found=false;
			while (db.step()) {
				demographic = new Demographic(
						db.columnString(1),
						db.columnString(2),
						demographicValues
						);
				found=true;
			}
			if(!found){
				throw new Exception("Demographic not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return demographic;
	}
	
	@SneakyThrows
	private long insertDemographicValueRecord(DemographicValue demographicValue){
		// Adds a new value row on every call, since only the key is unique. saveDemographic treats
		// the value returned by executeInsert as the new row's ID.
		String demographicValueDescription = demographicValue.getDescription().replace("'", "''");
		String insertQuery = "INSERT OR IGNORE INTO Table_Demographic_Values"
				+ "(DemographicValueName, DemographicValueDescription) "
				+ "VALUES ('" + escapeSql(demographicValue.getName()) + "','" + demographicValueDescription + "')";
		
		long id = db.executeInsert(insertQuery);
		return id;
	}
	
	@SneakyThrows
	private void updateDemographicValue(DemographicValue demographicValue){
		String finalDemographicValueDescription = demographicValue.getDescription().replace("'","''");
		// The value's getId picks the row. saveDemographic and updateDemographic call this only
		// for values whose ID is non-null.
		String updateDemographicQuery = "UPDATE Table_Demographic_Values "
				+ "SET DemographicValueName ='"+ escapeSql(demographicValue.getName())+"', "
				+ "DemographicValueDescription='"+ finalDemographicValueDescription+"'"
				+ " WHERE DemographicValueID = " + demographicValue.getId();
		executeSql(updateDemographicQuery);
	}
	
	@SneakyThrows
	public final Demographic saveDemographic(Demographic demographic){
		String finalDemographicDescription = demographic.getDescription().replace("'","''");
		String insertQuery = "INSERT OR IGNORE INTO Table_Demographic"
				+ "(DemographicName, DemographicDescription) "
				+ "VALUES ('" + escapeSql(demographic.getName()) + "','" + finalDemographicDescription + "')";
		// A new Table_Demographic row is always inserted, even when the same name already exists,
		// and executeInsert's result is taken as its ID.
		long DemographicID = db.executeInsert(insertQuery);
	
		HashMap<String, DemographicValue> demographicValues=demographic.getValues();
		
		// Reading the row back confirms it exists, since loadDemographic throws otherwise, and
		// supplies the ID used for the links below. Its value map is empty at this point, because
		// nothing has been linked yet.
		Demographic added=loadDemographic(DemographicID);
		
		for(DemographicValue checkedDemographicValue:demographicValues.values()){
			// A null ID marks a value that has not been stored: it is inserted and then reloaded,
			// so the map entry is replaced by a copy that carries the new ID. When the map key
			// equals the value's name, the put replaces an existing entry, which is not a
			// structural change, so the iteration over values() continues.
			if(checkedDemographicValue.getId()==null){
				long DemID=insertDemographicValueRecord(checkedDemographicValue);
				DemographicValue updatedCheckedDemographicValue=loadDemographicValue(DemID);
				demographicValues.put(updatedCheckedDemographicValue.getName(), updatedCheckedDemographicValue);
			} else {
				// A value that already has an ID is updated in Table_Demographic_Values. Value
				// rows can be linked to several demographics, so the change shows wherever that
				// row is linked.
				updateDemographicValue(checkedDemographicValue);
			}
			// The link uses the entry now in the map, so a value inserted just above is linked by
			// its new ID rather than the null it arrived with.
			linkDemographicValue(added.getId(), demographicValues.get(checkedDemographicValue.getName()).getId());
		}
		
		// The returned object is read back from the database, so it carries stored IDs and only
		// the values linked to this demographic.
		Demographic demographicAddedToDBVersion=loadDemographic(DemographicID);
		
		return demographicAddedToDBVersion;
	}
	
	@SneakyThrows
	private DemographicValue findDemographicValue(String name, String Description){
		// Both name and description must match. With several identical rows, the last one read is
		// kept, and no match gives null.
		String selectQuery = "SELECT * FROM Table_Demographic_Values WHERE " +
				" DemographicValueName='"+escapeSql(name)+"'" + " AND " + " DemographicValueDescription='" + escapeSql(Description) + "'";
		DemographicValue demographicValue = null; 
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				demographicValue= new DemographicValue(
						db.columnLong(0),
						db.columnString(1),
						db.columnString(2));
			}
			return demographicValue;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
	}
	
	@SneakyThrows
	public final Demographic updateDemographic(Demographic updatedDemographic){
		String finalDemographicDescription = updatedDemographic.getDescription().replace("'","''");
		// updatedDemographic.getId must be non-null: it selects the row here and is unboxed below
		// for the grouping delete.
		String updateDemographicQuery = "UPDATE Table_Demographic "
				+ "SET DemographicName ='"+ escapeSql(updatedDemographic.getName()) + "', "
				+ "DemographicDescription='"+ finalDemographicDescription+"'"
				+ " WHERE DemographicID = " + updatedDemographic.getId();
		executeSql(updateDemographicQuery);
		
		HashMap<String, DemographicValue> checkedDemographicValues=updatedDemographic.getValues();
		
		// All groupings of the demographic are removed first and rebuilt from the map passed in. A
		// value left out of the map is unlinked, but its Table_Demographic_Values row stays, and
		// the cascade clears segment groups that referenced the grouping's value only through
		// other tables, not these.
		String deleteRemovedValuesQuery="DELETE FROM Table_Demographic_Groupings"
				+ " WHERE DemographicID = "+ updatedDemographic.getId().longValue();
		executeSql(deleteRemovedValuesQuery);
		
		for(DemographicValue checkedDemographicValue:checkedDemographicValues.values()){
			if(checkedDemographicValue.getId()==null){
				insertDemographicValueRecord(checkedDemographicValue);
				// The insert's returned ID is not kept here, so the new value is found again by
				// name and description. The copy that is found replaces the map entry, so the link
				// below has an ID.
				DemographicValue existingDemographicValue=findDemographicValue(checkedDemographicValue.getName(), checkedDemographicValue.getDescription());
				checkedDemographicValues.put(checkedDemographicValue.getName(), existingDemographicValue);
			} else {
				updateDemographicValue(checkedDemographicValue);
			}
			linkDemographicValue(updatedDemographic.getId(), checkedDemographicValues.get(checkedDemographicValue.getName()).getId());
		}
		// The result is reloaded with loadDemographic and reflects the stored groupings after
		// relinking.
		Demographic updatedDBVersion=loadDemographic(updatedDemographic.getId());
		return updatedDBVersion;
	}
	
	/**
	 * Delete a Analytics demographic from the DB
	 * @param DemographicID
	 */
	@SneakyThrows
	public final void deleteDemographic(long DemographicID){
		// With foreign keys on, the cascade also clears the demographic's groupings, segment
		// groups, study links and respondent values. The value rows themselves remain in
		// Table_Demographic_Values.
		String deleteDemographicQuery="DELETE FROM Table_Demographic WHERE DemographicID = "+ DemographicID;
		executeSql(deleteDemographicQuery);
	}
	
	/**
	 * Get segments pertaining to a particular study
	 * @param StudyID
	 * @return list of segments of interest
	 */
	public final ArrayList<Segment> getSegments(long StudyID){
		// Each ID goes through loadSegment, which runs further queries for every demographic
		// group, so the cost grows with the number of segments times the number of groups.
		ArrayList<Long> segmentIds=getSegmentIds(StudyID);
		ArrayList<Segment> segments=new ArrayList<Segment>();
		for(Long id: segmentIds){
			segments.add(loadSegment(id));
		}
		return segments;
	}
	
	@SneakyThrows
	private ArrayList<Long> getSegmentIds(long StudyID){
		String selectQuery = "SELECT * FROM Table_Study_Segments WHERE " +
				" StudyID="+StudyID;
		
		ArrayList<Long> segmentIDs=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 1 of Table_Study_Segments is SegmentID; column 0 is the StudyID being
				// filtered on.
				segmentIDs.add(db.columnLong(1));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return segmentIDs;
	}
	
	@SneakyThrows
	private Segment loadSegment(long SegmentID){
		// The groups map goes from DemographicID to the value IDs chosen for this segment. Each
		// demographic is loaded in full and paired with a name-keyed map of only those chosen
		// values; for example, rows (demographic 1, value 3) and (1, 4) give one Demographic
		// mapped to those two values.
		HashMap<Long,ArrayList<Long>> demographicGroups=getSegmentDemographicGroups(SegmentID);
		HashMap<Demographic,HashMap<String, DemographicValue>> demographicValues=new HashMap<Demographic,HashMap<String, DemographicValue>>();
		for(Long demographicId: demographicGroups.keySet()){
			Demographic demographic = loadDemographic(demographicId);
			HashMap<String, DemographicValue> demographicValue=new HashMap<String, DemographicValue>();
			for(Long demographicValueId:demographicGroups.get(demographicId)){
				DemographicValue value=loadDemographicValue(demographicValueId);
				demographicValue.put(value.getName(),value);
				// The put sits inside the inner loop and stores the same map object each time, so
				// the result equals a single put after the loop. Every list from
				// getSegmentDemographicGroups holds at least one ID, so every demographic gets an
				// entry.
				demographicValues.put(demographic,demographicValue);
			}
		}
		
		String selectQuery = "SELECT * FROM Table_Segment WHERE " +
				" SegmentID="+SegmentID;
		
		Segment segment = null;

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// A SegmentID with no row leaves segment null, and null is returned; the
				// demographic queries above have already run by then.
				segment=new Segment(
						SegmentID,
						db.columnString(1),
						db.columnString(2),
						demographicValues);					
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return segment;
	}

	@SneakyThrows
	private Segment saveSegment(Segment segment){
		String finalSegmentDescription = segment.getDescription().replace("'","''");
		String insertQuery = "INSERT OR IGNORE INTO Table_Segment"
				+ "(SegmentName, SegmentDescription) "
				+ "VALUES ('" + escapeSql(segment.getName()) + "', '" + finalSegmentDescription + "')";
		// The segment row is always new, since no unique constraint covers the name. Its groups
		// are linked with the IDs that the Demographic and DemographicValue objects already carry,
		// so those must be stored items with non-null IDs.
		long segmentId = db.executeInsert(insertQuery);
		// getDemographicValues must be non-null here, whereas updateSegment checks for null before
		// looping.
		for(Demographic demographic:segment.getDemographicValues().keySet()){
			HashMap<String, DemographicValue> demographicValueList=segment.getDemographicValues().get(demographic);
			for(DemographicValue demographicValue: demographicValueList.values()){
				linkSegmentDemographicGroup(segmentId, demographic.getId(), demographicValue.getId());
			}
		}
		
		// The segment is reloaded so the caller gets its stored ID; saveSegments uses that ID to
		// link it to a study.
		Segment addedSegment=loadSegment(segmentId);
		return addedSegment;
	}
	
	@SneakyThrows
	private Segment updateSegment(Segment updatedSegment){
		String finalSegmentDescription = updatedSegment.getDescription().replace("'","''");
		String updateSegmentQuery = "UPDATE Table_Segment "
				+ "SET SegmentName ='"+ escapeSql(updatedSegment.getName()) + "', "
				+ "SegmentDescription='"+ finalSegmentDescription+"'"
				+ " WHERE SegmentID = " + updatedSegment.getId();
		executeSql(updateSegmentQuery);
		
		// Groups are deleted and then relinked from the object, so a value dropped from the
		// segment disappears from Table_Segment_Demographic_Groups, and a null map leaves the
		// segment with no groups.
		String deleteGroupsQuery="DELETE FROM Table_Segment_Demographic_Groups"
				+ " WHERE SegmentID = "+ updatedSegment.getId().longValue();
		executeSql(deleteGroupsQuery);

		if(updatedSegment.getDemographicValues()!=null){
			for(Demographic demographic:updatedSegment.getDemographicValues().keySet()){
				HashMap<String, DemographicValue> demographicValueList=updatedSegment.getDemographicValues().get(demographic);
				for(DemographicValue demographicValue: demographicValueList.values()){
					linkSegmentDemographicGroup(updatedSegment.getId(), demographic.getId(), demographicValue.getId());
				}
			}
		}
		Segment addedSegment=loadSegment(updatedSegment.getId());
		return addedSegment;
	}
	
	@SneakyThrows
	private void deleteSegment(long SegmentID){
		String deleteSegmentQuery="DELETE FROM Table_Segment WHERE SegmentID = "+ SegmentID;
		executeSql(deleteSegmentQuery);
	}
	
	
	
	// ------------- Create Tables -------------------
	
	@SneakyThrows
	private void createTables() {
		// Database_Info is created first; its row is written only at the end of this method, after
		// every other table exists.
		createDatabaseInfoTable();
		String sql = "";
		
		// Studies
		sql = "CREATE TABLE IF NOT EXISTS Table_Study ("
				+ "StudyID  INTEGER   PRIMARY KEY  ,"
				+ "StudyName  TEXT  ,"
				+ "StudyDescription  TEXT  )";
		// Every statement uses IF NOT EXISTS, so createTables can run against a file that already
		// holds some of these tables without failing on them.
		executeSql(sql);
		
		// Demographic Segments
		sql = "CREATE TABLE IF NOT EXISTS Table_Segment (" 
				+ "SegmentID  INTEGER   PRIMARY KEY ,"
				+ "SegmentName  TEXT  ,"
				+ "SegmentDescription  TEXT  )";
		executeSql(sql);
		
		// study segments
		sql = "CREATE TABLE IF NOT EXISTS Table_Study_Segments ("
				+ "StudyID  INTEGER ,"
				+ "SegmentID  INTEGER , "
				+ "FOREIGN KEY  (SegmentID)  REFERENCES  Table_Segment (SegmentID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (StudyID)  REFERENCES  Table_Study (StudyID) ON DELETE CASCADE,"
				+ "unique  (SegmentID,StudyID))";
		// A pure link table: the unique pair keeps one row per link, and the cascades on both keys
		// drop the link with either parent.
		executeSql(sql);
		
		// Demographics
		sql = "CREATE TABLE IF NOT EXISTS Table_Demographic ("
				+ "DemographicID  INTEGER   PRIMARY KEY ,"
				+ "DemographicName  TEXT  ,"
				+ "DemographicDescription  TEXT  )";
		executeSql(sql);
		
		// Demographic Values
		sql = "CREATE TABLE IF NOT EXISTS Table_Demographic_Values ("
				+ "DemographicValueID  INTEGER   PRIMARY KEY  ,"
				+ "DemographicValueName  TEXT  ,"
				+ "DemographicValueDescription  TEXT )";
		executeSql(sql);
		
		// Demographic Groupings (what demographic values are allowed within a demographic)
		sql = "CREATE TABLE IF NOT EXISTS Table_Demographic_Groupings ("
				+ "DemographicID  INTEGER ,"
				+ "DemographicValueID  INTEGER , "
				+ "FOREIGN KEY  (DemographicID)  REFERENCES  Table_Demographic (DemographicID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (DemographicValueID)  REFERENCES  Table_Demographic_Values (DemographicValueID) ON DELETE CASCADE,"
				+ "unique  (DemographicID,DemographicValueID))";
		// Value rows are not owned by one demographic; this table links them, so one value row can
		// be allowed in several demographics.
		executeSql(sql);
		
		// Segment Demographic Groups (what demographic/value groups are contained in each segment)
		sql = "CREATE TABLE IF NOT EXISTS Table_Segment_Demographic_Groups ("
				+ "SegmentID  INTEGER ,"
				+ "DemographicID  INTEGER ,"
				+ "DemographicValueID  INTEGER , "
				+ "FOREIGN KEY  (SegmentID)  REFERENCES  Table_Segment (SegmentID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (DemographicID)  REFERENCES  Table_Demographic (DemographicID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (DemographicValueID)  REFERENCES  Table_Demographic_Values (DemographicValueID) ON DELETE CASCADE,"
				+ "unique  (SegmentID,DemographicID,DemographicValueID))";
		// Each row picks one allowed value of one demographic for a segment; loadSegment groups
		// these rows by DemographicID.
		executeSql(sql);
		
		// Table_Study_Data
		sql = "CREATE TABLE IF NOT EXISTS Table_Study_Data ("
				+ "SingleDataSourceID  INTEGER   PRIMARY KEY  ,"
				+ "StudyID  INTEGER  ,"
				+ "Database  TEXT  ,"
				+ "SessionID  INTEGER  ,"
				+ "MacAddress  TEXT  ,"
				+ "Source  INTEGER  ,"
				+ "DataStartTime  INTEGER  ,"
				+ "DataEndTime  INTEGER  ,"
				+ "DeviceName  TEXT  ,"
				+ "SamplingRate  REAL  ,"
				+ "RespondentId  TEXT  ,"
				+ "TrialName  TEXT  ,"
				+ "PacketReceptionRate  INTEGER  ,"
				+ "unique  (StudyID,Database,SessionID,MacAddress,Source) "
				+ "FOREIGN KEY  (StudyID)  REFERENCES  Table_Study (StudyID) ON DELETE CASCADE)";
		// Readers use column positions: 0 SingleDataSourceID, 1 StudyID, 2 Database, 3 SessionID,
		// 4 MacAddress, 5 Source, 6 DataStartTime, 7 DataEndTime, 8 DeviceName, 9 SamplingRate, 10
		// RespondentId, 11 TrialName, 12 PacketReceptionRate. Reordering these columns would shift
		// every columnX(index) call in loadRespondent, loadRespondentsByDatabase, getTrialName and
		// the other readers.
		executeSql(sql);
		
		// Segment Respondent (what respondent is apart of what segment)
		sql = "CREATE TABLE IF NOT EXISTS Table_Segment_Respondent ("
				+ "SegmentID  INTEGER ,"
				+ "SingleDataSourceID  INTEGER ,"
				+ "StudyID  INTEGER , "
				+ "FOREIGN KEY  (StudyID)  REFERENCES  Table_Study (StudyID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (SegmentID)  REFERENCES  Table_Segment (SegmentID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (SingleDataSourceID)  REFERENCES  Table_Study_Data (SingleDataSourceID) ON DELETE CASCADE,"
				+ "unique  (SegmentID,SingleDataSourceID,StudyID))";
		// Column 1, SingleDataSourceID, is the one getSegmentRespondentIds reads; the cascade on
		// it removes memberships when a recording is deleted.
		executeSql(sql);
		
		// Demographics used within a study
		sql = "CREATE TABLE IF NOT EXISTS Table_Study_Demographics ("
				+ "DemographicID  INTEGER ,"
				+ "StudyID  INTEGER , "
				+ "FOREIGN KEY  (DemographicID)  REFERENCES  Table_Demographic (DemographicID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (StudyID)  REFERENCES  Table_Study (StudyID) ON DELETE CASCADE,"
				+ "unique  (DemographicID,StudyID))";
		// Column 0 is DemographicID, which getStudyDemographicIds reads.
		executeSql(sql);
		
		// Table_Respondent_Demographic_ID_and_Value
		sql = "CREATE TABLE IF NOT EXISTS Table_Respondent_Demographic_ID_and_Value ("
				+ "SingleDataSourceID  INTEGER ,"
				+ "DemographicID  INTEGER ,"
				+ "DemographicValueID  INTEGER ,"
				+ "StudyID  INTEGER , "
				+ "FOREIGN KEY  (SingleDataSourceID)  REFERENCES  Table_Study_Data (SingleDataSourceID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (DemographicID)  REFERENCES  Table_Demographic (DemographicID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (DemographicValueID)  REFERENCES  Table_Demographic_Values (DemographicValueID) ON DELETE CASCADE, "
				+ "FOREIGN KEY  (StudyID)  REFERENCES  Table_Study (StudyID) ON DELETE CASCADE,"
				+ "unique  (SingleDataSourceID,DemographicID,DemographicValueID,StudyID))";
		// Column 1 (DemographicID) and column 2 (DemographicValueID) feed getDemographicValueMap.
		executeSql(sql);
		
		// The third version argument is the same AppConfig value the constructor stores in
		// dbVersion, so a file built here passes the version check in open().
		writeDatabaseInfo(AppConfig.getEditionId(), AppConfig.appVersion, AppConfig.videoConverterVersion, SettingsDefaults.getDefaultInfoValue(), SettingsDefaults.getDefaultInfoDetail());
	}
	
	/**
	 * Populate the Database with some sample data
	 * @param createDatabase
	 */
	public final void populateSampleData(boolean createDatabase) {
		
		// Builds a fixed demo data set and expects empty tables. The recording rows below use the
		// literal study IDs 1 and 2, which equal StudyID1 and StudyID2 only when Table_Study held
		// no rows before, since SQLite gives the first rows of an empty table the rowids 1 and 2.
		String demographicDescription = "Types of gender";
		
		String studyOneName="World Cup Study";
		String studyOneDescription="Emotional response of various groups of people watching the World Cup is measured through a number of viewing parties held across the globe.";
		
		String studyTwoName="NBA Study";
		String studyTwoDescription="Emotional response of various groups of people watching the final game of the NBA Finals is measured through a number of viewing parties held across the globe.";
		
		String trialOneName="Dublin Viewing Party";
		String trialTwoName="KL Viewing Party";
		String trialThreeName="New York Viewing Party";
		String trialFourName="Las Vegas Viewing Party";

		//adding two studies
		insertStudy(studyOneName, studyOneDescription);
		insertStudy(studyTwoName, studyTwoDescription);
		
		// create segments
		Segment maleYoung=new Segment("Young Females", "a group of young females");
		Segment femaleYoung=new Segment("Young Males", "a group of young males");
		Segment maleOld=new Segment("Old Females", "a group of old females");
		Segment femaleOld=new Segment("Old Males", "a group of old males");
		Segment maleFemaleAll=new Segment("Young Males & Females","a group of young males & females");
		
		// insert demographic segments
		saveSegment(maleYoung);
		// The segments are saved without demographic groups; they get their groups further down
		// through linkSegmentDemographicGroup.
		saveSegment(femaleYoung);
		saveSegment(maleOld);
		saveSegment(femaleOld);		
		saveSegment(maleFemaleAll);
		
		// IDs are looked up by name afterwards because the return values of the insert helpers are
		// ignored here. Each lookup throws if its row is missing.
		long StudyID1=getStudyId(studyOneName);
		long StudyID2=getStudyId(studyTwoName);
		
		// Each segment lookup passes the exact name and description strings used at construction,
		// since both must match.
		long SegmentIdMaleYoung=getSegmentId("Young Females", "a group of young females");
		long SegmentIdFemaleYoung=getSegmentId("Young Males", "a group of young males");
		long SegmentIdMaleOld=getSegmentId("Old Females", "a group of old females");
		long SegmentIdFemaleOld=getSegmentId("Old Males", "a group of old males");
		long SegmentIdMaleFemaleAll=getSegmentId("Young Males & Females","a group of young males & females");
		
		// add the demographics and their values
		insertDemographic("Gender", demographicDescription);
		insertDemographicValue("Male", "Male respondent");
		insertDemographicValue("Female", "Female respondent");
		
		// getDemographicValueId matches on name only, so these sample value names must be distinct
		// from one another.
		long DemographicValueIdMale=getDemographicValueId("Male");
		long DemographicValueIdFemale=getDemographicValueId("Female");
		
		long Demographic1Id=getDemographicId("Gender", demographicDescription);
		
		// Each demographic is given its two allowed values through Table_Demographic_Groupings.
		linkDemographicValue(Demographic1Id, DemographicValueIdMale);
		linkDemographicValue(Demographic1Id, DemographicValueIdFemale);
		
		insertDemographic("Age", "Young or Old");
		insertDemographicValue("<30yo", "respondent less than 30yo");
		insertDemographicValue(">29yo", "respondent more than 29yo");
		
		long DemographicValueIdYoung=getDemographicValueId("<30yo");
		long DemographicValueIdOld=getDemographicValueId(">29yo");
		
		long Demographic2Id=getDemographicId("Age","Young or Old");
		
		linkDemographicValue(Demographic2Id, DemographicValueIdYoung);
		linkDemographicValue(Demographic2Id, DemographicValueIdOld);
		
		// These rows define what each segment contains. The last segment combines one age value
		// with both gender values, giving three group rows for one segment.
		linkSegmentDemographicGroup(SegmentIdMaleYoung, Demographic1Id, DemographicValueIdFemale);
		linkSegmentDemographicGroup(SegmentIdFemaleYoung, Demographic1Id, DemographicValueIdMale);
		
		linkSegmentDemographicGroup(SegmentIdMaleFemaleAll, Demographic2Id, DemographicValueIdYoung);
		linkSegmentDemographicGroup(SegmentIdMaleFemaleAll, Demographic1Id, DemographicValueIdFemale);
		linkSegmentDemographicGroup(SegmentIdMaleFemaleAll, Demographic1Id, DemographicValueIdMale);
		
		String Database1="1435065448";
		String Database2="1435065449";
		String Database3="1435065450";
		String Database4="1435065451";
		// Every sample recording uses this packet reception value, along with start 1, end 2 and
		// sampling rate 51.2.
		long iterationPacketReception=100;
		
		String MacAddress1="aabbccdd01100";
		String MacAddress2="aabbccdd01101";
		String MacAddress3="aabbccdd01102";
		String MacAddress4="aabbccdd01103";
		String MacAddress5="aabbccdd01104";
		String MacAddress6="aabbccdd01105";
		String MacAddress7="aabbccdd01106";
		String MacAddress8="aabbccdd01107";
		
		String MacAddress11="aabbccdd01111";
		String MacAddress12="aabbccdd01112";
		String MacAddress13="aabbccdd01113";
		String MacAddress14="aabbccdd01114";
		
		// reduced sample data set
		if(createDatabase){
			// The reduced set of 11 recordings is used when createDatabase passes true; 4
			// recordings belong to the first study and 7 to the second.
			insertStudyData(1, Database1, 1, MacAddress1, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1100", "Avery" , trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 1, MacAddress2, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1101", "Blake", trialOneName, iterationPacketReception);
			insertStudyData(1, Database2, 1, MacAddress1, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1100", 
					"Indigo", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 1, MacAddress2, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1101", "Jordan", trialTwoName, iterationPacketReception);
			
			// study two data
			insertStudyData(2, Database3, 1, MacAddress11, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1111", 
					"Quinn", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress12, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1112", "Reese", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress13, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1113", "Sage", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress14, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1114", "Tatum", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress12, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1112", 
					"Bryn", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress13, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1113", 
					"Cael", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress14, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1114", 
					"Dale", trialFourName, iterationPacketReception);
			
			// Each lookup passes the same five values as its insert, and those values form the
			// table's unique key, so it finds the row just inserted.
			long SingleDataSourceID1=getStudyDataId(1, Database1, 1, MacAddress1, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID2=getStudyDataId(1, Database1, 1, MacAddress2, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID3=getStudyDataId(1, Database2, 1, MacAddress1, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID4=getStudyDataId(1, Database2, 1, MacAddress2, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID5=getStudyDataId(2, Database3, 1, MacAddress11, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID6=getStudyDataId(2, Database3, 1, MacAddress12, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID7=getStudyDataId(2, Database3, 1, MacAddress13, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID8=getStudyDataId(2, Database3, 1, MacAddress14, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID9=getStudyDataId(2, Database4, 2, MacAddress12, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID10=getStudyDataId(2, Database4, 2, MacAddress13, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID11=getStudyDataId(2, Database4, 2, MacAddress14, ConnectionType.PC_BT.getValue());
			
			// Segment memberships and demographic values live in separate tables and are set
			// independently here; nothing derives one from the other.
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID1, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID2, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID3, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID4, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID5, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID6, StudyID2);
			linkSegmentRespondent(SegmentIdMaleOld, SingleDataSourceID7, StudyID2);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID8, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleOld, SingleDataSourceID9, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID10, StudyID2);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID11, StudyID2);
			
			// respondent demographics
			linkRespondentDemographic(SingleDataSourceID1, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID2, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID3, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID4, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID5, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID6, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID7, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID8, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID9, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID10, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID11, Demographic2Id, DemographicValueIdYoung, StudyID2);
		}
		
		// full sample data set
		if(!createDatabase){
			// The full set of 30 recordings (16 for the first study, 14 for the second) adds
			// recordings with source ConnectionType.SD to each log file; main selects it by
			// passing false.
			insertStudyData(1, Database1, 1, MacAddress1, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1100", "Avery" , trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 1, MacAddress2, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1101", "Blake", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 2, MacAddress3, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1102", "Casey", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 2, MacAddress4, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1103", "Drew", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 2, MacAddress5, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1104", "Emery", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 3, MacAddress6, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1105", "Finley", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 3, MacAddress7, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1106", "Gray", trialOneName, iterationPacketReception);
			insertStudyData(1, Database1, 3, MacAddress8, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1107", "Harper", trialOneName, iterationPacketReception);
			insertStudyData(1, Database2, 1, MacAddress1, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1100", 
					"Indigo", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 1, MacAddress2, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1101", "Jordan", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 2, MacAddress3, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1102", "Kai", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 2, MacAddress4, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1103", "Lane", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 2, MacAddress5, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1104", "Morgan", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 3, MacAddress6, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1105", "Noel", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 3, MacAddress7, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1106", "Oakley", trialTwoName, iterationPacketReception);
			insertStudyData(1, Database2, 3, MacAddress8, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1107", "Parker", trialTwoName, iterationPacketReception);
			
			// study two data
			insertStudyData(2, Database3, 1, MacAddress11, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1111", 
					"Quinn", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress12, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1112", "Reese", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress13, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1113", "Sage", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 1, MacAddress14, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1114", "Tatum", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 2, MacAddress12, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1112", "White", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 2, MacAddress13, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1113", "Red", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database3, 2, MacAddress14, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1114", "Vale", trialThreeName, iterationPacketReception);
			insertStudyData(2, Database4, 1, MacAddress11, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1111", "Wren", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 1, MacAddress12, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1112", "Yael", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 1, MacAddress13, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1113", "Zion", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 1, MacAddress14, ConnectionType.SD.getValue(), 1, 2, 51.2, "Shimmer_1114", "Arden", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress12, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1112", 
					"Bryn", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress13, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1113", 
					"Cael", trialFourName, iterationPacketReception);
			insertStudyData(2, Database4, 2, MacAddress14, ConnectionType.PC_BT.getValue(), 1, 2, 51.2, "Shimmer_1114", 
					"Dale", trialFourName, iterationPacketReception);
			
			// These lookups follow the order of the inserts above, so SingleDataSourceID1 to 30
			// line up with the links that follow.
			long SingleDataSourceID1=getStudyDataId(1, Database1, 1, MacAddress1, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID2=getStudyDataId(1, Database1, 1, MacAddress2, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID3=getStudyDataId(1, Database1, 2, MacAddress3, ConnectionType.SD.getValue());
			long SingleDataSourceID4=getStudyDataId(1, Database1, 2, MacAddress4, ConnectionType.SD.getValue());
			long SingleDataSourceID5=getStudyDataId(1, Database1, 2, MacAddress5, ConnectionType.SD.getValue());
			long SingleDataSourceID6=getStudyDataId(1, Database1, 3, MacAddress6, ConnectionType.SD.getValue());
			long SingleDataSourceID7=getStudyDataId(1, Database1, 3, MacAddress7, ConnectionType.SD.getValue());
			long SingleDataSourceID8=getStudyDataId(1, Database1, 3, MacAddress8, ConnectionType.SD.getValue());

			long SingleDataSourceID9=getStudyDataId(1, Database2, 1, MacAddress1, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID10=getStudyDataId(1, Database2, 1, MacAddress2, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID11=getStudyDataId(1, Database2, 2, MacAddress3, ConnectionType.SD.getValue());
			long SingleDataSourceID12=getStudyDataId(1, Database2, 2, MacAddress4, ConnectionType.SD.getValue());
			long SingleDataSourceID13=getStudyDataId(1, Database2, 2, MacAddress5, ConnectionType.SD.getValue());
			long SingleDataSourceID14=getStudyDataId(1, Database2, 3, MacAddress6, ConnectionType.SD.getValue());
			long SingleDataSourceID15=getStudyDataId(1, Database2, 3, MacAddress7, ConnectionType.SD.getValue());
			long SingleDataSourceID16=getStudyDataId(1, Database2, 3, MacAddress8, ConnectionType.SD.getValue());
			
			long SingleDataSourceID17=getStudyDataId(2, Database3, 1, MacAddress11, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID18=getStudyDataId(2, Database3, 1, MacAddress12, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID19=getStudyDataId(2, Database3, 1, MacAddress13, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID20=getStudyDataId(2, Database3, 1, MacAddress14, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID21=getStudyDataId(2, Database3, 2, MacAddress12, ConnectionType.SD.getValue());
			long SingleDataSourceID22=getStudyDataId(2, Database3, 2, MacAddress13, ConnectionType.SD.getValue());
			long SingleDataSourceID23=getStudyDataId(2, Database3, 2, MacAddress14, ConnectionType.SD.getValue());
			
			long SingleDataSourceID24=getStudyDataId(2, Database4, 1, MacAddress11, ConnectionType.SD.getValue());
			long SingleDataSourceID25=getStudyDataId(2, Database4, 1, MacAddress12, ConnectionType.SD.getValue());
			long SingleDataSourceID26=getStudyDataId(2, Database4, 1, MacAddress13, ConnectionType.SD.getValue());
			long SingleDataSourceID27=getStudyDataId(2, Database4, 1, MacAddress14, ConnectionType.SD.getValue());
			long SingleDataSourceID28=getStudyDataId(2, Database4, 2, MacAddress12, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID29=getStudyDataId(2, Database4, 2, MacAddress13, ConnectionType.PC_BT.getValue());
			long SingleDataSourceID30=getStudyDataId(2, Database4, 2, MacAddress14, ConnectionType.PC_BT.getValue());
			
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID1, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID2, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID3, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID4, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID5, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID6, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID7, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID8, StudyID1);
			
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID9, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID10, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID11, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID12, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID13, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID14, StudyID1);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID15, StudyID1);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID16, StudyID1);
			
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID17, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID18, StudyID2);
			linkSegmentRespondent(SegmentIdMaleOld, SingleDataSourceID19, StudyID2);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID20, StudyID2);
			linkSegmentRespondent(SegmentIdMaleOld, SingleDataSourceID21, StudyID2);
			linkSegmentRespondent(SegmentIdMaleOld, SingleDataSourceID22, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleOld, SingleDataSourceID23, StudyID2);
			
			linkSegmentRespondent(SegmentIdFemaleOld, SingleDataSourceID24, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID25, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID26, StudyID2);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID27, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleOld, SingleDataSourceID28, StudyID2);
			linkSegmentRespondent(SegmentIdFemaleYoung, SingleDataSourceID29, StudyID2);
			linkSegmentRespondent(SegmentIdMaleYoung, SingleDataSourceID30, StudyID2);
			
			// respondent demographics
			linkRespondentDemographic(SingleDataSourceID1, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID2, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID3, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID4, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID5, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID6, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID7, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID8, Demographic1Id, DemographicValueIdFemale, StudyID1);
			
			linkRespondentDemographic(SingleDataSourceID9, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID10, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID11, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID12, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID13, Demographic1Id, DemographicValueIdMale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID14, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID15, Demographic1Id, DemographicValueIdFemale, StudyID1);
			linkRespondentDemographic(SingleDataSourceID16, Demographic1Id, DemographicValueIdMale, StudyID1);
			
			linkRespondentDemographic(SingleDataSourceID17, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID18, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID19, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID20, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID21, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID22, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID23, Demographic2Id, DemographicValueIdOld, StudyID2);
			
			linkRespondentDemographic(SingleDataSourceID24, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID25, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID26, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID27, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID28, Demographic2Id, DemographicValueIdOld, StudyID2);
			linkRespondentDemographic(SingleDataSourceID29, Demographic2Id, DemographicValueIdYoung, StudyID2);
			linkRespondentDemographic(SingleDataSourceID30, Demographic2Id, DemographicValueIdYoung, StudyID2);
		}
		
		// The study-segment and study-demographic links are written after the branch, so both data
		// sets get them. The fifth segment is not linked to either study, so it appears in neither
		// study's getSegments.
		linkStudySegment(StudyID1, SegmentIdMaleYoung);
		linkStudySegment(StudyID1, SegmentIdFemaleYoung);
		linkStudySegment(StudyID2, SegmentIdMaleYoung);
		linkStudySegment(StudyID2,SegmentIdFemaleYoung);
		
		linkStudySegment(StudyID2, SegmentIdMaleOld);
		linkStudySegment(StudyID2,SegmentIdFemaleOld);
				
		// demographics used within a study
		linkStudyDemographic(Demographic1Id, StudyID1);
		linkStudyDemographic(Demographic2Id, StudyID2);

	}
	
	/**
	 * Main Method, creating and populating the Demo database
	 * @param args
	 */
	@SneakyThrows
	public static void main(String[] args) {
		// Rebuilds the demo file from scratch: an existing file is deleted first, and if the
		// delete fails the method throws instead of opening it.
		String databaseName="study";
		String studyDBLocation = "src/test/resources/Database";
		File file=new File(studyDBLocation + "/" + databaseName + ".db");
		// mkdirs creates any missing directories on the path; its boolean result is not checked.
		file.getParentFile().mkdirs();
		boolean commitSuccess = true;
		if(file.exists()){
			commitSuccess = file.delete();
		}
		if(commitSuccess){
			StudyDatabaseHandler db_h;
			
			db_h = new StudyDatabaseHandler(databaseName, studyDBLocation);
			try {
				// open creates the tables on the new empty file through ensureSchema before any
				// sample data is written.
				db_h.open();
				boolean createDatabase=false;
				// false selects the full 30-recording sample set.
				db_h.populateSampleData(createDatabase);
				// The rest of main exercises the read paths against the sample data; only the two
				// studyExists results are printed.
				ArrayList<Long> StudyIDs=db_h.getDemographicValueIds(1);
				
				ArrayList<DemographicValue> values=new ArrayList<DemographicValue>();
				for(Long id : StudyIDs){
					DemographicValue value=db_h.loadDemographicValue(id);
					values.add(value);
				}
				
				ConnectionType sourceType=ConnectionType.PC_BT;

				String Database="1435065449";
				long StudyID=1;
				
				int iterationPacketReception=1;
				// iterationPacketReception is passed through as the SessionID filter, because
				// getStudyDataIdsBySource compares it with the SessionID column.
				ArrayList<RespondentDetails> respondents = db_h.getRespondentsBySource(StudyID, Database, sourceType, iterationPacketReception);
				ArrayList<RespondentDetails> validRespondents=new ArrayList<RespondentDetails>();
				for(RespondentDetails respondent:respondents){
					for(DemographicValue demographicValue:values){
						// A respondent is added once for each listed value for which
						// hasDemographicValue returns true, so the same respondent can appear more
						// than once.
						if(respondent.hasDemographicValue(demographicValue)){
							validRespondents.add(respondent);
						}
					}
				}
				
				RespondentDetails recording=db_h.loadRespondent((long)1);
				
				Study study1 = db_h.getStudy(StudyID);
				study1.getTrials();
				Segment segment=db_h.loadSegment(db_h.getSegmentId("Young Males & Females", "a group of young males & females"));
				
				
				System.out.println(db_h.studyExists(study1.getName()));
				// The second check adds a suffix to the name so that no sample study matches.
				System.out.println(db_h.studyExists(study1.getName()+"fail"));
				
				// get Respondents
				ArrayList<Long> recordingIds = db_h.getAllStudyDataIds();
				ArrayList<RespondentDetails> recordings=new ArrayList<RespondentDetails>();
				for(Long id:recordingIds){
					recordings.add(db_h.loadRespondent(id));
				}
				
				db_h.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		} else {
			throw(new Exception("DB Not Deleted, Check if DB is opened in a seperate application"));
		}
	}
	
	/**
	 * Get a Study Object, complete with all data sources within that study
	 * @param StudyID the ID of the study to be retrieved
	 * @return Study Object containing a trial for each database of the study
	 */
	public final Study getStudy(long StudyID) {
		// Loads every recording of the study, each with its demographics and segment memberships,
		// before buildStudy groups them.
		ArrayList<RespondentDetails> Respondents = getRespondents(StudyID);
		return buildStudy(Respondents, StudyID);
	}
	
	/**
	 * Get a Study Object, complete with the data sources of a segment within that study
	 * @param StudyID
	 * @param SegmentID
	 * @return Study Object containing a trial for each database of the segment
	 */
	public final Study getStudyForSegment(long StudyID, long SegmentID) {
		// Works like getStudy but is limited to the segment's members; buildStudy still fills in
		// the study-wide demographics and segments lists.
		ArrayList<RespondentDetails> Respondents = getRespondentsForSegment(StudyID, SegmentID);
		return buildStudy(Respondents, StudyID);
	}
	
	@SneakyThrows
	private Study buildStudy(ArrayList<RespondentDetails> Respondents, long StudyID){
		// getTimeframeSize is read once and passed both to each Trial and to Session2.updateRange.
		int timeframeSize = getTimeframeSize();
		//group respondents by database
		TreeMap<String,ArrayList<RespondentDetails>> timeframes=new TreeMap<String,ArrayList<RespondentDetails>>();
		// The TreeMap sorts database names as strings, so trials come out in lexical order; for
		// example, "10_a" comes before "9_b".
		for(RespondentDetails respondent : Respondents){
			String timeframe=respondent.database;
			if(!timeframes.containsKey(timeframe)){
				timeframes.put(timeframe, new ArrayList<RespondentDetails>());
			}
			timeframes.get(timeframe).add(respondent);
		}
		//split each database group by connection type
		TreeMap<String,TreeMap<ConnectionType,ArrayList<RespondentDetails>>> perTimeframeDataCollectionGroups = new TreeMap<String,TreeMap<ConnectionType,ArrayList<RespondentDetails>>>();
		// The second level groups each database's respondents by connection type. As a TreeMap
		// key, ConnectionType must be comparable, and the groups follow that ordering.
		for(String timeframe:timeframes.keySet()){
			TreeMap<ConnectionType,ArrayList<RespondentDetails>> sourceGroups=new TreeMap<ConnectionType,ArrayList<RespondentDetails>>();
			for(RespondentDetails respondent: timeframes.get(timeframe)){
				ConnectionType sourceType=respondent.connectionType;
				if(!sourceGroups.containsKey(sourceType)){
					sourceGroups.put(sourceType, new ArrayList<RespondentDetails>());
				}
				sourceGroups.get(sourceType).add(respondent);
			}
			perTimeframeDataCollectionGroups.put(timeframe, sourceGroups);
		}	
		//construct the Study object with a trial for each database
		Study completeStudy=loadStudy(StudyID);
		// loadStudy supplies only ID, name and description; trials, demographics and segments are
		// filled in below. A study ID with no row makes loadStudy return null, so this assignment
		// throws a NullPointerException.
		completeStudy.trials=new TreeMap<String,Trial>();
		// For each database, getTrialName runs one query and takes the trial name from the last
		// row it reads for this study and file.
		for(String timeframe:timeframes.keySet()){
			//get trial name 
			String TrialName = getTrialName(StudyID, timeframe);
			//create it
			Trial trial=new Trial(TrialName, timeframe, timeframeSize);
			//get start timestamp of trial
			String[] items = timeframe.split("_");
			// The start timestamp is the part of the database name before the first underscore,
			// parsed as a long. "500_b" gives 500, a name without an underscore is parsed whole,
			// and a non-numeric part throws NumberFormatException.
			trial.startTimestamp = Long.parseLong(items[0]);
			//group the study's respondents into sessions for each data source
			TreeMap<ConnectionType,TreeMap<Integer, Session2>> dataSources=new TreeMap<ConnectionType,TreeMap<Integer, Session2>>();
			for(ConnectionType connectionType:perTimeframeDataCollectionGroups.get(timeframe).keySet()){
				//create the map for session_IDs
				TreeMap<Integer, Session2> sessions=new TreeMap<Integer, Session2>();
				for(RespondentDetails respondent:perTimeframeDataCollectionGroups.get(timeframe).get(connectionType)){
					// Respondents of another study are skipped. dataSources gets an entry for a
					// connection type only once a respondent passes this check, and the put
					// repeats with the same sessions map.
					if(respondent.studyId==StudyID){
						int sessionID=respondent.sessionId;
						if(!sessions.containsKey(sessionID)){
							sessions.put(sessionID, new Session2(sessionID));
						}
						// Devices within a session are keyed by MAC address, so two recordings of
						// one session with the same MAC keep only the later one.
						sessions.get(sessionID).devices.put(respondent.macAddress, respondent);
						dataSources.put(connectionType, sessions);
					}
				}
				
				//update the range of each session
				for(Session2 session : dataSources.get(connectionType).values()){
					// updateRange runs for each session only after every respondent of this
					// connection type has been placed in its session.
					session.updateRange(timeframeSize);
				}
			}
			trial.mapsBySource=dataSources;
			trial.updateTotals();
			completeStudy.trials.put(timeframe , trial);
		}
		//put secondary Study details
		completeStudy.demographics = getDemographics(StudyID);
		// Both lists come from the study link tables, with one loadDemographic or loadSegment call
		// per linked ID.
		completeStudy.segments = getSegments(StudyID);
		return completeStudy;
	}

	@SneakyThrows
	private String getTrialName(long StudyID, String Database){
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " +
				" StudyID="+StudyID+" and Database='"+escapeSql(Database)+"'";
		
		String TrialName=null;

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 11 is TrialName. The loop keeps the last row, so if rows of one file
				// carry different trial names, the last one read is used; no rows gives null.
				TrialName = db.columnString(11);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return TrialName;
	}
	
	@SneakyThrows
	private Study loadStudy(long StudyID){
		String selectQuery = "SELECT * FROM Table_Study WHERE " +
				" StudyID="+StudyID;
		
		Study study = null;
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Columns 1 and 2 are name and description. The fourth argument is left null, and
				// buildStudy assigns trials afterwards. A missing study returns null.
				study=new Study(
						StudyID,
						db.columnString(1),
						db.columnString(2),
						null);					
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return study;
	}
	
	@SneakyThrows
	private ArrayList<Long> getAllStudyDataIds(){
		// Returns every recording in every study, with no filter; within this class, only main
		// calls it.
		String selectQuery = "SELECT * FROM Table_Study_Data";
		
		ArrayList<Long> rids=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				rids.add(db.columnLong(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return rids;
	}
	
	/**
	 * Retrieve all the respondents within a particular study
	 * @param StudyID the ID of the study
	 * @return list of respondents
	 */
	public final ArrayList<RespondentDetails> getRespondents(long StudyID){
		// Runs one loadRespondent per ID, and each one runs its own row query plus demographic and
		// segment-membership lookups.
		ArrayList<Long> respondentIds=getStudyDataIdsByStudy(StudyID);
		ArrayList<RespondentDetails> respondents=new ArrayList<RespondentDetails>();
		for(Long id: respondentIds){
			respondents.add(loadRespondent(id));
		}
		return respondents;
	}	
	
	/**
	 * Retrieve all the respondents of a particular study and segment
	 * @param StudyID the ID of the study
	 * @param SegmentID the ID of the segment
	 * @return list of respondents
	 */
	public final ArrayList<RespondentDetails> getRespondentsForSegment(long StudyID, long SegmentID){
		ArrayList<RespondentDetails> respondents=new ArrayList<RespondentDetails>();
		// Member IDs come from Table_Segment_Respondent for this study and segment, and each is
		// then loaded in full. loadRespondent throws for an ID with no Study_Data row.
		ArrayList<Long> respondenDataIds=getSegmentRespondentIds(StudyID, SegmentID);
		for(Long id: respondenDataIds){
			respondents.add(loadRespondent(id));
		}
		return respondents;
	}
	
	/**
	 * Retrieve the mac addresses of the respondents of a particular segment, grouped by database and session ID
	 * @param StudyID the ID of the study
	 * @param SegmentID the ID of the segment
	 * @return mac addresses grouped by database and session ID
	 */
	public final HashMap<String,HashMap<Integer,List<String>>> getRespondentsGroupedByDevice(long StudyID, long SegmentID){
		ArrayList<RespondentDetails> respondents = getRespondentsForSegment(StudyID, SegmentID);
		HashMap<String,HashMap<Integer,List<String>>> respondentGroups=new HashMap<String,HashMap<Integer,List<String>>>();
		for(RespondentDetails respondent : respondents){
			// The first pass gives every database an empty map. A repeated database just gets a
			// fresh empty map, and nothing is lost because none is filled yet. The second pass
			// adds MACs: recordings (fileA, session 1, mac1), (fileA, 1, mac2) and (fileB, 2,
			// mac1) give fileA → {1: [mac1, mac2]} and fileB → {2: [mac1]}.
			HashMap<Integer,List<String>> groups = new HashMap<Integer,List<String>>();
			respondentGroups.put(respondent.database, groups);
		}
		for(RespondentDetails respondent : respondents){
			if(!respondentGroups.get(respondent.database).containsKey(respondent.sessionId)){
				List<String> ids = new ArrayList<String>();
				ids.add(respondent.macAddress);
				respondentGroups.get(respondent.database).put(respondent.sessionId, ids);
			} else{
				respondentGroups.get(respondent.database).get(respondent.sessionId).add(respondent.macAddress);
			}
		}
		return respondentGroups;
	}
	
	/**
	 * Retrieve the respondents of a study which came from a particular data source within a specified log file
	 * @param StudyID the ID of the study
	 * @param Database the filename of the shimmerlogfile
	 * @param sourceType the datasource identifier
	 * @param iterationPacketReception the session ID of the respondent
	 * @return list of respondents that fall within the group of interest
	 */
	public final ArrayList<RespondentDetails> getRespondentsBySource(long StudyID, String Database, ConnectionType sourceType, int iterationPacketReception){
		// iterationPacketReception is used as the SessionID filter, not as a packet reception
		// value.
		ArrayList<Long> respondentIds = getStudyDataIdsBySource(StudyID, Database, sourceType, iterationPacketReception);
		ArrayList<RespondentDetails> respondents=new ArrayList<RespondentDetails>();
		for(Long id: respondentIds){
			respondents.add(loadRespondent(id));
		}
		return respondents;
	}
	
	@SneakyThrows
	public final ArrayList<Long> getStudyDataIdsBySource(long StudyID, String Database,ConnectionType sourceType,int iterationPacketReception){
		// All four filters must match: study, session, the source's getValue and the log file
		// name.
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " +
				" StudyID="+StudyID+" and SessionID="+iterationPacketReception+" and Source="+sourceType.getValue()+" and Database='"+escapeSql(Database)+"'";
		
		ArrayList<Long> singleDataSourceIds=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				singleDataSourceIds.add(db.columnLong(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return singleDataSourceIds;
	}
	
	@SneakyThrows
	private ArrayList<Long> getStudyDataIdsByStudy(long StudyID){
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " +
				" StudyID="+StudyID;
		
		ArrayList<Long> singleDataSourceIds=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				singleDataSourceIds.add(db.columnLong(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return singleDataSourceIds;
	}
	
	@SneakyThrows
	private ArrayList<Long> getSegmentRespondentIds(long StudyID, long SegmentID){
		String selectQuery = "SELECT * FROM Table_Segment_Respondent WHERE " +
				" StudyID="+StudyID+" and SegmentID="+SegmentID;
		
		ArrayList<Long> singleDataSourceIds=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 1 of Table_Segment_Respondent is SingleDataSourceID.
				singleDataSourceIds.add(db.columnLong(1));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return singleDataSourceIds;
	}
	
	@SneakyThrows
	private HashMap<Long,ArrayList<Long>> getSegmentDemographicGroups(long SegmentID){
		String selectQuery="SELECT * FROM Table_Segment_Demographic_Groups WHERE " +
				" SegmentID="+SegmentID;
		HashMap<Long,ArrayList<Long>> segments=new HashMap<Long,ArrayList<Long>>();
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 1 is DemographicID and column 2 is DemographicValueID. Rows are grouped
				// so that each key maps to a non-empty list; for example, rows (1,3), (2,5) and
				// (1,4) give {1: [3, 4], 2: [5]}.
				long DemographicID = db.columnLong(1);
				long DemographicValueID = db.columnLong(2);
				if(!segments.containsKey(DemographicID)){
					ArrayList<Long> values =new ArrayList<Long>();
					values.add(DemographicValueID);
					segments.put(DemographicID, values);
				} else{
					segments.get(DemographicID).add(DemographicValueID);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return segments;
	}
	
	@SneakyThrows
	private ArrayList<Long> getStudyDemographicIds(long StudyID){
		String selectQuery = "SELECT * FROM Table_Study_Demographics WHERE " +
				" StudyID="+StudyID;
		
		ArrayList<Long> StudyDemographicIds=new ArrayList<Long>();

		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 0 of Table_Study_Demographics is DemographicID.
				StudyDemographicIds.add(db.columnLong(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return StudyDemographicIds;
	}
	
	/**
	 * Returns a list of demographics and demographic values related to a particular study
	 * @param StudyID
	 * @return list of demographic groups of interest
	 */
	public final ArrayList<Demographic> getDemographics(long StudyID){
		ArrayList<Long> DemographicIds=getStudyDemographicIds(StudyID);
		ArrayList<Demographic> demographics=new ArrayList<Demographic>();
		for(Long id: DemographicIds){
			demographics.add(loadDemographic(id));
		}
		return demographics;
	}
	
	@SneakyThrows
	private RespondentDetails loadRespondent(long SingleDataSourceID){
		// Reads one recording by its key and maps the columns by position onto RespondentDetails,
		// following the column order from createTables.
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " +
				" SingleDataSourceID="+SingleDataSourceID;
		
		RespondentDetails respondent = null;

		try {
			db.prepare(selectQuery);
			db.execute();
			boolean exist=false;
			while (db.step()) {
				exist=true;
				String MacAddress = db.columnString(4);
				String RespondentId = db.columnString(10);
				String TrialName = db.columnString(11);
				double SamplingRate = db.columnDouble(9);
				long StudyID = db.columnLong(1);
				int SessionID = db.columnInt(3);
				String Database = db.columnString(2);
				String DeviceName = db.columnString(8);
				// SessionList holds two one-element lists, the start time and then the end time,
				// read from columns 6 and 7 as int. The same columns are read again as long below
				// for startTime and endTime.
				List<List<Integer>> SessionList = new ArrayList<List<Integer>>();
				List<Integer> SessionID1=new ArrayList<Integer>();
				List<Integer> SessionID2=new ArrayList<Integer>();
				SessionID1.add(db.columnInt(6));
				SessionID2.add(db.columnInt(7));
				SessionList.add(SessionID1);
				SessionList.add(SessionID2);
				// Source (column 5) is mapped back to PC_BT or SD by comparing it with getValue;
				// any other stored number leaves connectionType null.
				ConnectionType connectionType = null;
				if(db.columnInt(5)==ConnectionType.PC_BT.getValue()){
					connectionType = ConnectionType.PC_BT;
				} else if(db.columnInt(5)==ConnectionType.SD.getValue()){
					connectionType = ConnectionType.SD;
				}
				// The two null arguments are not read from this row; demographics and
				// segmentMemberships are assigned after the query instead.
				respondent = new RespondentDetails(
						SingleDataSourceID, 
						MacAddress, 
						SamplingRate, 
						SessionList,
						connectionType,
						StudyID,
						null,
						null,
						SessionID,
						Database,
						DeviceName,
						RespondentId,
						TrialName);
				
				respondent.startTime = db.columnLong(6);
				respondent.endTime = db.columnLong(7);
				respondent.packetReceptionRate = db.columnLong(12);
			}
			if(!exist){
				// Zero rows throws, so callers never receive null from this method.
				throw new Exception("Respondent not found");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		// These lookups use the study ID read from the row, and they run after finally has
		// disposed the row query, each issuing its own queries.
		respondent.demographics = getRespondentDemographics(SingleDataSourceID, respondent.studyId);
		respondent.segmentMemberships = getRespondentSegmentMembership(SingleDataSourceID, respondent.studyId);
		return respondent;
	}
	
	/**
	 * Retrieve the respondents of a particular segment which are also contained in a particular database
	 * @param Database the filename of the shimmerlogfile
	 * @param StudyID the ID of the study
	 * @param SegmentID the ID of the segment
	 * @return list of respondents in both the segment and the database
	 */
	public final ArrayList<RespondentDetails> getRespondentsForSegmentAndDatabase(String Database, long StudyID, long SegmentID){
		ArrayList<RespondentDetails> segmentRespondents = getRespondentsForSegment(StudyID, SegmentID);
		ArrayList<RespondentDetails> databaseRespondents = loadRespondentsByDatabase(Database, StudyID);
		ArrayList<RespondentDetails> matches = new ArrayList<RespondentDetails>();
		// loadRespondentsByDatabase signals "no rows" with null, which becomes an empty result
		// here.
		if(databaseRespondents == null){
			return matches;
		}
		for(RespondentDetails segmentRespondent : segmentRespondents){
			for(RespondentDetails databaseRespondent : databaseRespondents){
				// A match needs equal session ID, MAC and respondent ID. A segment respondent is
				// added once for each database respondent it matches.
				if(Objects.equals(segmentRespondent.sessionId, databaseRespondent.sessionId)
						&& segmentRespondent.macAddress.equals(databaseRespondent.macAddress)
						&& segmentRespondent.getRespondentId().equals(databaseRespondent.getRespondentId())){
					matches.add(segmentRespondent);
				}
			}
		}
		return matches;
	}
	
	@SneakyThrows
	private ArrayList<RespondentDetails> loadRespondentsByDatabase(String Database, long StudyID){
		// Unlike loadRespondent, this reads every row of one file and study in a single query, and
		// it returns null rather than an empty list when there are none.
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE "
				+ "Database = '" + escapeSql(Database) + "' and StudyID = " + StudyID;

		ArrayList<RespondentDetails> data = new ArrayList<RespondentDetails>();
		try {
			db.prepare(selectQuery);
			db.execute();
			boolean exist = false;
			while (db.step()) {
				exist = true;
				long SingleDataSourceID = db.columnLong(0);
				String MacAddress = db.columnString(4);
				String RespondentId = db.columnString(10);
				String TrialName = db.columnString(11);
				double SamplingRate = db.columnDouble(9);
				int SessionID = db.columnInt(3);
				String DeviceName = db.columnString(8);
				
				List<List<Integer>> SessionList = new ArrayList<List<Integer>>();
				List<Integer> SessionID1=new ArrayList<Integer>();
				List<Integer> SessionID2=new ArrayList<Integer>();
				SessionID1.add(db.columnInt(6));
				SessionID2.add(db.columnInt(7));
				SessionList.add(SessionID1);
				SessionList.add(SessionID2);
				
				ConnectionType connectionType = null;
				if(db.columnInt(5) ==ConnectionType.PC_BT.getValue()){
					connectionType = ConnectionType.PC_BT;
				} else if(db.columnInt(5)==ConnectionType.SD.getValue()){
					connectionType = ConnectionType.SD;
				}
				RespondentDetails respondent = new RespondentDetails(
						SingleDataSourceID, 
						MacAddress, 
						SamplingRate, 
						SessionList,
						connectionType,
						StudyID,
						null,
						null,
						SessionID,
						Database,
						DeviceName,
						RespondentId,
						TrialName);
				
				respondent.startTime = db.columnLong(6);
				respondent.endTime = db.columnLong(7);
				
				respondent.packetReceptionRate = db.columnLong(12);
				
				data.add(respondent);
			}
			if(!exist){
				return null;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}

		// Demographics and memberships are loaded after the row query has finished, with one set
		// of lookups per recording.
		for(RespondentDetails recordingDetails : data){
			recordingDetails.demographics=getRespondentDemographics(recordingDetails.getSingleDataSourceId(), recordingDetails.studyId);
			recordingDetails.segmentMemberships=getRespondentSegmentMembership(recordingDetails.getSingleDataSourceId(),recordingDetails.studyId);
		}
		
		return data;
	}
	
	/**
	 * Maps every segment of the study, loaded in full, to whether this recording is linked to it,
	 * so segments the recording is not in appear with false. Each call reloads all of the study's
	 * segments.
	 */
	private HashMap<Segment,Boolean> getRespondentSegmentMembership(long RespondentID, long StudyID){
		ArrayList<Long> segmentIds=getSegmentIds(StudyID);
		HashMap<Segment,Boolean> memberships=new HashMap<Segment,Boolean>();
		for(Long segId : segmentIds){
			memberships.put(loadSegment(segId), isRespondentInSegment(RespondentID,segId,StudyID));
		}	
		return memberships;
	}
	
	@SneakyThrows
	private boolean isRespondentInSegment(long DataSourceID, long SegmentID, long StudyID){
		String selectQuery = "SELECT * FROM Table_Segment_Respondent WHERE " +
				" SingleDataSourceID= "+DataSourceID+" and SegmentID="+SegmentID+" and StudyID="+StudyID;
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				return true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return false;
	}
	
	@SneakyThrows
	private HashMap<Long,Long> getDemographicValueMap(long DataSourceID, long StudyID){
		String selectQuery = "SELECT * FROM Table_Respondent_Demographic_ID_and_Value WHERE " +
				" SingleDataSourceID= "+DataSourceID+" AND StudyID = "+StudyID;
		HashMap<Long, Long> demographicValueMap=new HashMap<Long, Long>();
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Maps column 1 (DemographicID) to column 2 (DemographicValueID). If a recording
				// holds two values of one demographic, the one read last replaces the other.
				demographicValueMap.put(db.columnLong(1), db.columnLong(2));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return demographicValueMap;
	}
	
	/**
	 * Each demographic and its chosen value are loaded in full, which takes one query per ID plus
	 * the demographic's own value lookups.
	 */
	private HashMap<Demographic,DemographicValue> getRespondentDemographics(long SingleDataSourceID, long StudyID){
		HashMap<Long,Long> demographicValueMap =getDemographicValueMap(SingleDataSourceID,StudyID);
		HashMap<Demographic,DemographicValue> memberships=new HashMap<Demographic,DemographicValue>();
		for( Long demId: demographicValueMap.keySet() ){
			Demographic demographic=loadDemographic(demId);
			DemographicValue demographicValue=loadDemographicValue(demographicValueMap.get(demId));
			memberships.put(demographic, demographicValue);
		}
		return memberships;
	}
	
	/**
	 * Collect the data sources of all sessions of all trials within a study
	 * @param study
	 * @return list of data sources
	 */
	private static ArrayList<DataSourceDetails> collectRespondents(Study study){
		// Flattens study.trials, then each trial's per-source session maps, then each session's
		// devices; trials must be non-null. The cast gives the values of mapsBySource the
		// session-map type that buildStudy stores there.
		ArrayList<DataSourceDetails> respondents=new ArrayList<DataSourceDetails>();
		for(Trial trial : study.trials.values()){
			for(TreeMap<Integer, Session2> sessions : (Collection<TreeMap<Integer, Session2>>) trial.mapsBySource.values()){
				for(Session2 session : sessions.values()){
					for(DataSourceDetails details : session.devices.values()){
						respondents.add(details);
					}
				}
			}
		}
		return respondents;
	}

	/**
	 * Save the segments contained within the database of interest 
	 * @param segments
	 * @param StudyID
	 * @return the list of segments that have been saved
	 */
	public final ArrayList<Segment> saveSegments(ArrayList<Segment> segments, long StudyID){
		// Existing IDs are read before any insert, so segments created in this call are not among
		// them and cannot be deleted by the pass below.
		ArrayList<Long> existingSegmentIds=getSegmentIds(StudyID);
		ArrayList<Segment> filtered = new ArrayList<Segment>();
		
		for (Iterator<Segment> iterator = segments.iterator(); iterator.hasNext();) {
			Segment segment = iterator.next();
		    // Remove the current element from the iterator and the list.
		    if(segment.getId()==null){
		    	// New segments are saved, linked to the study and removed from the caller's list,
		    	// which this method changes; only segments with an ID remain for the delete and
		    	// update passes.
		    	Segment insertedSegment=saveSegment(segment);
		    	linkStudySegment(StudyID, insertedSegment.getId());
		    	filtered.add(insertedSegment);
		    	iterator.remove();
		    }
		}

		// A stored segment of this study whose ID is missing from the remaining list is deleted
		// outright, and the cascade also removes its links to any other study.
		for(Long id : existingSegmentIds){
			boolean inList = false;
			for(Segment segment : segments){
				if(segment.getId()!=null && id.longValue() == segment.getId().longValue()){
					inList = true;
				}
			}
			if(!inList){
				deleteSegment(id);
			}
		}
		
		// The remaining segments are rewritten with updateSegment. The result lists new segments
		// first and then the updated ones, each reloaded from the database.
		for(Segment segment:segments){
			filtered.add(updateSegment(segment));
		}
		
		return filtered;
	}
	
	/**
	 * Save all studies that are contained within this database
	 * @param studies
	 * @return list of studies that have been saved
	 */
	@SneakyThrows
	public final ArrayList<Study> saveStudies(ArrayList<Study> studies){
		// Study IDs are read before new studies are inserted, so studies created in this call are
		// not considered for deletion below.
		ArrayList<Long> existingStudyIds = getStudyIds();
		ArrayList<Study> filtered=new ArrayList<Study>();
		long databaseVersionId;
		
		for (Iterator<Study> iterator = studies.iterator(); iterator.hasNext();){
			Study currentStudy = iterator.next();
			if(currentStudy.getId()==null){
				// A study without an ID is inserted together with every recording found in its
				// trials, and the Study added to the result is rebuilt with getStudy.
				databaseVersionId=insertStudy(currentStudy.getName(), currentStudy.getDescription());
				ArrayList<DataSourceDetails> respondents=collectRespondents(currentStudy);
				for(DataSourceDetails respondent: respondents){
					insertRespondent(respondent, databaseVersionId);
				}
				filtered.add(getStudy(databaseVersionId));
				// The caller's list is changed: new studies are removed so that the loops below
				// see only stored ones.
				iterator.remove();
			}
		}
		
		for(Long id : existingStudyIds){
			boolean inList = false;
			for(Study study : studies){
				if(study.getId()!=null && id.longValue() == study.getId().longValue()){
					inList = true;
				}
			}
			if(!inList){
				long StudyID=id;
				// The study's segments are deleted first, as whole segments. Deleting the
				// Table_Study row then cascades to its recordings, segment links, memberships and
				// demographic links.
				ArrayList<Long> segmentIds=getSegmentIds(StudyID);
				for(Long segmentId: segmentIds){
					deleteSegment(segmentId);
				}
				
				String sql = "DELETE FROM Table_Study WHERE StudyID = " + id;
				executeSql(sql);
			}
		}
		
		for(Study study:studies){
			// The stored version is loaded before updateStudy, so the recordings can be compared
			// as they were before this save.
			Study existingStudy=getStudy(study.getId());
			updateStudy(study.getId(), study.getName(), study.getDescription());
			ArrayList<DataSourceDetails> beforeChangeRespondents=collectRespondents(existingStudy);
			ArrayList<DataSourceDetails> afterChangeRespondents=collectRespondents(study);
			ArrayList<DataSourceDetails> newRespondents=new ArrayList<DataSourceDetails>();
			for(DataSourceDetails afterChangeRespondent : afterChangeRespondents){
				boolean isNewRespondent=true;
				for(DataSourceDetails beforeChangeRespondent : beforeChangeRespondents){
					// Two recordings count as the same when respondent ID, MAC, file, session and
					// source value all match; SingleDataSourceID is not compared. So a recording
					// whose respondent ID was edited counts as removed and re-added rather than
					// updated.
					if(beforeChangeRespondent.getRespondentId().equals(afterChangeRespondent.getRespondentId())
							&& beforeChangeRespondent.macAddress.equals(afterChangeRespondent.macAddress)
							&& beforeChangeRespondent.database.equals(afterChangeRespondent.database)
							&& beforeChangeRespondent.sessionId.intValue()==afterChangeRespondent.sessionId.intValue()
							&& beforeChangeRespondent.connectionType.getValue()==afterChangeRespondent.connectionType.getValue()){
						isNewRespondent=false;
					}
				}
				if(isNewRespondent){
					newRespondents.add(afterChangeRespondent);
				}
			}
			for(DataSourceDetails newRespondent: newRespondents){
				// New recordings go through insertStudyData, whose OR IGNORE skips one that
				// already exists under the table's unique key.
				insertRespondent(newRespondent, study.getId());
			}
			
			// The lists are rebuilt from the same two objects, so they hold the same entries as
			// above. existingStudy was loaded before the inserts, so the new recordings are not
			// treated as removed.
			beforeChangeRespondents=collectRespondents(existingStudy);
			afterChangeRespondents=collectRespondents(study);
			ArrayList<DataSourceDetails> removedRespondents=new ArrayList<DataSourceDetails>();
			for(DataSourceDetails beforeChangeRespondent: beforeChangeRespondents){
				boolean isRemoved = true;
				for(DataSourceDetails afterChangeRespondent: afterChangeRespondents){
					if(beforeChangeRespondent.getRespondentId().equals(afterChangeRespondent.getRespondentId())
							&& beforeChangeRespondent.macAddress.equals(afterChangeRespondent.macAddress)
							&& beforeChangeRespondent.database.equals(afterChangeRespondent.database)
							&& beforeChangeRespondent.sessionId.intValue()==afterChangeRespondent.sessionId.intValue()
							&& beforeChangeRespondent.connectionType.getValue()==afterChangeRespondent.connectionType.getValue()){
						isRemoved = false;
					}
				}
				if(isRemoved){
					removedRespondents.add(beforeChangeRespondent);
				}
			}
			for(DataSourceDetails removedRespondent: removedRespondents){
				// buildStudy stores RespondentDetails in the sessions, so entries from getStudy
				// pass this check, and the deletion uses their stored key.
				if(removedRespondent instanceof RespondentDetails){
					RespondentDetails respondent = (RespondentDetails)removedRespondent;
					deleteStudyDataById(respondent.getSingleDataSourceId());
				}
			}
			// Each study in the result is reread after its changes.
			filtered.add(getStudy(study.getId()));
		}
		return filtered;
	}
		
	/**
	 * Link a list of respondents with a particular segment
	 * @param segment
	 * @param newRespondenets
	 */
	@SneakyThrows
	public final void linkRespondentsToSegment(Segment segment, ArrayList<RespondentDetails> newRespondenets){
		// Replaces the segment's whole membership across all studies, and each new link takes its
		// study ID from its respondent. segment.getId must be non-null.
		String deleteQuery="DELETE FROM Table_Segment_Respondent"
				+ " WHERE SegmentID = "+ segment.getId().longValue();
		executeSql(deleteQuery);
		
		for(RespondentDetails respondent:newRespondenets){
			long StudyID=respondent.studyId;
			linkSegmentRespondent(segment.getId(), respondent.getSingleDataSourceId(), StudyID);
		}
	}

	/**
	 * Maps a DataSourceDetails onto insertStudyData. sessionId and connectionType must be
	 * non-null, and packetReceptionRate is cast to int before it reaches the long parameter.
	 */
	private void insertRespondent(DataSourceDetails respondent, long dataStudyID){
		insertStudyData(
				dataStudyID, 
				respondent.database, 
				respondent.sessionId.intValue(), 
				respondent.macAddress, 
				respondent.connectionType.getValue(), //source
				respondent.startTime,
				respondent.endTime,
				respondent.samplingRate,
				respondent.deviceName, 
				respondent.getRespondentId(),
				respondent.trialName,
				(int) respondent.packetReceptionRate);	
	}

	@Override
	@SneakyThrows
	final void createDatabase() {
		// Nothing happens unless the user confirms the rebuild; on confirmation the file is
		// deleted, and all data in it is replaced by the reduced sample set.
		if(GraphicalUserInterface.confirmDatabaseRebuild()){
			db.close();
			db.dispose();
			dbFile.delete();
			if(!dbFile.exists()) {
				// db is replaced with a new instance of the class chosen by dbLib before the file
				// is opened again.
				if(dbLib.equals(DB_Lib.SQLite4Java)){
					db = new SQLite4JavaDatabase();
				} else if(dbLib.equals(DB_Lib.JDBC)){
					db = new SQLiteJDBCDatabase();
				}
				try {
					db.open(dbFile);
					db.exec("PRAGMA foreign_keys = ON");
					// databaseCreated is set before the tables are built, and the reduced sample
					// set follows straight after createTables.
					databaseCreated=true;
					createTables();
					populateSampleData(true);
				} catch (Exception e1) {
					// Failures here are printed and rethrown, so open() does not return normally
					// if the tables were not created.
					e1.printStackTrace();
					throw e1;
				}
			} else {
				throw(new SQLiteException(-1,"Error updating DB, is the DB opened in a different Application?"));
			}
		}
	}

	@Override
	@SneakyThrows
	final void ensureSchema() {
		// Only Table_Study is checked. If it exists, no table is created; if it does not,
		// createTables builds whichever tables are missing.
		if(!tableExists("Table_Study")){
			createTables();
		}
	}
	
	/**
	 * Lists the names of the studies that have recordings from this log file, one name per study.
	 */
	public final ArrayList<String> getStudyNamesForDatabase(String database){
		ArrayList<Long> StudyIDs=new ArrayList<Long>(new LinkedHashSet<Long>(loadStudyIdsByDatabase(database)));
		ArrayList<String> StudyNames=new ArrayList<String>();
		long previousID=-1;
		for(Long id:StudyIDs){
			// Repeated IDs were removed above, keeping first-seen order, so IDs 1, 1, 2, 1 give
			// two names. The Long is unboxed for the comparison with previousID.
			if(id!=previousID){
				previousID=id;
				StudyNames.add(loadStudy(id).getName());
			}
		}
		return StudyNames;
	}
	
	/**
	 * Get study IDs for a particular database
	 * @param database
	 * @return list of study IDs
	 */
	@SneakyThrows
	private ArrayList<Long> loadStudyIdsByDatabase(String database){
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " + " Database='" + escapeSql(database) + "'";
		ArrayList<Long> StudyIDs=new ArrayList<Long>();
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				// Column 1 is StudyID. There is no DISTINCT, so a study appears once for each of
				// its recordings in the file.
				StudyIDs.add(db.columnLong(1));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return StudyIDs;
	}
	
	/**
	 * Get database for a particular study and corresponding responents
	 * @param StudyID
	 * @return list of datafabase names
	 */
	@SneakyThrows
	public final ArrayList<String> getDatabaseNamesForStudy(long StudyID){
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE " + " StudyID=" + StudyID;
		ArrayList<String> DatabaseNames=new ArrayList<String>();
		String previousDatabase = null;
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				String database = db.columnString(2);
				// A name is added when it differs from the previous row's name, so a run of rows
				// from one file yields that name once; for example, rows A, A, B give [A, B].
				if(!database.equals(previousDatabase)){
					previousDatabase = database;
					DatabaseNames.add(database);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return DatabaseNames;
	}
	
	/**
	 * Get database for a particular segment and study
	 * @param StudyID
	 * @param SegmentID
	 * @return the list of DatabaseNames
	 */
	@SneakyThrows
	public final ArrayList<String> getDatabaseNamesForSegment(long StudyID,long SegmentID){
		
		ArrayList<String> DatabaseNames=new ArrayList<String>();
		ArrayList<Long> singleDataSourceIds=getSegmentRespondentIds(StudyID, SegmentID);
		// previousDatabase is shared across the per-recording queries, so consecutive members from
		// the same file add its name once.
		String previousDatabase = null;
		for(long singleDataSourceId:singleDataSourceIds){
			String selectQuery = "SELECT * FROM Table_Study_Data WHERE " + " SingleDataSourceID=" + singleDataSourceId;
			try {
				db.prepare(selectQuery);
				db.execute();
				while (db.step()) {
					String database = db.columnString(2);
					if(!database.equals(previousDatabase)){
						previousDatabase = database;
						DatabaseNames.add(database);
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw e;
			} finally {
				db.dispose();
			}
		}
		return DatabaseNames;
	}
	
	/**
	 * Group device sources by database
	 * @param StudyID the ID of the study
	 * @return Groups of respondent sources by a particular data base / trial
	 */
	@SneakyThrows
	public final HashMap<String, HashMap<Integer, ConnectionType>> getDeviceSourcesByDatabase(Long StudyID){
		HashMap<String, HashMap<Integer, ConnectionType>> devicesInDataset=new HashMap<String, HashMap<Integer, ConnectionType>>();
		String selectQuery = "SELECT * FROM Table_Study_Data WHERE StudyID=" + String.valueOf(StudyID);
		// connectionType starts as PC_BT and carries over between rows, so a row whose source
		// matches neither PC_BT nor SD takes the type of the previous row, or PC_BT for the first
		// row.
		ConnectionType connectionType = ConnectionType.PC_BT;
		try {
			db.prepare(selectQuery);
			db.execute();
			while (db.step()) {
				String database = db.columnString(2);
				int sessionId = db.columnInt(3);
				int source = db.columnInt(5);
				if(source==ConnectionType.SD.getValue()){
					connectionType = ConnectionType.SD;
				} else if (source==ConnectionType.PC_BT.getValue()){
					connectionType = ConnectionType.PC_BT;
				}
				if(!devicesInDataset.containsKey(database)){
					HashMap<Integer,ConnectionType> sessions=new HashMap<Integer,ConnectionType>();
					sessions.put(sessionId, connectionType);
					devicesInDataset.put(database, sessions);
				} else {
					// Only the first row seen for a file and session sets its type; later rows for
					// the same session, such as a second device, leave it unchanged.
					if(!devicesInDataset.get(database).containsKey(sessionId)){
						devicesInDataset.get(database).put(sessionId, connectionType);
					}
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return devicesInDataset;
	}
	
	/**
	 * Identify the respondents of combined segments
	 * @param StudyID the ID of the study
	 * @param selectedSegments list of segments of interest
	 * @return sorted respondents in the particular segments, without duplicates
	 */
	public final ArrayList<RespondentDetails> getRespondentsForSegments(Long StudyID, List<Segment> selectedSegments) {
		HashMap<Long,RespondentDetails> finalResults=new HashMap<Long,RespondentDetails>();
		for(Segment segment : selectedSegments){
			ArrayList<RespondentDetails> results = getRespondentsForSegment(StudyID, segment.getId());
			for(RespondentDetails respondent : results){
				// Duplicates across segments are dropped by SingleDataSourceID, keeping the copy
				// from the first segment listed. The HashMap's order is then replaced by sorting
				// with RespondentComparator.
				if(!finalResults.containsKey(respondent.getSingleDataSourceId())){
					finalResults.put(respondent.getSingleDataSourceId(),respondent);
				}
			}
		}
		ArrayList<RespondentDetails> filteredResuls=new ArrayList<RespondentDetails>(finalResults.values());
		Collections.sort(filteredResuls, new RespondentComparator());
		return filteredResuls;
	}
	
	/**
	 * Create the Z-score data ID table
	 */
	@SneakyThrows
	public final void createZScoreDataIdTable(){
		// Each marker row records Id_Start and Id_End, the inclusive range of Table_ZScore_Data Id
		// values that hold its samples. createTables does not create these z-score tables; only
		// these two methods do.
		String sql = "CREATE TABLE IF NOT EXISTS Table_ZScore_Data_ID ("
				+ "DataMarkerID  INTEGER   PRIMARY KEY , "
				+ "SingleDataSourceID  INTEGER , "
				+ "EventMarkerName  TEXT , "
				+ "Id_Start  INTEGER , "
				+ "Id_End  INTEGER , "
				+ "EventStartTime  REAL , "
				+ "EventEndTime  REAL , "
				+ " FOREIGN KEY  (SingleDataSourceID)  REFERENCES  Table_Study_Data (SingleDataSourceID) ON DELETE CASCADE)";
		executeSql(sql);
	}
	
	/**
	 * Create the Z-score data table
	 */
	@SneakyThrows
	public final void createZScoreDataTable(){
		// Id is an INTEGER PRIMARY KEY and so is SQLite's rowid. insertZScoreData lets SQLite
		// assign it and relies on the values coming out in sequence.
		String sql = "CREATE TABLE IF NOT EXISTS Table_ZScore_Data ("
				+ "Id  INTEGER   PRIMARY KEY , "
				+ "DataMarkerID  INTEGER , "
				+ "TimeStamp  REAL , "
				+ "ZScoreGSR  REAL , "
				+ " FOREIGN KEY  (DataMarkerID)  REFERENCES  Table_ZScore_Data_ID (DataMarkerID) ON DELETE CASCADE)";
		executeSql(sql);
	}
	
	/**
	 * Insert the list of Z-Scores for a particular marker for a particular respondent 
	 * @param SingleDataSourceID
	 * @param EventMarkerName
	 * @param timeStamps
	 * @param zScores
	 * @param eventStartTime
	 * @param eventEndTime
	 */
	@SneakyThrows
	public final void insertZScoreData(long SingleDataSourceID, String EventMarkerName, double[] timeStamps, double[] zScores, double eventStartTime, double eventEndTime){
		// The marker's ID range is reserved before any sample is written: with a current maximum
		// Id of 99 and 5 timestamps, idStart is 100 and idEnd is 104. The range matches the real
		// row Ids only when SQLite gives each new row the next rowid and nothing else writes to
		// the table in between.
		int maxId=getMaxId("Table_ZScore_Data");
		int idStart=maxId+1;
		// zScores is indexed with the same counter, so it must be at least as long as timeStamps.
		// An empty array gives idEnd = idStart - 1, an empty range.
		int idEnd=idStart+timeStamps.length-1;
		boolean commitSuccess=false;
		// The loop body either sets commitSuccess or throws, so the loop runs once.
		while(!commitSuccess){
			// The ? placeholders carry the values, so the marker name is not escaped here, unlike
			// in the concatenated query of getDataMarkerId.
			String insertQuery = "INSERT OR IGNORE INTO Table_ZScore_Data_ID"
					+ "(SingleDataSourceID, EventMarkerName, Id_Start, Id_End, EventStartTime, EventEndTime) "
					+ "VALUES (?, ?, ?, ?, ?, ?)";
			try {
				db.prepare(insertQuery);
				db.bind(1, SingleDataSourceID);
				db.bind(2, EventMarkerName);
				db.bind(3, idStart);
				db.bind(4, idEnd);
				db.bind(5, eventStartTime);
				db.bind(6, eventEndTime);
				db.execute();
				db.step();
				db.reset();
				db.clearBindings();
				commitSuccess=true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw e;
			} finally {
				db.dispose();
			}
		}
		// The marker row's ID is read back by source and name because the insert above does not
		// return it.
		int DataMarkerID = getDataMarkerId(SingleDataSourceID, EventMarkerName);
		commitSuccess=false;
		while(!commitSuccess){
			String insertQuery ="INSERT OR IGNORE INTO Table_ZScore_Data"
					+ " (DataMarkerID, TimeStamp, ZScoreGSR) "
					+ "VALUES (?, ?, ?)";
			try {
				db.prepare(insertQuery);
				// The journal mode is set and a transaction is opened, so all samples are written
				// in one COMMIT rather than one commit per row.
				db.exec("PRAGMA journal_mode = TRUNCATE");
				db.exec("BEGIN");
				// The statement prepared above is reused for each sample: values are bound, the
				// row is run, and bindings are reset and cleared before the next sample.
				for(int it=0; it<timeStamps.length; it++){
					db.bind(1, DataMarkerID);
					db.bind(2, timeStamps[it]);
					db.bind(3, zScores[it]);
					db.execute();
					db.step();
					db.reset();
					db.clearBindings();
				}
				db.exec("COMMIT");
				commitSuccess=true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				// On failure, the rows already run are rolled back before the exception is rethrown,
				// so no partial batch remains inside this marker's Id range.
				db.exec("ROLLBACK");
				throw e;
			} finally {
				db.dispose();
			}
		}
		return;
	}
	
	@SneakyThrows
	private int getDataMarkerId(long singleDataSourceId, String eventMarkerName){
		// The marker name is escaped because this query is concatenated. The same source and name
		// can have several markers, and ORDER BY DataMarkerID DESC puts the newest first.
		String sql = "SELECT DataMarkerID FROM Table_ZScore_Data_ID WHERE " + "SingleDataSourceID=" + singleDataSourceId +
				" AND EventMarkerName= '" + escapeSql(eventMarkerName) + "' ORDER BY DataMarkerID DESC";
		int dataMarkerId;
		try {
			db.prepare(sql);
			db.execute();
			// Only the first row returned, the newest marker for this source and marker name, is read.
			db.step();
			dataMarkerId = db.columnInt(0);
			db.reset();
			db.clearBindings();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return dataMarkerId;
	}
	
	
	
	/**
	 * Get the Z-scores for a particular data set between a particular range of timestamps
	 * @param DataMarkerID
	 * @param tsStart
	 * @param tsEnd
	 * @return map of z-scores and correponsding timestamps within the supplied time range
	 */
	@SneakyThrows
	public final LinkedHashMap<Double, Double> getZScoreData(long DataMarkerID, double tsStart, double tsEnd) {
		LinkedHashMap<Double, Double> dataMap = new LinkedHashMap<Double, Double>();
		// The marker's Id range limits the scan to its own samples before the time filter applies.
		int[] idRange = getIdRange(DataMarkerID);
		// The time window is open at the start and closed at the end: with tsStart 10 and tsEnd
		// 20, a sample at 10 is left out and one at 20 is included.
		String sql = "SELECT * FROM Table_ZScore_Data WHERE Id BETWEEN " + idRange[0]+
				" AND " + idRange[1] + " AND TimeStamp >" + tsStart + " AND TimeStamp <= " + tsEnd;
		try {
			db.prepare(sql);
			db.execute();
			while (db.step()) {
				double timeStamp = db.columnDouble(2);
				double zScore = db.columnDouble(3);
				// Keys are timestamps in the order rows are read; a repeated timestamp overwrites
				// the earlier z-score but keeps its first position.
				dataMap.put(timeStamp, zScore);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return dataMap;
	}
	
	/**
	 * identify the start time of the data marker
	 * @param DataMarkerID
	 * @return start time of data marker
	 */
	@SneakyThrows
	public final double getEventStartTime(long DataMarkerID){
		// NaN is returned when no marker row has this ID.
		double eventStartTime = Double.NaN;
		String sql = "SELECT EventStartTime FROM Table_ZScore_Data_ID WHERE DataMarkerID=" + DataMarkerID;
		try {
			db.prepare(sql);
			db.execute();
			while (db.step()) {
				eventStartTime = db.columnDouble(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return eventStartTime;
	}
	
	/**
	 * identify the end time of the data marker
	 * @param DataMarkerID
	 * @return end time of data marker
	 */
	@SneakyThrows
	public final double getEventEndTime(long DataMarkerID){
		// As with the start time, NaN means no marker row has this ID.
		double eventEndTime = Double.NaN;
		String sql = "SELECT EventEndTime FROM Table_ZScore_Data_ID WHERE DataMarkerID=" + DataMarkerID;
		try {
			db.prepare(sql);
			db.execute();
			while (db.step()) {
				eventEndTime = db.columnDouble(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return eventEndTime;
	}
	
	@SneakyThrows
	private int[] getIdRange(long DataMarkerID){
		int[] idRange = new int[2];
		String sql = "SELECT Id_Start, Id_End FROM Table_ZScore_Data_ID WHERE DataMarkerID=" + DataMarkerID;
		
		try {
			db.prepare(sql);
			db.execute();
			// Only the first row is read; DataMarkerID is the key, so there is at most one.
			db.step();
			idRange[0] = db.columnInt(0);
			idRange[1] = db.columnInt(1);
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return idRange;
	}
	
	@SneakyThrows
	private int getMaxId(String tableName){
		int maxId=0;
		// Column 0 is read as the Id, so the table must have Id as its first column, as
		// Table_ZScore_Data does. An empty table leaves 0, so the first reserved range starts at
		// 1.
		String sql = "SELECT * FROM "+ tableName +" ORDER BY Id DESC LIMIT 1";
		try {
			db.prepare(sql);
			db.execute();
			while (db.step()) {
				maxId = db.columnInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return maxId;
	}
	
	@SneakyThrows
	private List<String> getZScoreTableNames(){
		String sql = "SELECT name FROM sqlite_master where type='table'";
		List<String> tableNames = new ArrayList<String>();
		try {
			db.prepare(sql);
			db.execute();
			while (db.step()) {
				// Any table whose name contains "ZScore" is included, both the two z-score tables
				// and any other table with that text in its name.
				if(db.columnString(0).contains("ZScore")){
					tableNames.add(db.columnString(0));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.dispose();
		}
		return tableNames;
	}
	
	/**
	 * Remove all the Zscore tables from the study database
	 */
	@SneakyThrows
	public final void dropZScoreTables(){
		List<String> tableNames = getZScoreTableNames();
		if(tableNames.size()>0){
			for (String table : tableNames) {
				// Each listed table is dropped, and IF EXISTS keeps a name that is already gone
				// from raising an error.
				String sql = "DROP TABLE IF EXISTS " + table;
				executeSql(sql);
			}
		}
	}
	
	/**
	 * Check if the study DB has Z-score tables
	 * @return if Z-score tables exists or not
	 */
	public final boolean hasZScoreTables(){
		List<String> tableNames = getZScoreTableNames();
		// True when at least one table name contains "ZScore", based on the same sqlite_master
		// scan as dropZScoreTables.
		if(tableNames.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Identify the data marker IDs for a group of respondents
	 * @param respondents list of respondents to be identified
	 * @param eventMarkerName the marker name of interest
	 * @return list of data marker IDs for particular respondents
	 */
	public final ArrayList<Integer> getDataMarkerIdsForRespondents(ArrayList<RespondentDetails> respondents, String eventMarkerName ){
		ArrayList<Integer> dataMarkerIds = new ArrayList<Integer>();
		for(RespondentDetails respondent : respondents){
			// Runs one query per respondent, and the results follow the input order; each is the
			// newest marker with this name for that recording.
			int dataMarkerId = getDataMarkerId(respondent.getSingleDataSourceId(), eventMarkerName);
			dataMarkerIds.add(dataMarkerId);
		}
		return dataMarkerIds;
	}
	
	/**
	 * Escapes single quotes so that a value can be embedded in an SQL string literal
	 * @param value
	 * @return the escaped value
	 */
	private static String escapeSql(String value){
		// Doubling each single quote is how SQL writes a quote inside a string literal: it's
		// becomes it''s. Null is returned as null, and concatenation then writes the text null
		// between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
