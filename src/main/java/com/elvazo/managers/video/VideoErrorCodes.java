/*
 * Maps numeric video error codes to their names: 0 means no error, and 9001 through 9011 name
 * failures to start, stop or read video and audio sources, recorders and the mixer. The map is
 * filled once when the class loads and then published read-only.
 */
package com.elvazo.managers.video;

import com.elvazo.driverUtilities.ErrorCodeBase;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class VideoErrorCodes extends ErrorCodeBase {
    public static final Map errorNames;
    static {
        // A TreeMap keeps the codes in ascending order, so listing errorNames gives ERR_NONE
        // first, then 9001 to 9011.
        Map map = new TreeMap();
        map.put(0, "ERR_NONE");
        map.put(9001, "FAILED_TO_START_VIDEO_RECORD");
        map.put(9002, "FAILED_TO_START_AUDIO_RECORD");
        map.put(9003, "FAIL_VIDEO_SOURCE_NOT_STARTED");
        map.put(9004, "FAIL_VIDEO_SOURCE_COULD_NOT_GRAB_FRAME");
        map.put(9005, "FAIL_AUDIO_SOURCE_NOT_STARTED");
        map.put(9006, "FAIL_PLOT_DATA");
        map.put(9007, "FAIL_SOURCE_THREAD_STOP_TIMEOUT");
        map.put(9008, "FAIL_RECORD_THREAD_STOP_TIMEOUT");
        map.put(9009, "FAIL_SOURCE_STOP_FAIL");
        map.put(9010, "FAIL_AUDIO_MIXER_NOT_FOUND");
        map.put(9011, "FAILED_TO_STOP_VIDEO_RECORD");
        errorNames = Collections.unmodifiableMap(map);
    }
}
