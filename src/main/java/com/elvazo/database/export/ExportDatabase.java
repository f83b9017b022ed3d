/*
 * Base for exporters that turn one session table into export files. prepare loads the id ranges,
 * picks the timestamp column, and builds three lists: the database column list, the export labels
 * and the unit row. The protected helpers then let an extending class build SQL per range with
 * buildQuery or buildRangeQuery, count rows, and step a row counter whose value drives chunk
 * boundaries, progress boundaries and progress callbacks. prepare must run first and startExport
 * before the progress helpers, since the query builders and the progress maths read the fields
 * those two fill in.
 */
package com.elvazo.database.export;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Platform2;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.CalibrationType;

import java.util.ArrayList;
import java.util.List;

/** Abstract class that other classes extend to export respective database formats. */
public abstract class ExportDatabase {
  /** Default number of rows per chunk */
  private int rowsPerChunk = 50000;
  /** Default interval for steps of progress */
  protected int progressInterval = 5000;

  /** Specs for the current export process */
  ExportDetails details;
  /** Manager for database connection */
  DatabaseHandler handler;

  /** Auto-generated filename */
  String fileName;
  /** Names of columns for database table being exported */
  List columnNames;
  /**
   * Two lists from getIterationRanges: index 0 holds start ids and index 1 end ids, paired by
   * position. prepare also keeps them as startIds and endIds, and resetProgress takes the number
   * of ranges as the step count.
   */
  private List idRanges;
  List startIds;
  List endIds;
  /** Selected column names for export (not necessarily matching db columns) */
  List exportColumns;
  /** Formatted column names with their units */
  List dataColumns;
  /**
   * Device type read from the table in prepare. When it is 2000, the time-sync checks are skipped,
   * the System_Timestamp column is used and the header label has no Sync form.
   */
  private int version;
  /**
   * Set in prepare only for SD sources whose version is not 2000. These three flags steer
   * getTimeStampChannel and the header label chosen for the timestamp column.
   */
  private boolean hasTimeSync = false;
  private boolean hasRealTimeData = false;
  /**
   * True only when the trial is synchronized, the RTC is not calibrated and every id range has at
   * least one offset.
   */
  private boolean usesRealTimeSync = false;

  /** Index of the file being exported */
  private int fileIndex = 1;
  /** Current step of progression (in export steps) */
  private int completedSteps;
  /** Current progress in percent complete */
  private double progressPercent;
  private boolean progressSent = false;
  /** The number of steps to complete progress bar */
  double totalSteps;
  /** Number of rows to be exported */
  int totalRows;
  /**
   * Rows handled since startExport; the boundary checks and the progress maths all read it.
   */
  int rowCount;
  /**
   * No limit by default. prepare replaces it with the handler's maximum when the timestamp is
   * exported in formatted local form.
   */
  int maxSamples = Integer.MAX_VALUE;

  private DebugLogger logger = new DebugLogger(getClass().getSimpleName(), true);

  /**
   * Only the handler is set here. prepare must run before any query, count or progress method,
   * because they read the fields it fills.
   */
  public ExportDatabase(DatabaseHandler handler) {
    this.handler = handler;
  }

  /**
   * Each id range counts as one progress step. With two ranges, totalSteps is 2 and each range can
   * move the bar by at most 50 percent.
   */
  protected void resetProgress() {
    totalSteps = ((List) idRanges.get(0)).size();
    progressPercent = 0.0D;
    completedSteps = 0;
  }

  protected final void incrementFileIndex() {
    fileIndex++;
  }

  protected final void incrementRowCount() {
    rowCount++;
  }

  /**
   * Sums the inclusive row counts of each paired start and end id, so the two lists must be the
   * same length.
   */
  protected final int countRows() {
    int rows = 0;
    Integer startId, endId;
    for (int i = 0; i < startIds.size(); i++) {
      startId = (Integer) startIds.get(i);
      endId = (Integer) endIds.get(i);
      rows += countRowsInRange(startId.intValue(), endId.intValue());
    }
    return rows;
  }

  /**
   * Without a channel mask a range holds end - start + 1 rows, e.g. ids 101 to 200 give 100. With
   * a mask, the database counts only rows whose event matches it. On SQLiteException the trace is
   * printed and the range adds 0.
   */
  private int countRowsInRange(Integer startId, Integer endId) {
    int rows = 0;
    try {
      if (details.hasChannelMask()) {
        rows =
            handler.countRowsWithEvent(
                details.tableName,
                startId.intValue(),
                endId.intValue(),
                details.dataSource,
                details.getChannelMask());
      } else {
        rows = endId.intValue() - startId.intValue() + 1;
      }
    } catch (SQLiteException e) {
      e.printStackTrace();
    }
    return rows;
  }

