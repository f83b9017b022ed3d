/*
 * Builds DeviceSession objects from flat log records. Records are first bucketed by session name
 * plus device id, then split by experiment id, then by the number at the end of the file location.
 * Each resulting file bucket becomes one FileRecord that sums the bucket's byte sizes and sample
 * counts and copies its other fields from the first record. Every returned session shares one list
 * of the distinct session ids seen across all input records. groupedRecords is instance state and
 * is cleared before returning, so each call starts empty.
 */
package com.elvazo.managers.dataImportManager;

import com.elvazo.consensys.common.DeviceSession;
import com.elvazo.consensys.common.FileRecord;
import com.elvazo.database.DatabaseManager;
import com.elvazo.driverUtilities.LogRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SessionGrouper {
	private DatabaseManager databaseManager;

	/**
	 * Keyed "sessionName_deviceId"; values are the records in input order.
	 */
	private HashMap groupedRecords;
	private int currentGroup;
    
    public SessionGrouper(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
		groupedRecords = new HashMap();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Returns all unique sessions by the device name
	// 
	// ArrayList<DeviceSession>:
	// 		- Each element of the ArrayList represents a group session
	///////////////////////////////////////////////////////////////////////////
	public final ArrayList groupRecordsIntoSessions(List allLogs) {
		// Session order follows HashMap key order, not input order.
		ArrayList sessions = new ArrayList();
		List sessionIds = new ArrayList();
		
		for (int i = 0; i < allLogs.size(); i++) {
			LogRecord logRecord = (LogRecord) allLogs.get(i);
			
			// Example: session "walk_a" on device "D1" gives key "walk_a_D1".
			String groupName = logRecord.sessionName + "_" + logRecord.deviceId;
			List currentGroupLogs;
			if (groupedRecords.containsKey(groupName) == false) {
				currentGroupLogs = new ArrayList();
			} else {
				currentGroupLogs = (List) groupedRecords.get(groupName);
			}
			currentGroupLogs.add(logRecord);
			groupedRecords.put(groupName, currentGroupLogs);
			
			// Collected over all records, not per group, so every session gets the same id list.
			if (!sessionIds.contains(logRecord.sessionId)) {
				sessionIds.add(logRecord.sessionId); // Session IDs that form this group session
			}
		}
		
		Iterator iterator = groupedRecords.keySet().iterator();
		while (iterator.hasNext()) {
			String groupName = (String) iterator.next();
			// The device id is taken as the text after the last underscore and the rest is
			// rejoined as the session name: "walk_a_D1" gives [walk, a, D1], so the device is "D1"
			// and the session is "walk_a".
			String[] parts = groupName.split("_");
			String deviceId = parts[parts.length - 1]; // Device ID is the last part of group session name
			String sessionName = parts[0]; // Session name is the first part of group session name
			for (int i = 1; i < parts.length - 1; i++) {
				sessionName = sessionName + "_" + parts[i];
			}
			DeviceSession session = new DeviceSession();
			session.sessionName = sessionName;
			session.setDeviceId(deviceId);
			// The start time comes from the group's first record in input order.
			session.startTime = ((LogRecord) ((List) groupedRecords.get(groupName)).get(0)).startTime;
			
			List records = (List) groupedRecords.get(groupName);
			HashMap sameExperimentIDTrials = new HashMap();
			for (int j = 0; j < records.size(); j++) {
				LogRecord logRecord = (LogRecord) records.get(j);
				List temp = null;
				if (sameExperimentIDTrials.containsKey(logRecord.experimentId) == false) {
					temp = new ArrayList();
				} else {
					temp = (List) sameExperimentIDTrials.get(logRecord.experimentId);
				}
				temp.add(logRecord);
				
				sameExperimentIDTrials.put(logRecord.experimentId, temp);
			}
			
			List record2 = new ArrayList();
			Iterator iterator2 = sameExperimentIDTrials.keySet().iterator();
			while (iterator2.hasNext()) {
				String s1 = (String) iterator2.next();
				List originalObjectClusterTrials = (List) sameExperimentIDTrials.get(s1);

				HashMap sameFileID = new HashMap();
				for (int l = 0; l < originalObjectClusterTrials.size(); l++) {
					LogRecord logRecord = (LogRecord) originalObjectClusterTrials.get(l);
					// The file location must end in an integer after its last "-", e.g. "log-007"
					// gives 7; records with the same number merge into one FileRecord.
					String[] split2 = logRecord.fileLocation.split("-");
					int fileNumber = Integer.parseInt(split2[split2.length - 1]);
					List temp = null;
					if (sameFileID.containsKey(fileNumber) == false) {
						temp = new ArrayList();
					} else {
						temp = (List) sameFileID.get(fileNumber);
					}
					temp.add(logRecord);
					sameFileID.put(fileNumber, temp);
				}

				currentGroup = -1;
				Iterator iterator3 = sameFileID.keySet().iterator();
				while (iterator3.hasNext()) {
					Integer fileID = (Integer) iterator3.next();

					int numberExpectedSamples = 0;
					long byteSize = 0;
					double originalSrate = 0.0;

					List sameFileIDExperimentTag = (List) sameFileID.get(fileID);
					for (int headerRowID = 0; headerRowID < sameFileIDExperimentTag.size(); headerRowID++) {
						LogRecord temp = (LogRecord) sameFileIDExperimentTag.get(headerRowID);
						byteSize += temp.byteSize;
						numberExpectedSamples += temp.numberOfSamples;

						int headerID = Integer.parseInt(temp.headerId);
						// The first record seeds the rate, and any record with header id 0
						// overrides it. Example: header ids 1, 0, 2 with rates 51.2, 128, 256
						// yield 128.
						if (headerID == 0 ||  (originalSrate == 0.0)) {
							originalSrate = temp.samplingRate;
						}
					}
					String fileLocation = ((LogRecord) sameFileIDExperimentTag.get(0)).fileLocation;
					String deviceAddress = ((LogRecord) sameFileIDExperimentTag.get(0)).deviceAddress;
					int fileNumber = ((LogRecord) sameFileIDExperimentTag.get(0)).fileNumber;
					String deviceTag = ((LogRecord) sameFileIDExperimentTag.get(0)).experimentId;
					double samplePeriod = ((LogRecord) sameFileIDExperimentTag.get(0)).samplePeriod;
					// The FileRecord's experiment-name argument receives the record's deviceId.
					String experimentName = ((LogRecord) sameFileIDExperimentTag.get(0)).deviceId;
					double shimmerLowerBound = ((LogRecord) sameFileIDExperimentTag.get(0)).lowerBound;
					double shimmerUpperBound = ((LogRecord) sameFileIDExperimentTag.get(0)).upperBound;
					double shimmerScaledLowerBound = ((LogRecord) sameFileIDExperimentTag.get(0)).scaledLowerBound;

					int isWr = ((LogRecord) sameFileIDExperimentTag.get(0)).getWrFlag();
					int isReg = ((LogRecord) sameFileIDExperimentTag.get(0)).getRegFlag();
					int isDc = ((LogRecord) sameFileIDExperimentTag.get(0)).getDcFlag();
					int isHighWR = ((LogRecord) sameFileIDExperimentTag.get(0)).getHighWrFlag();
					int pairingColonyId = ((LogRecord) sameFileIDExperimentTag.get(0)).pairingColonyId;

					FileRecord fileRecord = new FileRecord(fileLocation, numberExpectedSamples, byteSize, deviceAddress, fileNumber, deviceTag, originalSrate, samplePeriod, experimentName);
					fileRecord.sessionName = session.sessionName;
					fileRecord.deviceName = ((LogRecord) sameFileIDExperimentTag.get(0)).deviceName;
					fileRecord.lowerBound = shimmerLowerBound;
					fileRecord.upperBound = shimmerUpperBound;
					fileRecord.scaledLowerBound = shimmerScaledLowerBound;
					fileRecord.wrFlag = isWr;
					fileRecord.regFlag = isReg;
					fileRecord.dcFlag = isDc;
					fileRecord.highWrFlag = isHighWR;
					fileRecord.pairingColonyId = pairingColonyId;
					record2.add(fileRecord);
				}
			}
			if (record2.size() == 0) {
				continue;
			}

			session.sessions = record2;
			session.sessionIds = sessionIds;
			sessions.add(session);
		}
		
		groupedRecords.clear();
		return sessions;
	}
}
