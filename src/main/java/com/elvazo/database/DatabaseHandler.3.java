package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.consensys.common.ConsensysCommon;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.CalibrationRecord;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.EventSort;
import com.elvazo.session.Platform2;
import com.elvazo.session.TriggerMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Each method prepares one statement on db and disposes it in finally. Exceptions are logged and
 * rethrown, except in getEventCodeByName and hasEventCode. Per-sensor data tables are named
 * "Calibrated_SD_" or "Calibrated_BT_" followed by the sensor name.
 */
public class DatabaseHandler extends AbstractDatabaseHandler {

    /**
     * Counts instructions sent through the queue and numbers each one, starting at 1.
     */
    private int queueInstructionCount;

    public final void updateSdRealTimeSync(String sensor, int id, double[] values) throws SQLiteException {
        updateColumn("Calibrated_SD_" + sensor, "RealTimeSync", id, values);
    }

    public final void updateBtRealTimeSync(String sensor, int id, double[] values) throws SQLiteException {
        updateColumn("Calibrated_BT_" + sensor, "RealTimeSync", id, values);
    }

    public final void updateSdChannels(String sensor, String[] channels, int id, double[][] data) throws SQLiteException {
        updateColumns("Calibrated_SD_" + sensor, channels, id, data);
    }

    public final void updateBtChannels(String sensor, String[] channels, int id, double[][] data) throws SQLiteException {
        updateColumns("Calibrated_BT_" + sensor, channels, id, data);
    }

    /*
    Function to tag an event on the row whose timestamp is closest to the given one
    */
    public final void tagEventNearestTimestamp(String s, double timestamp, long eventCode, int idStart, int idEnd, ConnectionType cType, Platform2 opMode) {
        String tableName;
        String referenceColmn;
        // The column used for distance depends on the connection. Bluetooth tables use
        // System_Timestamp. SD tables on GQ use RealTimeSync, except when isShimmer2000 holds,
        // which falls back to System_Timestamp. Every other SD case uses Real_Time_Clock.
        if (cType == ConnectionType.PC_BT) {
            tableName = "Calibrated_BT_" + s;
            referenceColmn = "System_Timestamp";
        } else if (cType == ConnectionType.SD && opMode == Platform2.GQ) {
            tableName = "Calibrated_SD_" + s;
            if (!this.isShimmer2000(s)) {
                referenceColmn = "RealTimeSync";
            } else {
                referenceColmn = "System_Timestamp";
            }
        } else {
            tableName = "Calibrated_SD_" + s;
            referenceColmn = "Real_Time_Clock";
        }
        // Event is NULL on untagged rows, and in SQL NULL plus a number stays NULL. This first
        // statement turns NULL into 0 on the nearest row so the addition in the second statement
        // takes effect. Rows that already have an Event value are left alone.
        String query = "UPDATE " + tableName + " SET Event = 0 WHERE Id = (SELECT Id FROM " + tableName
                + " WHERE Id BETWEEN " + idStart + " AND " + idEnd + " ORDER BY ABS("
                + String.format("%.0f", timestamp) + " - " + referenceColmn + ") ASC LIMIT 1) AND Event ISNULL";
        execute(query);
        // Runs the same subquery as the step above, so it picks the same nearest row inside the
        // inclusive Id range. The code is added to the Event value already there.
        query = "UPDATE " + tableName + " SET Event = Event+" + eventCode + " WHERE Id = (SELECT Id FROM " + tableName
                + " WHERE Id BETWEEN " + idStart + " AND " + idEnd + " ORDER BY ABS("
                + String.format("%.0f", timestamp) + " - " + referenceColmn + ") ASC LIMIT 1)";
        execute(query);
    }