  /**
   * Resets the row counter for a new pass and tells the callback that progress has started.
   * totalRows becomes the divisor for the progress percentages.
   */
  protected final void startExport(int totalRows) {
    this.totalRows = totalRows;
    rowCount = 0;

    handler.getCallback().startProgress();
  }

  /** Builds a query for fetching data from the table */
  protected final String buildQuery(List startIds, List endIds) {
    String query = "";

    if (details.isUncalibrated()) {
      String db_tableUncal =
          DatabaseHandler.getTableName(
              details.tableName, CalibrationType.UNCAL, details.dataSource);
      String db_tableCal =
          DatabaseHandler.getTableName(details.tableName, CalibrationType.CAL, details.dataSource);

      query = buildJoinRanges(details.tableName, details.dataSource, db_tableCal, db_tableUncal, startIds, endIds);
    } else {
      String db_tableData =
          DatabaseHandler.getTableName(
              details.tableName, details.calibrationMode, details.dataSource);

      query = buildSelectRanges(details.tableName, details.dataSource, db_tableData, startIds);
    }

    // The mask condition follows the closing parenthesis, so it filters every range rather than
    // only the last one.
    if (details.hasChannelMask()) {
      query += " AND " + DatabaseHandler.eventMaskCondition(details.getChannelMask());
    }
    return query;
  }

  /**
   * Same table choice as buildQuery, but for one inclusive range and without the event mask
   * condition.
   */
  protected final String buildRangeQuery(int startId, int endId) {
    String query = "";

    if (details.isUncalibrated()) {
      String db_tableUncal =
          DatabaseHandler.getTableName(
              details.tableName, CalibrationType.UNCAL, details.dataSource);
      String db_tableCal =
          DatabaseHandler.getTableName(details.tableName, CalibrationType.CAL, details.dataSource);

      query =
          buildJoinRange(
              details.tableName, details.dataSource, db_tableCal, db_tableUncal, startId, endId);
    } else {
      String db_tableData =
          DatabaseHandler.getTableName(
              details.tableName, details.calibrationMode, details.dataSource);

      query = buildSelectRange(details.tableName, details.dataSource, db_tableData, startId, endId);
    }
    return query;
  }

  /**
   * Lists, in columnNames order, each column the handler reports as an enabled sensor, then bounds
   * Id inclusively. For columns [TimeStamp, A, B] with A disabled and ids 1 to 50, the result is
   * SELECT TimeStamp, B FROM t WHERE Id >= 1 AND Id <= 50.
   */
  private String buildSelectRange(String sessionId, ConnectionType source, String tableName, int startId, int endId) {
    StringBuilder query = new StringBuilder();
    
    // number of columns to export
    final int numColumns = columnNames.size();

    // build the select statement
    query.append("SELECT ");

    // append the column names
    try {
    	int i;
		for (i = 0; i < numColumns; i++) {
			String key = (String) columnNames.get(i);
			if (handler.hasEnabledSensor(sessionId, source, key)) {
				// A separator goes in only once a column already follows SELECT, so skipped
				// columns leave no leading or doubled comma.
				if (query.length() > "SELECT ".length()) {
					query.append(", ");
				}
				query.append(key);
			}
		}
	} catch (SQLiteException e) {
		e.printStackTrace();
	}

    // add the from table where statement
    query.append(" FROM ")
        .append(tableName)
        .append(" WHERE ")
        .append("Id")
        .append(" >= ")
        .append(startId)
        .append(" AND ")
        .append("Id")
        .append(" <= ")
        .append(endId);

    return query.toString();
  }

