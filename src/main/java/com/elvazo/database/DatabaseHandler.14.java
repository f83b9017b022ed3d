package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.sqlite.Function;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.algorithms.gsr.StdDevResult;
import com.elvazo.session.CalibrationRecord;
import com.elvazo.session.ConnectionType;

/**
 * This class acts as a database handler.
 * This class inherits the abstract database handler {@link AbstractDatabaseHandler}
 *
 */

public class DatabaseHandler extends AbstractDatabaseHandler {
    DatabaseCallback progressCallback;
    private double progress;

    /**
     * Sums the GSR peaks over every event with this code in the given iteration, each window
     * clipped to the time span of the shimmer's recording for that iteration. Returns 0 when the
     * shimmer has no data for the iteration. The iteration must not be null.
     */
    public final int countPeaks(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType, GsrMetricsAlgorithm gsrAlgorithm) throws SQLiteException {
        int totalPeaks = 0;
        boolean clockSynced = false;
        // Only SD recordings check clock sync. It picks RealTimeSync over Real_Time_Clock as the
        // time column.
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return 0;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        // The first entry of the first list is the start Id and the first entry of the second list
        // is the end Id.
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            // Clip the event to the recording span. For example, event 5..20 with recording 10..15
            // gives 10..15.
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            // An empty or inverted window aborts the whole count instead of skipping that event.
            if (rangeEnd - rangeStart <= 0.0) {
                throw new SQLiteException(-1, "No Data Available");
            }
            String rangeStartText = String.valueOf(rangeStart);
            String rangeEndText = String.valueOf(rangeEnd);
            String table;
            String timeColumn;
            if (connectionType == ConnectionType.PC_BT) {
                table = "Calibrated_BT_" + shimmerName;
                timeColumn = "System_Timestamp";
            } else {
                table = "Calibrated_SD_" + shimmerName;
                if (clockSynced) {
                    timeColumn = "RealTimeSync";
                } else {
                    timeColumn = "Real_Time_Clock";
                }
            }
            String gsrColumn = "F5437a_Int_A1_GSR";
            // GSR_Conductance is used when the table has it. Otherwise the fallback column is
            // used.
            if (containsColumn("GSR_Conductance", table)) {
                gsrColumn = "GSR_Conductance";
            }
            totalPeaks += countPeaksInRange(timeColumn, gsrColumn, table, rangeStartText, rangeEndText, gsrAlgorithm);
        }
        return totalPeaks;
    }

    /**
     * Returns -1.0 when no row has this Id. If several rows match, the last one read wins.
     */
    private Double getBtSystemTimestamp(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_BT_" + shimmerName;
        String query = "SELECT System_Timestamp FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    private Double getSdRealTimeClock(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_SD_" + shimmerName;
        String query = "SELECT Real_Time_Clock FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    /**
     * True when the query yields at least one row. Any SQLiteException is printed and reported as
     * false.
     */
    private boolean hasRows(String query) {
        try {
            db.prepare(query);
            db.reset();
            return db.step();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Double getSdRealTimeSync(String shimmerName, int id) throws SQLiteException {
        Double timestamp = -1.0;
        String table = "Calibrated_SD_" + shimmerName;
        String query = "SELECT RealTimeSync FROM " + quoteIdentifier(table) + " WHERE Id = " + id;
        try {
            db.prepare(query);
            db.reset();
            while (db.step()) {
                timestamp = db.columnDouble(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return timestamp;
    }

    /**
     * Collects calibrated rows for each clipped event window of the iteration. Returns an empty
     * map when the shimmer has no data for it.
     */
    public final LinkedHashMap getCalibratedDataMap(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType) throws SQLiteException {
        LinkedHashMap dataMap = new LinkedHashMap();
        boolean clockSynced = false;
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return dataMap;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            // Windows are merged in sorted order. A key seen again takes the later value but keeps
            // its first position in the map.
            dataMap.putAll(getCalibratedDataRange(String.valueOf(rangeStart), String.valueOf(rangeEnd), shimmerName, clockSynced, connectionType));
        }
        return dataMap;
    }

    /**
     * Returns null when the shimmer has no data for the iteration. The same result object is
     * passed through each event window, so the window of the last sorted event sets its value
     * last.
     */
    public final StdDevResult computeStdDev(long eventCode, Integer iteration, String shimmerName, ConnectionType connectionType, StdDevResult stdDevResult) throws SQLiteException {
        boolean clockSynced = false;
        if (connectionType == ConnectionType.SD) {
            clockSynced = isClockSynced(shimmerName, iteration.intValue());
        }
        List<CalibrationRecord> events = getEventsByCode(eventCode, connectionType);
        ArrayList<CalibrationRecord> iterationEvents = new ArrayList<CalibrationRecord>();
        for (CalibrationRecord event : events) {
            if (event.getIteration() == iteration.intValue()) {
                iterationEvents.add(event);
            }
        }
        if (!getShimmersWithData(iteration.intValue(), connectionType).contains(shimmerName)) {
            return null;
        }
        List ranges = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = (Integer) ((List) ranges.get(0)).get(0);
        int endId = (Integer) ((List) ranges.get(1)).get(0);
        double startTime;
        double endTime;
        if (connectionType == ConnectionType.PC_BT) {
            startTime = getBtSystemTimestamp(shimmerName, startId);
            endTime = getBtSystemTimestamp(shimmerName, endId);
        } else if (clockSynced) {
            startTime = getSdRealTimeSync(shimmerName, startId);
            endTime = getSdRealTimeSync(shimmerName, endId);
        } else {
            startTime = getSdRealTimeClock(shimmerName, startId);
            endTime = getSdRealTimeClock(shimmerName, endId);
        }
        Collections.sort(iterationEvents, new SampleComparator());
        for (CalibrationRecord event : iterationEvents) {
            double rangeStart;
            if (event.getStartTime() < startTime) {
                rangeStart = startTime;
            } else {
                rangeStart = event.getStartTime();
            }
            double rangeEnd;
            if (event.getEndTime() > endTime) {
                rangeEnd = endTime;
            } else {
                rangeEnd = event.getEndTime();
            }
            String rangeStartText = String.valueOf(rangeStart);
            String rangeEndText = String.valueOf(rangeEnd);
            String gsrColumn = "F5437a_Int_A1_GSR";
            String table;
            String timeColumn;
            if (connectionType == ConnectionType.PC_BT) {
                table = "Calibrated_BT_" + shimmerName;
                timeColumn = "System_Timestamp";
            } else {
                table = "Calibrated_SD_" + shimmerName;
                if (clockSynced) {
                    timeColumn = "RealTimeSync";
                } else {
                    timeColumn = "Real_Time_Clock";
                }
            }
            if (containsColumn("GSR_Conductance", table)) {
                gsrColumn = "GSR_Conductance";
            }
            // An empty window is not checked here. It fails inside computeStdDevInRange with "No
            // Data Available".
            stdDevResult = computeStdDevInRange(gsrColumn, table, timeColumn, rangeStartText, rangeEndText, stdDevResult);
        }
        return stdDevResult;
    }

    /**
     * Uses the Id bounds of the iteration directly, with no conversion to time, and both ends are
     * included.
     */
    public final StdDevResult computeStdDevForId(Integer iteration, String shimmerName, ConnectionType connectionType, StdDevResult stdDevResult) throws SQLiteException {
        String gsrColumn = "F5437a_Int_A1_GSR";
        String table;
        if (connectionType == ConnectionType.PC_BT) {
            table = "Calibrated_BT_" + shimmerName;
        } else {
            table = "Calibrated_SD_" + shimmerName;
        }
        if (containsColumn("GSR_Conductance", table)) {
            gsrColumn = "GSR_Conductance";
        }
        List<List<Integer>> ids = getIterationRanges(shimmerName, iteration.intValue(), connectionType);
        int startId = ids.get(0).get(0).intValue();
        int endId = ids.get(1).get(0).intValue();
        return computeStdDevBetweenIds(gsrColumn, table, startId, endId, stdDevResult);
    }


    /**
     * JDBC errors are printed, and the input object is returned without a new value. An empty
     * range throws "No Data Available".
     */
    private StdDevResult computeStdDevInRange(String vars, String table, String timeField, String startID, String endID, StdDevResult stdsInputObj) throws SQLiteException {
        String filepath = databaseFile.getAbsolutePath();
        Connection conn = open(filepath, stdsInputObj);
        try {
        	String query = "SELECT " + vars + " FROM " + quoteIdentifier(table) + " WHERE " + timeField + " BETWEEN '" + startID + "' AND '" + endID + "'";

            // Row existence is checked through the sqlite4java handle, while the aggregate runs on
            // a separate JDBC connection to the same file.
            if(hasRows(query)) {
            	query = "SELECT stdDev(" + vars + ") FROM " + quoteIdentifier(table) + " WHERE " + timeField+" BETWEEN '" + startID + "' AND '" + endID + "'";

                Statement stmt = conn.createStatement();
            	ResultSet result = stmt.executeQuery(query);
                // The label is the exact text of the select expression, so it has to follow any
                // change to the query above.
                double stdD = result.getDouble("stdDev("+vars+")");
                stdsInputObj.setStdDev(stdsInputObj.getLabel(), stdD);
                closeConnection(conn);
            } else  {
                throw new SQLiteException(-1, "No Data Available");
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return stdsInputObj;
    }


    /**
     * JDBC errors are rethrown as SQLiteException with the same code and message. An empty Id
     * range throws "No Data Available".
     */
    private StdDevResult computeStdDevBetweenIds(String vars, String table, int startID, int endID, StdDevResult stdsInputObj) throws SQLiteException {
    	String filepath = databaseFile.getAbsolutePath();
        Connection conn = open(filepath, stdsInputObj);
        try {
            if(hasRows("SELECT " + vars + " FROM " + quoteIdentifier(table) + " WHERE " + "Id" + " BETWEEN '" + startID + "' AND '" + endID + "'")) {
            	Statement stmt = conn.createStatement();
            	ResultSet result = stmt.executeQuery("SELECT stdDev(" + vars + ") FROM " + quoteIdentifier(table) + " WHERE " + "Id"  + " BETWEEN '" + startID + "' AND '" + endID + "'");
                double stdD = result.getDouble("stdDev(" + vars + ")");
                stdsInputObj.setStdDev(stdsInputObj.getLabel(), stdD);
                closeConnection(conn);
                return stdsInputObj;
            } else {
                throw new SQLiteException(-1, "No Data Available");
            }
        } catch(SQLException e) {
            throw new SQLiteException(e.getErrorCode(), e.getMessage());
        }
    }
    
    
    /**
     * Time bounds are inclusive and passed as text literals. An empty range or a JDBC error is
     * thrown as SQLiteException.
     */
    private int countPeaksInRange(String uVar, String var, String table, String startID, String endID, GsrMetricsAlgorithm gsrInputObj) throws SQLiteException {
      String filepath = databaseFile.getAbsolutePath();
      int peaks = 0;
      Connection conn = openPeak(filepath, gsrInputObj);
      try {
    	  String query = "SELECT " + uVar +" , " + var + " FROM " + quoteIdentifier(table) + " WHERE " + uVar + " BETWEEN '" + startID + "' AND '" + endID + "'";

          if(hasRows(query)) {
          	query = "SELECT countPeak(" + uVar +" , " + var +") FROM " + quoteIdentifier(table) + " WHERE " + uVar+" BETWEEN '" + startID + "' AND '" + endID + "'";          
          	
              Statement stmt = conn.createStatement();
          	ResultSet result = stmt.executeQuery(query);
          	// The column label must match the select expression character for character, including
          	// the spaces around the comma, so both strings have to change together.
          	peaks += result.getInt("countPeak("+uVar+" , " + var +")");
            closeConnection(conn);
          } else  {
              throw new SQLiteException(-1, "No Data Available");
          }

      } catch(SQLException e) {
          e.printStackTrace();
          throw new SQLiteException(e.getErrorCode(), e.getMessage());
        }
      return peaks;

    }
    
    
    // Opens a JDBC connection with the countPeak SQL function registered
    private Connection openPeak(String filepath, GsrMetricsAlgorithm gsrInputObj) {
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + filepath);
            Function myFFI = new CountPeakFunction(this,gsrInputObj);
            Function.create(conn, "countPeak", myFFI);
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    
    // Opens a JDBC connection with the stdDev SQL function registered
    private Connection open(String filepath, StdDevResult stdsInputObj) {
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + filepath);
            Function myFFI = new StdDevFunction(this, stdsInputObj);
            Function.create(conn, "stdDev", myFFI);
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    /**
     * True as soon as one row falls in the inclusive range minUVar..maxUVar. Any query error is
     * printed and reported as false.
     */
    public final boolean hasDataInRange(ConnectionType conntype, String shimName, String var, String uVar, double minUVar, double maxUVar) {
        boolean hasData = false;
        String table = "";
        // Only SD and PC_BT map to a table name. Any other type leaves the name empty.
        if (conntype == ConnectionType.SD)
        {
            table = "Calibrated_SD_" + shimName;
        }
        else if (conntype == ConnectionType.PC_BT)
        {
            table = "Calibrated_BT_" + shimName;
        }
        if (hasTable(table) == false)
        {
            return false;
        }
        var = quoteIdentifier(var);
        
        String query = "SELECT " + var +  "  FROM " + quoteIdentifier(table) +" WHERE " + quoteIdentifier(uVar) + " BETWEEN " + minUVar + " AND " + maxUVar;
        double data;
        try
        {
            db.prepare(query);
            db.reset();
            while(db.step())
            {
                // Aggregator tables use -1 for missing values
                if(shimName.contains("Aggregator_"))
                {
                    data = db.columnDouble(0);
                    if(data!= -1)
                    {
                        hasData = true;
                        break;
                    }
                    else {
                        continue;
                    }
                }
                // For tables not named with Aggregator_, any matching row counts as data.
                hasData = true;
                break;
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            try
            {
                db.dispose();
            }
            catch (SQLiteException disposeError)
            {
                disposeError.printStackTrace();
            }
        }
        return hasData;
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and is
     * read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static void closeConnection(Connection conn){
        try {
            if (conn != null) {
                conn.close();
            }
        } catch(SQLException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Reports 0 before and 100 after the recalculation steps. The progress callback must be set
     * before this is called, and the value is truncated to int.
     */
    public final void recalculateAll() {
      progress = 0.0;
      progressCallback.onProgress((int) progress);
      prepareRecalculation();
      recalculate();
      finishRecalculation();
      progress = 100.0;
      progressCallback.onProgress((int) progress);
   }

}