    /*
    Function to tag an event where a time range has been specified for the tagging to occur
    */
    public final void tagEventInRange(String shimmerName, long eventCode, int idStart, int idEnd, ConnectionType cType) throws SQLiteException {
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        // The range is inclusive. For example, idStart 10 and idEnd 12 gives 3 rows (10, 11, 12).
        // If idEnd is less than idStart, no rows change, but an empty transaction still runs.
        int numRows = idEnd - idStart + 1; // +1 to include idStart row
        // eventCode is added to the row's current Event, with NULL treated as 0. The same Id is
        // bound to both parameters.
        String query = "UPDATE " + tableName + " SET Event = " + eventCode + " + " +
                "(SELECT IFNULL(Event,0) FROM " + tableName + " WHERE Id = ?) WHERE Id = ?";

        int currentId = idStart;

        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            // All rows are written in one transaction, so there is one commit instead of one per
            // row. The prepared statement is reset and its bindings cleared before it is used for
            // the next row.
            db.exec("BEGIN");
            for(int i=0; i < numRows; i++){
                db.bind(1, currentId);
                db.bind(2, currentId);

                currentId++;

                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Function to insert an event entry into the database.
     *
     * @param shimmerName string that indicates the sensor in db containing the row
     * @param index   index where the event will be inserted
     */
    public final void insertEvent(String shimmerName, int index, ConnectionType cType) {
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        String query = "UPDATE " + tableName + " SET Event = (SELECT IFNULL(Event,0) FROM " + tableName
                + " WHERE Id = " + index + ") WHERE Id = " + index;
        execute(query);
    }

    /**
     * Function to remove the event entry that has the given index.
     *
     * @param shimmerName string that indicates the sensor in db containing the row
     * @param index   index where the event will be removed
     */
    public final void removeEvent(String shimmerName, int index, ConnectionType cType){
        String tableName;
        if(cType == ConnectionType.PC_BT){
            tableName = "Calibrated_BT_" + shimmerName;
        } else {
            tableName = "Calibrated_SD_" + shimmerName;
        }
        String query = "UPDATE " + tableName + " SET Event = NULL WHERE Id = " + index;
        execute(query);
    }

    //#############Database Exports#################

    /**
     * Sets the SD session id of the given tagged events in the DB.
     *
     * @param calibrationRecordList list of tagged calibration event information
     */
    public final void updateEventSessionIds(List calibrationRecordList, int sessionId) throws SQLiteException {
        // Records are matched on Code, TimestampStart and TimestampEnd together. Every element of
        // the list must be a CalibrationRecord.
        String query = "UPDATE Events_Per_Session SET Id_Session_SD = " + sessionId + " " +
                "WHERE Code = ? AND TimestampStart = ? AND TimestampEnd = ? ";
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            for (int i = 0; i < calibrationRecordList.size(); i++) {
                CalibrationRecord rec = (CalibrationRecord) calibrationRecordList.get(i);
                db.bind(1, rec.getCode());
                db.bind(2, rec.getTimestampStart());
                db.bind(3, rec.getTimestampEnd());
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Execute query which updates one column specified by the column name.
     *
     * @param tableName table name
     * @param columnName table column name
     * @param id row id in db to start updating record
     * @param data new data to be updated in db
     */
    private void updateColumn(String tableName, String columnName, int id, double[] data) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET "
                + columnName + " = ? "
                + "WHERE Id = ?";
        int currentId = id;
        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            // Writes data[i] to Id id + i, so the values go to consecutive rows starting at id.
            // For example, id 100 with 3 values updates Ids 100 to 102. Ids that do not exist are
            // not inserted.
            for (int i = 0; i < data.length; i++) {
                db.bind(1, data[i]);
                db.bind(2, currentId);
                currentId++;
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /**
     * Execute query which updates columns.
     *
     * @param tableName table name
     * @param channels table columns
     * @param id row id in db to start updating record
     * @param data new data to be updated in db
     */
    private void updateColumns(String tableName, String[] channels, int id, double[][] data) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET ";
        // A '-' in a channel name becomes '_' to form the column name. For example, channels
        // {"A-B", "C"} give "UPDATE t SET A_B = ?, C = ?  WHERE Id = ?", and the Id is bound at
        // index channels.length + 1.
        for (int i = 0; i < channels.length; i++) {
            if (i < channels.length - 1) {
                query += channels[i].replace('-', '_') + " = ?, ";
            } else {
                query += channels[i].replace('-', '_') + " = ? ";
            }
        }
        query += " WHERE Id = ?";

        int currentId = id;
        // data is indexed [channel][row]. The row count comes from data[0], so data needs at least
        // one channel, and every channel array must be at least that long.
        int numberOrRows = data[0].length;
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");

            for (int i = 0; i < numberOrRows; i++) {
                for (int channel = 0; channel < channels.length; channel++) {
                    db.bind(channel + 1, data[channel][i]);
                }
                db.bind(channels.length + 1, currentId);
                // Row i is written to Id id + i. For example, id 100 with 3 rows updates Ids 100
                // to 102. Ids that do not exist are not inserted.
                currentId++;
                db.prepareStep();
                db.step();
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    /* Sets the given columns to null for the rows in the id range */
    private void clearColumns(String tableName, List channels, int startId, int endId) throws SQLiteException {
        String query = "UPDATE " + tableName + " SET ";
        for (int i = 0; i < channels.size(); i++) {
            if (i < channels.size() - 1)
                query = query + ((String) channels.get(i)).replace('-', '_') + " = Null, ";
            else
                query = query + ((String) channels.get(i)).replace('-', '_') + " = Null ";
        }
        query = query + " WHERE Id BETWEEN  " + startId + " AND " + endId;
        try {
            db.prepare(query);
            db.prepareStep();
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            // A single statement with no parameters clears every column in the inclusive Id range
            // at once.
            db.step();
            db.reset();
            db.clearBindings();
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }

    }

    //#############Mappings#################
    /*  Gets the Mac Addresses and shimmer names from Shimmers table. */
    private List getChannelLabels() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        List macAddrs = new ArrayList();
        List names = new ArrayList();
        List channelLabels = new ArrayList();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                macAddrs.add(db.columnString(0));
                names.add(db.columnString(1));

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
            // Runs in finally, so the result is always a two-element list: MAC addresses first,
            // then names, paired by index.
            channelLabels.add(macAddrs);
            channelLabels.add(names);
        }
        return channelLabels;

    }

    /**
     * This method queries the Shimmer database and loads general paramaters pertinent to a Shimmer.
     *
     * @return <code>HashMap</code> Shimmer objects
     */
    @SuppressWarnings("unchecked")
    public final HashMap getShimmers() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        HashMap shimmers = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();

            while (db.step()) {
                String macAddr = db.columnString(0);
                String name = db.columnString(1);

                // add compatibility for legacy users.
                int offset = 0;
                // Some Shimmers tables have a Shimmer_Type column at index 2. When it is present,
                // every later column moves right by one, and rows whose type is not one of the
                // listed legacy values are skipped.
                if(db.columnName(2).equals("Shimmer_Type")){
                    offset = 1;
                    int dbShimmerType = db.columnInt(2);
                    if (!isLegacyShimmerType(dbShimmerType)) {
                        continue;
                    }
                }

                int chNum = db.columnInt(offset+2);
                int chId = db.columnInt(offset+3);
                int chNumGq = db.columnInt(offset+4);
                int chGqId = db.columnInt(offset+5);
                shimmers.put(macAddr, new ConsensysCommon(macAddr, name, chNum, chNumGq, chId, chGqId));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return shimmers;
    }

    /**
     * Only these three stored type values pass the filter in getShimmers.
     */
    private static boolean isLegacyShimmerType(int dbShimmerType) {
        return (dbShimmerType == 56 || dbShimmerType == 57 || dbShimmerType == 9);
    }

    /**
     * This method queries the Shimmer database and loads general paramaters pertinent to a Shimmer.
     *
     * @return the Shimmer entry for the given mac address, or null if there is none
     */
    public final ConsensysCommon getShimmerByMac(String macAddress) throws SQLiteException {
        String query = "SELECT * FROM Shimmers WHERE Mac_Address = ? ";
        try {
            db.prepare(query);
            db.bind(1, macAddress);
            db.prepareStep();

            while (db.step()) {
                String name = db.columnString(1);
                // add compatibility for legacy users.
                int offset = 0;
                // Applies the same column shift for a Shimmer_Type column as getShimmers does, but
                // without filtering by type. The first matching row is returned.
                if(db.columnName(2).equals("Shimmer_Type")){
                    offset = 1;
                }

                int chNum = db.columnInt(offset+2);
                int chId = db.columnInt(offset+3);
                int chNumGq= db.columnInt(offset+4);
                int chGqId = db.columnInt(offset+5);

                return new ConsensysCommon(macAddress, name, chNum, chNumGq, chId, chGqId);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return null;
    }

    /**
     * Function to get the number of distinct channel counts among the Shimmers.
     * @return integer, number of distinct channel counts among all Shimmers in session
     */
    public final int countDistinctChannels() throws SQLiteException {
        int result = 0;
        String query = "SELECT COUNT(DISTINCT Channel_Num) FROM Shimmers";
        try{
            db.prepare(query);
            db.prepareStep();
            // COUNT returns exactly one row, so this loop runs once.
            while (db.step()) {
                result = db.columnInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return result;
    }

    /* Maps each shimmer name to its mac address. */
    public final HashMap getMacToNameMap() throws SQLiteException {
        String query = "SELECT * FROM Shimmers";
        HashMap macToName = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                String macAddr = db.columnString(0);
                String name = db.columnString(1);
                // The map is keyed by name with the MAC address as the value. A later row with the
                // same name replaces the earlier one.
                macToName.put(name, macAddr);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return macToName;
    }

    /**
     * This method returns mac address to shimmer type mapping map.
     *
     * @return HashMap mapping the mac address to shimmer type
     */

    private HashMap getMacToTypeMap() throws SQLiteException {
        String query = "SELECT Mac_Address, Shimmer_Type FROM Shimmers";
        HashMap macToType = new HashMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                String macAddr = db.columnString(0);
                int type = db.columnInt(1);
                macToType.put(macAddr, type);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return macToType;
    }


    /* Loads event information of the session from db. */
    public final LinkedHashMap getEvents() throws SQLiteException {
        String query = "SELECT * FROM Events";
        // A LinkedHashMap keeps events in the order the rows are returned. The keys are Long
        // codes.
        LinkedHashMap events = new LinkedHashMap();
        try {
            db.prepare(query);
            db.prepareStep();

            while (db.step()) {
                long code = db.columnLong(0);
                String label = db.columnString(1);
                String info = db.columnString(2);
                int color = db.columnInt(3);
                TriggerMode triggerMode;
                int dbTriggerMode = db.columnInt(4);
                // Any stored mode other than PULSE, including unknown values, is read as TOGGLE.
                if(dbTriggerMode == TriggerMode.PULSE.getValue()){
                    triggerMode = TriggerMode.PULSE;
                } else {
                    triggerMode = TriggerMode.TOGGLE;
                }
                events.put(code, new Device(code, label, info, color, triggerMode));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return events;
    }

    /* Searches for a free event code slot from 0-63 */
    public final long findFreeEventCode(ArrayList takenEvents){
        // Event codes are single bits, so there are 64 possible slots. 1L << 63 is Long.MIN_VALUE,
        // a negative number. A slot is free only if the Events table lacks it and takenEvents
        // lacks it.
        for(int i = 0; i<=63; i++){
            // hasEventCode returns false on a database error, so a slot whose check fails counts
            // as not stored.
            if (!this.hasEventCode(1L << i)){
                long eventToCheck = 1L << i;
                boolean isTakenForRun = false;
                for(Object prevTakenEvent : takenEvents){
                    // Elements of takenEvents must be Long. A null element would throw when it is
                    // unboxed here.
                    if(eventToCheck == (Long) prevTakenEvent){
                        isTakenForRun = true;
                    }
                }
                if (!isTakenForRun){
                    return 1L << i;
                }
            }
        }
        // -1 means no free slot. It cannot be confused with a real code because every real code
        // has exactly one bit set.
        return -1;
    }

    /* Loads event information of the session from db. */
    public final LinkedHashMap getEventsWithState() throws SQLiteException {
        LinkedHashMap events = this.getEvents();
        for(Object key : events.keySet()){
            Device event = (Device) events.get(key);
            // The key is a boxed Long, and the cast unboxes it.
            if(isEventCodeUnused((long) key)){
                event.setUnused(true);
            } else {
                event.setUnused(false);
            }
            event.setSort(EventSort.STORED);
        }

        return events;
    }

    public final long getEventCodeByName(String name) {
        String query = "SELECT * FROM Events WHERE Name = ?";
        long  eventCode = -1;
        try {
            db.prepare(query);
            db.bind(1, name);
            db.prepareStep();

            // Returns the code of the last row with this name. -1 is returned when no row matches
            // or a database error occurs. Errors are logged, not thrown.
            while (db.step()) {
                eventCode = db.columnLong(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            try {
                db.dispose();
            } catch (SQLiteException e1) {
                e1.printStackTrace();
            }
        } finally{
            try {
                db.dispose();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return eventCode;

    }

    public final boolean hasEventCode(long eventCode){
        String query = "SELECT * FROM Events WHERE Code = " + eventCode;
        try {
            db.prepare(query);
            db.prepareStep();

            // Any single row is enough, so only the first row is read.
            if (db.step()) {
                return true;
            }
            return false;

        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final Device getEvent(long eCode) throws SQLiteException {
        String query = "SELECT * FROM Events WHERE Code = " + eCode;
        Device event = null;
        try {
            db.prepare(query);
            db.prepareStep();

            // Stays null when no event has this code.
            while (db.step()) {
                long code = db.columnLong(0);
                String label = db.columnString(1);
                String info = db.columnString(2);
                int color = db.columnInt(3);
                TriggerMode triggerMode;
                int dbTriggerMode = db.columnInt(4);
                if(dbTriggerMode == TriggerMode.PULSE.getValue()){
                    triggerMode = TriggerMode.PULSE;
                } else {
                    triggerMode = TriggerMode.TOGGLE;
                }
                event = new Device(code, label, info, color, triggerMode);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return event;
    }

    /**
     * Gets the channel descriptions from the Descriptions_SD table.
     *
     * @return map of the channel descriptions by index
     */
    public final TreeMap getSdDescriptions() throws SQLiteException {
        return getDescriptions("Descriptions_SD");
    }

    /**
     * Gets the channel descriptions from the Descriptions_BT table.
     *
     * @return map of the channel descriptions by index
     */
    public final TreeMap getBtDescriptions() throws SQLiteException {
        return getDescriptions("Descriptions_BT");
    }

    /**
     * Gets descriptions from the descriptions table given the table name.
     *
     * @return map of the channel descriptions by index
     */
    private TreeMap getDescriptions(String tableName) throws SQLiteException {
        String query = "SELECT * FROM "+tableName;
        // A TreeMap keeps descriptions sorted by the integer index in column 0.
        TreeMap channels = new TreeMap();
        try {
            db.prepare(query);
            db.prepareStep();
            while (db.step()) {
                channels.put(db.columnInt(0), db.columnString(1));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return channels;
    }

    /**
     * Gets sensor units from db
     *
     * @return the unit of each given sensor if that sensor unit is found on db, 'no_units' string otherwise
     */

    public final List getUnits(List channelList) throws SQLiteException {
        String query = "SELECT UNITS FROM Units WHERE SENSOR = ?";
        List unitsList = new ArrayList();
        boolean isPresent;
        try {
            db.prepare(query);
            db.exec("PRAGMA journal_mode = TRUNCATE");
            db.exec("BEGIN");
            for (int i = 0; i < channelList.size(); i++) {
                db.bind(1, channelList.get(i));
                db.prepareStep();
                isPresent = db.step();
                // Adds exactly one entry per requested channel, so the result lines up with
                // channelList by index. "no_units" fills in for sensors that are absent.
                if (isPresent)
                    unitsList.add(db.columnString(0));
                else
                    unitsList.add("no_units");
                db.reset();
                db.clearBindings();
            }
            db.exec("COMMIT");
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return unitsList;
    }

    /**
     * Gets select sensor unit from db
     *
     * @return the unit for the specific sensor if that sensor unit is found on db, an empty string otherwise
     */
    public final String getUnitsForSensor(String channel) throws SQLiteException {
        String query = "SELECT UNITS FROM Units WHERE SENSOR = ? ";
        // An empty string is returned when the sensor has no row.
        String currUnit = "";
        boolean isPresent;
        try {
            db.prepare(query);
            db.bind(1, channel);
            db.prepareStep();
            isPresent = db.step();
            if (isPresent) {
                currUnit = db.columnString(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            db.dispose();
            throw e;
        } finally {
            db.dispose();
        }
        return currUnit;

    }

    /* Returns the given channels of the rows in the id range. */
    private List selectRows(String macAddr, List channels, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String query = buildSelectQuery(macAddr, channels, start, finish, cType, cal);
        return queryRows(query, channels.size());
    }

    /* Runs the row selection through the instruction queue. */
    public final List queueSelectRows(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String query = buildSelectQuery(macAddr, channelsAndCalTypes, start, finish, cType, cal);
        String key = "queueSelectByRows";
        // The counter only grows and gives each queued instruction its number. The result of this
        // call is whatever the queue's instruction returns.
        queueInstructionCount ++;
        log.info("Inserting queue instruction number " + queueInstructionCount + ", " + key);
        final QueueInstruction instruction = new QueueInstruction(this, key, queueInstructionCount, query, channelsAndCalTypes.size());
        return (List) queue.addInstruction(instruction).getResult();
    }

    /**
     * Function to get data rows that have a specific event property
     *
     * @param macAddr           string that indicates the name of the sensor from which the channels will be selected
     * @param channelsAndCalTypes  channel name strings for selection
     * @param start             int for starting data point id for selection
     * @param finish            int for finishing data point id for selection
     * @param cType             communication type, either PC BT or SD
     * @param eventCode         event code mask for bool and operation with Event of database entries
     * @return                  List containing the selected rows
     */
    public final List selectRowsWithEvent(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal, long eventCode){
        // quote channel names that start with a digit
        for (int i=0; i<channelsAndCalTypes.size(); i++){
            // A column name that starts with a digit must be quoted to be read as an identifier.
            // The caller's list is changed in place. A name already quoted starts with '"', so it
            // is not quoted twice. An empty name would throw at charAt(0).
            if (Character.isDigit(((String) channelsAndCalTypes.get(i)).charAt(0))) {
                channelsAndCalTypes.set(i, "\"" + ((String) channelsAndCalTypes.get(i)) + "\"");
            }
        }
        String query = buildSelectQuery(macAddr, channelsAndCalTypes, start, finish, cType, cal);
        String conditions = eventMaskCondition(eventCode);
        // This works because buildSelectQuery always ends with its WHERE clause, so the event
        // condition can be joined with AND.
        query = query + " AND " + conditions;

        return queryRows(query, channelsAndCalTypes.size());
    }

    private static String buildSelectQuery(String macAddr, List channelsAndCalTypes, int start, int finish, ConnectionType cType, CalibrationType cal) {
        String tableName = getTableName(macAddr, cal, cType);

        String query = "SELECT ";
        for (int i = 0; i < channelsAndCalTypes.size(); i++) {
            if (i < channelsAndCalTypes.size() - 1)
                query += (String) channelsAndCalTypes.get(i) + ", ";
            else
                query += (String) channelsAndCalTypes.get(i);
        }
        // Both start and finish are included. For example, start 5 and finish 7 selects Ids 5, 6
        // and 7.
        query += " FROM " + tableName + " WHERE Id >= " + start + " AND Id <= " + finish;
        return query;
    }

    /**
     * Returns the string for the bool and operation for the given eventcode/index
     */
    public static String eventMaskCondition(long eventCode){
        // True only when every bit of eventCode is set in Event. For example, Event 5 (binary 101)
        // matches code 4 because 5 & 4 = 4, but does not match code 2 because 5 & 2 = 0. A NULL
        // Event never matches, because NULL & x is NULL.
        return "(Event & " + eventCode + ") == " + eventCode;
    }

    /**
     * Function to return the number of index matches for a specific eventCode.
     * @param shimmerName   name of the Shimmer to get count for.
     * @param start         starting index to begin searching events from
     * @param finish        final index of event searching
     * @param cType         enum determining SD or BT connection
     * @param eventCode     event code used in bool AND operation
     * @return              integer of number of events with the given specific eventCode
     */
    public final int countRowsWithEvent(String shimmerName, int start, int finish, ConnectionType cType, long eventCode){
        // Always counts in the calibrated table, whatever table selectRows would use.
        String tableName = getTableName(shimmerName, CalibrationType.CAL, cType);
        String query = "SELECT COUNT(*) FROM " + tableName + " WHERE Id >= " + start + " AND Id <= " + finish
                + " AND " + DatabaseHandler.eventMaskCondition(eventCode);
        int count = this.queryCount(query);
        return count;
    }

    public final HashMap getSdDataRows(String macAddress, List channels, int start, int finish) {
        return selectRowsFor(macAddress, channels, start, finish, ConnectionType.SD);
    }

    public final HashMap getBtDataRows(String macAddress, List channels, int start, int finish) {
        return selectRowsFor(macAddress, channels, start, finish, ConnectionType.PC_BT);
    }

}