  /**
   * Builds one query covering all ranges. For example, ranges 1..10 and 21..30 give WHERE (Id
   * BETWEEN 1 AND 10 OR Id BETWEEN 21 AND 30), and BETWEEN is inclusive at both ends. End ids come
   * from the endIds field, paired by index with the given start ids.
   */
  private String buildSelectRanges(String sessionId, ConnectionType source, String tableName, List startIds) {
    StringBuilder query = new StringBuilder();

    // number of columns to export
    final int numColumns = columnNames.size();

    // build the select statement
    query.append("SELECT ");

    // append the column names
    try {
    	for (int i = 0; i < numColumns; i++) {
			String key = (String) columnNames.get(i);
		      if (handler.hasEnabledSensor(sessionId, source, key)) {
		        if (query.length() > "SELECT ".length()) {
		          query.append(", ");
		        }
		        query.append((String) columnNames.get(i));
		      }
		}

      // append the table name in from and append where
      query.append(" FROM ").append(tableName).append(" WHERE (");

      // append ids to the where clause
      for (int i = 0; i < startIds.size(); i++) {
        int startId = ((Integer) startIds.get(i)).intValue();
        int endId = ((Integer) endIds.get(i)).intValue();
        query
            .append("Id")
            .append(" BETWEEN ")
            .append(startId)
            .append(" AND ")
            .append(endId);
        // OR is written between ranges only, never after the last one.
        if (i < startIds.size() - 1) {
          query.append(" OR ");
        }
      }
      query.append(")");
	} catch (SQLiteException e) {
		e.printStackTrace();
	}

    return query.toString();
  }

  /**
   * table1 is the calibrated table and table2 the uncalibrated one, as buildRangeQuery passes
   * them. The first column, when enabled, is read from table1 and sets firstExists. That flag
   * keeps timestamp columns out of the table2 list, so the timestamp is not selected twice. Other
   * columns come from table2 when present in its data table, and a last column named Event is read
   * from table1. Rows are matched on Id and bounded on table2.Id.
   */
  private String buildJoinRange(String sessionId, ConnectionType source, String table1, String table2, int startId, int endId) {
    String firstName = "";
    String query = "SELECT ";
    boolean firstExists = false;

    if (columnNames.size() > 0) {
      firstName = (String) columnNames.get(0);
    }

    try {
		if (handler.hasEnabledSensor(sessionId, source, firstName)) {
			query = query + table1 + "." + firstName + ",";
		  firstExists = true;
		}
       
		for (int i = 0; i < columnNames.size(); i++) {
	      String key = (String) columnNames.get(i);
	      // All but the last column get a trailing comma. The last gets none, and the trim below
	      // strips a dangling comma left when the last column is skipped.
	      if (i < columnNames.size() - 1) {
	        if (handler.isValueInDataTable(key, sessionId, source)) {

	          if (DatabaseHandler.isTimestampField(key)) {
	            if (!firstExists) {
	              query = query + table2 + "." + key + ", ";
	            }
	          } else {
	            query = query + table2 + "." + key + ", ";
	          }
	        }
	      } else if (((String) columnNames.get(i)).equals("Event")) {
	        if (handler.hasEnabledSensor(sessionId, source, key)) {
	          if (!DatabaseHandler.isTimestampField(key) || !firstExists) {
	            query = query + table1 + "." + key;
	          }
	        }
	      } else {
	        if (handler.isValueInDataTable(key, sessionId, source)) {

	          if (DatabaseHandler.isTimestampField(key)) {
	            if (!firstExists) {
	              query = query + table2 + "." + key;
	            }
	          } else {
	            query = query + table2 + "." + key;
	          }
	        }
	      }
	    }
	} catch (SQLiteException e) {
		e.printStackTrace();
	}

    // Trimming first turns a trailing ", " into ",", so the check below can remove it and leave no
    // comma before FROM.
    query = query.trim();
    if (query.endsWith(",")) {
      query = query.substring(0, query.length() - 1);
    }

    query =
            query
                + " FROM "
                + table2
                + " INNER JOIN "
                + table1
                + " ON "
                + table2
                + ".Id="
                + table1
                + ".Id WHERE "
                + table2
                + ".Id >= "
                + startId
                + " AND "
                + table2
                + ".Id <= "
                + endId;

    return query;
  }

