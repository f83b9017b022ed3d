package com.elvazo.database;

import com.elvazo.database.analyticsmodule.Demographic;
import com.elvazo.database.analyticsmodule.RespondentDetails;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.EventMarker;
import com.elvazo.session.Session2;
import com.elvazo.session.Trial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The trials shown in a trial tree and what is selected in them. A selection maps trial key ->
 * source (ConnectionType) -> session id -> device key -> the selected channels (ChannelInfo). The
 * filtered selection is the same after the last applied filters.
 */
public class UtilTrialSelection {

	/** The filters that can be applied to a selection. */
	public enum DB_SELECTION_FILTER_OPTION {
		/** Drops the aggregator (processed) entries. */
		AGGREGATORS,
		/** Drops the Event channel. */
		REMOVE_CHANNEL_EVENT_MARKER,
		/** Keeps the sessions holding the event marker set at the value's time. */
		EVENT_MARKER,
		/** Keeps what has uncalibrated data: no aggregators, webcams or processed channels. */
		COMPATIBLE_UNCAL,
		/** Drops the webcam entries. */
		DEVICE_WEBCAM
	}

	private TreeMap trials = new TreeMap();
	private HashMap selections = new HashMap();
	private HashMap filteredSelections = new HashMap();

	public final void setTrials(TreeMap trials) {
		this.trials = trials;
	}

	public final TreeMap getTrials() {
		return trials;
	}

	public final void clearSelection() {
		selections.clear();
		filteredSelections.clear();
	}

	/** Adds the channels of a device of a session to the selection, and to the filtered one. */
	public final void select(String trialKey, ConnectionType source, int sessionId, String deviceKey, List channels) {
		for (HashMap target : new HashMap[] { selections, filteredSelections }) {
			HashMap bySource = (HashMap) target.get(trialKey);
			if (bySource == null) target.put(trialKey, bySource = new HashMap());
			HashMap bySession = (HashMap) bySource.get(source);
			if (bySession == null) bySource.put(source, bySession = new HashMap());
			HashMap byDevice = (HashMap) bySession.get(Integer.valueOf(sessionId));
			if (byDevice == null) bySession.put(Integer.valueOf(sessionId), byDevice = new HashMap());
			List selected = (List) byDevice.get(deviceKey);
			if (selected == null) byDevice.put(deviceKey, selected = new ArrayList());
			for (Object channel : channels) {
				if (!selected.contains(channel)) selected.add(channel);
			}
		}
	}

	/** The trials with a selection, by key. */
	public final TreeMap getSelectedTrials() {
		TreeMap selected = new TreeMap();
		for (Object key : selections.keySet()) {
			selected.put(key, trials.get(key));
		}
		return selected;
	}

	public final HashMap getSelection(String trialKey) {
		return (HashMap) selections.get(trialKey);
	}

	public final HashMap getFilteredSelection(String trialKey) {
		return (HashMap) filteredSelections.get(trialKey);
	}

	public final HashMap getAllSelections() {
		return selections;
	}

	public final HashMap getAllFilteredSelections() {
		return filteredSelections;
	}

	/** Rebuilds the filtered selection from the selection and the filters (DbSelectionFilterDetails). */
	public final void applyFilters(List filters) {
		filteredSelections = new HashMap();
		for (Object k : selections.keySet()) {
			String trialKey = (String) k;
			HashMap bySource = filter((Trial) trials.get(trialKey), (HashMap) selections.get(trialKey), filters);
			if (!bySource.isEmpty()) filteredSelections.put(trialKey, bySource);
		}
	}

	private static HashMap filter(Trial trial, HashMap bySource, List filters) {
		HashMap result = new HashMap();
		for (Object s : bySource.keySet()) {
			ConnectionType source = (ConnectionType) s;
			HashMap sessions = new HashMap();
			for (Map.Entry session : (Iterable<Map.Entry>) ((HashMap) bySource.get(source)).entrySet()) {
				Integer sessionId = (Integer) session.getKey();
				if (!keepsSession(trial, source, sessionId, filters)) continue;
				HashMap devices = new HashMap();
				for (Map.Entry device : (Iterable<Map.Entry>) ((HashMap) session.getValue()).entrySet()) {
					String deviceKey = (String) device.getKey();
					if (!keepsDevice(deviceKey, filters)) continue;
					List channels = new ArrayList();
					for (Object c : (List) device.getValue()) {
						if (!has(filters, DB_SELECTION_FILTER_OPTION.REMOVE_CHANNEL_EVENT_MARKER)
								|| !((ChannelInfo) c).channelName.equals("Event")) {
							channels.add(c);
						}
					}
					if (!channels.isEmpty()) devices.put(deviceKey, channels);
				}
				if (!devices.isEmpty()) sessions.put(sessionId, devices);
			}
			if (!sessions.isEmpty()) result.put(source, sessions);
		}
		return result;
	}