  /**
   * Works like buildJoinRange, but over all ranges OR'ed inside one parenthesized group. Here the
   * last column is taken from table2 when present in its data table, otherwise from table1 when it
   * is an enabled sensor, whatever its name.
   */
  private String buildJoinRanges(String sessionId, ConnectionType source, String table1, String table2, List startIds, List endIds) {
    String firstName = "";
    String query = "SELECT ";
    boolean firstExists = false;

    if (columnNames.size() > 0) {
      firstName = (String) columnNames.get(0);
    }

    try {
		if (handler.hasEnabledSensor(sessionId, source, firstName)) {
			query = query + table1 + "." + firstName + ",";
		  firstExists = true;
		}
     
		for (int i = 0; i < columnNames.size(); i++) {
	      String key = (String) columnNames.get(i);

	      if (i < columnNames.size() - 1) {

	        if (handler.isValueInDataTable(key, sessionId, source)) {

	          if (DatabaseHandler.isTimestampField(key)) {
	            if (!firstExists) {
	              query = query + table2 + "." + key + ", ";
	            }
	          } else {
	            query = query + table2 + "." + key + ", ";
	          }
	        }
	      } else {

	        if (handler.isValueInDataTable(key, sessionId, source)) {

	          if (DatabaseHandler.isTimestampField(key)) {
	            if (!firstExists) {
	              query = query + table2 + "." + key;
	            }
	          } else {
	            query = query + table2 + "." + key;
	          }
	        } else if (handler.hasEnabledSensor(sessionId, source, key)) {
	          if (!DatabaseHandler.isTimestampField(key) || !firstExists) {
	            query = query + table1 + "." + key;
	          }
	        }
	      }
	    }
      query = query.trim();
      if (query.endsWith(",")) {
        query = query.substring(0, query.length() - 1);
      }
      query =
              query
                  + " FROM "
                  + table2
                  + " INNER JOIN "
                  + table1
                  + " ON "
                  + table2
                  + ".Id="
                  + table1
                  + ".Id WHERE (";
      // Each range becomes an inclusive BETWEEN on table2.Id, with OR only between ranges.
      for (int i = 0; i < startIds.size(); i++) {
        query =
            query
                + table2
                + ".Id BETWEEN "
                + ((Integer) startIds.get(i)).intValue()
                + " AND "
                + ((Integer) endIds.get(i)).intValue();
        if (i < startIds.size() - 1) {
          query = query + " OR ";
        }
      }
      query = query + ")";
	} catch (SQLiteException e) {
		e.printStackTrace();
	}

    return query;
  }

  /**
   * Progress is the percent of finished steps plus this step's share. With 2 steps,
   * progressPercent 50 and rowCount 250 of totalRows 1000, it is 50 + 0.25 * 100 / 2 = 62.5,
   * reported as 62.
   */
  protected final void updateProgress() {
    double progress =
        progressPercent + (double) rowCount / (double) totalRows * 100D / totalSteps;
    if (progress > 100D) {
      progress = 0D;
    }
    handler.getCallback().onProgress((int) progress);
  }

  /**
   * Closes a step by folding the current share into progressPercent, so the next range starts from
   * it. With 2 steps and rowCount equal to totalRows, a step adds 50. Once completedSteps reaches
   * totalSteps, 100 is sent so rounding cannot leave the bar short.
   */
  protected final void advanceProgress() {
    double progress =
        progressPercent + (double) rowCount / (double) totalRows * 100D / totalSteps;
    progressPercent = progress;
    completedSteps++;
    if (completedSteps == totalSteps) {
      progress = 100D;
    }
    handler.getCallback().onProgress((int) progress);
  }

  /** Returns the name of the current file being written to */
  protected final String getFileName() {
    // With a size limit, the three-digit file index goes before the last dot, e.g. data.csv with
    // fileIndex 2 gives data_002.csv, so the name must then contain a dot. Without a limit the
    // name is returned unchanged.
    String name = details.fileName;
    if (details.hasSizeLimit()) {
      int insertionIndex = name.lastIndexOf(".");
      String fileIndexString = String.format("%03d", fileIndex);
      String insertionText = "_" + fileIndexString;
      String nextFileName =
          name.substring(0, insertionIndex)
              + insertionText
              + name.substring(insertionIndex, name.length());
      return nextFileName;
    }
    return name;
  }

  protected final boolean hasEventColumn() {
    if (columnNames.contains("Event")) {
      return true;
    }
    return false;
  }

  /**
   * Applies only with a channel mask. The row's last column is read as the event mask, which
   * relies on prepare putting Event last, and the row is valid when that mask shares a bit with
   * the channel mask. A masked export without an event column rejects every row; without a mask
   * every row is valid.
   */
  protected final boolean isTimeValid(boolean hasEvents) throws SQLiteException {
    boolean isValid = true;

    if (details.hasChannelMask()) {
      if (hasEvents) {
        long eventMask = handler.database.getLong(columnNames.size() - 1);
        if (!details.matchesChannelMask(eventMask)) {
          isValid = false;
        }
      } else {
        isValid = false;
      }
    }

    return isValid;
  }

  /** Prepares the database for export */
  public final void prepare(ExportDetails details) throws SQLiteException {
    // details is stored first because getTimeStampChannel reads it and may change its
    // timestampType, which the label and Date steps below then read.
    this.details = details;
    idRanges = handler.getIterationRanges(details.tableName, details.sessionId, details.dataSource);
    startIds = (List) idRanges.get(0);
    endIds = (List) idRanges.get(1);

    fileName = handler.getExportFileName(details.tableName);
    version = handler.getShimmerType(details.tableName);

    // if db has realTime data to export and uses timesync check if sync packets exist
    if (details.dataSource.isSd() && version != 2000) {
      hasTimeSync = handler.isTrialSynchronized();
      hasRealTimeData = handler.isRtcCalibrated(details.tableName, details.sessionId);

      if (hasTimeSync && !hasRealTimeData) {
        usesRealTimeSync = hasAllTimestampSync(details.tableName, startIds, endIds);
      }
    }

    // Read before getTimeStampChannel, so it reflects the timestamp type as requested.
    if (details.usesFormattedTimestamp()) {
      maxSamples = handler.getMaxSamples();
    }

    columnNames = new ArrayList();

    // determine which type of timestamp column is present
    String timestampName =
        version == 2000
            ? "System_Timestamp"
            : getTimeStampChannel(
                details.timestampType, details.dataSource, details.tableName);
    columnNames.add(0, timestampName);

    // get enabled channels
    for (ChannelInfo channel : (List<ChannelInfo>) details.channels) {
      columnNames.add(channel.columnName);
    }

    // place event column at last index
    if (columnNames.contains("Event")) {
      columnNames.remove("Event");
      columnNames.add(columnNames.size(), "Event");
    }

    // remove filter columns if exporting uncalibrated
    if (details.calibrationMode == CalibrationType.UNCAL) {
      List filterColumns = new ArrayList();
      // get the column names for filters
      List FilterNames = DatabaseHandler.getFilterNames();
      // find which columns contain filter names
      for (int i = 0; i < columnNames.size(); i++) {
        String columnName = (String) columnNames.get(i);
        for (int k = 0; k < FilterNames.size(); k++) {
          if (columnName.contains((String) FilterNames.get(k))) {
            filterColumns.add(columnName);
            break;
          }
        }
      }

      // remove filter columns
      columnNames.removeAll(filterColumns);
    }

    List exportCh = new ArrayList();
    // labels for export header with calibration modes
    exportCh = handler.mapSensorNames(columnNames, details.tableName);

    String durationName = details.timestampType.toString();
    // determine which timestamp name to use for exporting
    String timestampToExport;

    // The header label is Timestamp or TimestampSync followed by the text of the possibly updated
    // timestamp type. TimeStamp, Real_Time_Clock and System_Timestamp columns get the Sync form
    // only when the RTC is calibrated, and any other column always gets it. On GQ platforms a
    // System_Timestamp column also gets it.
    if (version == 2000) {
      timestampToExport = "Timestamp" + durationName;
    } else {
      if (handler.getPlatform() == Platform2.GQ
          && ((String) columnNames.get(0)).equals("System_Timestamp")) {
        timestampToExport = "TimestampSync" + durationName;
      } else {
        logger.debug(
            "getTimestampChannelToExport() -> dbColumns.get(0): " + (String) columnNames.get(0));
        if (((String) columnNames.get(0)).equals("TimeStamp")
            || ((String) columnNames.get(0)).equals("Real_Time_Clock")
            || ((String) columnNames.get(0)).equals("System_Timestamp")) {
          if (hasRealTimeData) {
            timestampToExport = "TimestampSync" + durationName;
          } else {
            timestampToExport = "Timestamp" + durationName;
          }
        } else {
          timestampToExport = "TimestampSync" + durationName;
        }
      }
    }

    exportCh.set(0, timestampToExport);
    exportColumns = exportCh;

    // used for storing the formatted column names
    List formatedColumnNames = new ArrayList(columnNames.size());

    // if exporting formatted local time, the timestamp column is shown as a date
    if (details.timestampType == DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL) {
      formatedColumnNames = new ArrayList(columnNames);

      // replace the timestamp column name with date
      formatedColumnNames.remove(0);
      formatedColumnNames.add(0, "Date");

      formatedColumnNames = handler.formatColumnNames(formatedColumnNames);
    }
    // otherwise, format the column names as they are
    else {
      formatedColumnNames = handler.formatColumnNames(columnNames);
    }

    // replace the unit names with no_units if exporting uncalibrated
    if (details.calibrationMode == CalibrationType.UNCAL) {
      for (int i = 1; i < columnNames.size(); i++) {
        formatedColumnNames.set(i, "no_units");
      }
    }

    // set global dataColumns to be formatted column names
    dataColumns = formatedColumnNames;

    // Must follow the range load, since the step count comes from idRanges.
    resetProgress();
  }