	private static boolean keepsDevice(String deviceKey, List filters) {
		boolean aggregator = deviceKey.startsWith("Aggregator_");
		boolean webcam = deviceKey.toLowerCase().contains("webcam");
		if (aggregator && (has(filters, DB_SELECTION_FILTER_OPTION.AGGREGATORS) || has(filters, DB_SELECTION_FILTER_OPTION.COMPATIBLE_UNCAL))) return false;
		if (webcam && (has(filters, DB_SELECTION_FILTER_OPTION.DEVICE_WEBCAM) || has(filters, DB_SELECTION_FILTER_OPTION.COMPATIBLE_UNCAL))) return false;
		return true;
	}

	private static boolean keepsSession(Trial trial, ConnectionType source, Integer sessionId, List filters) {
		for (Object f : filters) {
			DbSelectionFilterDetails filter = (DbSelectionFilterDetails) f;
			if (filter.option != DB_SELECTION_FILTER_OPTION.EVENT_MARKER) continue;
			long time = ((Long) filter.value).longValue();
			LinkedHashMap markers = trial == null ? null : (LinkedHashMap) trial.eventsBySource.get(source);
			List list = markers == null ? null : (List) markers.get(sessionId);
			boolean found = false;
			if (list != null) {
				for (Object m : list) {
					if (((EventMarker) m).getTime() == time) found = true;
				}
			}
			if (!found) return false;
		}
		return true;
	}

	private static boolean has(List filters, DB_SELECTION_FILTER_OPTION option) {
		for (Object f : filters) {
			if (((DbSelectionFilterDetails) f).option == option) return true;
		}
		return false;
	}

	/** The session ids of a selection (source -> session -> ...), each once, in order. */
	public static List getSessionIds(HashMap bySource) {
		List ids = new ArrayList();
		if (bySource != null) {
			for (Iterator it = bySource.values().iterator(); it.hasNext();) {
				for (Object id : ((Map) it.next()).keySet()) {
					if (!ids.contains(id)) ids.add(id);
				}
			}
		}
		Collections.sort(ids);
		return ids;
	}

	/** The trial with this key, or null. */
	public static Trial getTrial(TreeMap trials, String trialKey) {
		return trialKey == null ? null : (Trial) trials.get(trialKey);
	}

	/**
	 * Keeps in a study's trials (trial -> sessions of RespondentDetails) only the respondents of a
	 * segment: for each of its demographics (Demographic -> chosen values by name) a respondent's
	 * value must be one of the chosen ones. Sessions left without respondents are dropped.
	 */
	public static void applySegmentDemographics(TreeMap trials, HashMap demographicValues) {
		for (Object t : trials.values()) {
			Trial trial = (Trial) t;
			for (Object m : trial.mapsBySource.values()) {
				for (Iterator sessions = ((Map) m).values().iterator(); sessions.hasNext();) {
					Session2 session = (Session2) sessions.next();
					for (Iterator devices = session.devices.values().iterator(); devices.hasNext();) {
						if (!inSegment((RespondentDetails) devices.next(), demographicValues)) devices.remove();
					}
					if (session.devices.isEmpty()) sessions.remove();
				}
			}
		}
	}

	private static boolean inSegment(RespondentDetails respondent, HashMap demographicValues) {
		for (Object d : demographicValues.keySet()) {
			Demographic own = respondent.demographics == null ? null : respondent.getDemographic(((Demographic) d).getName());
			Object value = own == null ? null : respondent.demographics.get(own);
			if (value == null || !((Map) demographicValues.get(d)).containsValue(value)) return false;
		}
		return true;
	}
}