  /** Checks whether every id range contains sync packets */
  private boolean hasAllTimestampSync(String tableName, List startIds, List endIds) {
    for (int i = 0; i < startIds.size(); i++) {
      if (handler.countOffsetsInRange(
              tableName,
              ((Integer) startIds.get(i)).intValue(),
              ((Integer) endIds.get(i)).intValue())
          == 0) {
        return false;
      }
    }
    return true;
  }

  /** Determines which timestamp column of the table to export */
  private String getTimeStampChannel(
      DatabaseHandler.EXPORT_TIMESTAMP_TYPE type, ConnectionType source, String tableName) {
    if (type == DatabaseHandler.EXPORT_TIMESTAMP_TYPE.SHIMMER) {
      if (source.isSd()) {
        if (hasTimeSync) {
          if (hasRealTimeData) {
            return "TimeStamp";
          } else if (handler.hasSdConfigSensor(tableName, "TimeStampSync")) {
            if (handler.hasAllTimestampSync(tableName, startIds)) {
              return "TimeStampSync";
            } else if (usesRealTimeSync) {
              // Changing details.timestampType here alters the header label and the Date handling
              // that prepare derives afterwards.
              details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.UNIX;
              return "RealTimeSync";
            } else {
              return "TimeStamp";
            }
          } else if (usesRealTimeSync) {
            details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.UNIX;
            return "RealTimeSync";
          } else {
            return "TimeStamp";
          }
        } else {
          return "TimeStamp";
        }
      } else {
        return "TimeStamp";
      }
    } else if (source.isSd()) {
      if (hasTimeSync) {
        if (handler.hasSdConfigSensor(tableName, "Real_Time_Clock")) {
          if (handler.hasRecordsForIds(tableName, startIds, ConnectionType.SD)) {
            if (hasRealTimeData) {
              return "Real_Time_Clock";
            } else if (usesRealTimeSync) {
              return "RealTimeSync";
            } else {
              return "Real_Time_Clock";
            }
          } else if (handler.hasSdConfigSensor(tableName, "RealTimeSync")
              && handler.hasAllRealTimeSync(tableName, startIds)) {
            return "RealTimeSync";
          } else {
            if (type != DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL) {
              details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.SHIMMER;
            }
            if (hasRealTimeData) {
              return "TimeStamp";
            } else if (usesRealTimeSync && handler.getPlatform() != Platform2.GQ) {
              return "TimeStampSync";
            } else {
              return "TimeStamp";
            }
          }
        } else if (handler.hasSdConfigSensor(tableName, "RealTimeSync")) {
          return "RealTimeSync";
        } else {
          if (type != DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL) {
            details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.SHIMMER;
          }
          if (hasRealTimeData) {
            return "TimeStamp";
          } else if (usesRealTimeSync) {
            return "TimeStampSync";
          } else {
            return "TimeStamp";
          }
        }
      } else if (handler.hasSdConfigSensor(tableName, "Real_Time_Clock")) {
        if (handler.hasRecordsForIds(tableName, startIds, ConnectionType.SD)) {
          return "Real_Time_Clock";
        } else {
          if (type != DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL) {
            details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.SHIMMER;
          }
          return "TimeStamp";
        }
      } else {
        if (type != DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL) {
          details.timestampType = DatabaseHandler.EXPORT_TIMESTAMP_TYPE.SHIMMER;
        }
        return "TimeStamp";
      }
    } else if (handler.hasBtConfigSensor(tableName, "RealTimeSync")) {
      if (handler.hasRecordsForIds(tableName, startIds, ConnectionType.PC_BT)) {
        return "RealTimeSync";
      } else {
        return "System_Timestamp";
      }
    } else {
      return "System_Timestamp";
    }
  }

  /**
   * True at every multiple of rowsPerChunk, e.g. 50000 and 100000 with the default, and also at 0
   * before any row is counted. A zero chunk size throws ArithmeticException.
   */
  protected final boolean isChunkBoundary() {
    return rowCount % rowsPerChunk == 0;
  }

  protected final boolean isProgressBoundary() {
    return rowCount % progressInterval == 0;
  }

  /**
   * Both values are divisors in the boundary checks, so each must be positive.
   */
  public final void setProgressInterval(int rowsPerChunk, int progressInterval) {
    this.rowsPerChunk = rowsPerChunk;
    this.progressInterval = progressInterval;
  }
}
