/*
 * Holds the settings for one export run, mostly as public fields that the exporter reads and may
 * update. It also offers small checks derived from the file name, the size limit and the channel
 * mask.
 */
package com.elvazo.database.export;

import com.elvazo.session.ConnectionType;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.driverUtilities.CalibrationType;

import java.util.List;

public class ExportDetails {
  public String tableName;
  public int sessionId;
  /** Channels enabled for export */
  public List channels;

  public String fileName;
  public String exportPath;
  public DatabaseHandler.EXPORT_TIMESTAMP_TYPE timestampType;
  public ConnectionType dataSource;
  public CalibrationType calibrationMode;
  /** Maximum size for exported file, 0 for no limit */
  private int sizeMb;
  /** Mask of enabled sensors to limit the exported data (if not all) */
  private long channelMask = -1L;

  public ExportDetails(
      String sessionName,
      int sessionId,
      List enabledChannels,
      String fileName,
      String exportPath,
      DatabaseHandler.EXPORT_TIMESTAMP_TYPE timestampType,
      ConnectionType dataSource,
      CalibrationType calibrationMode,
      int sizeMb,
      long channelFlags) {
    this.tableName = sessionName;
    this.sessionId = sessionId;
    channels = enabledChannels;
    this.fileName = fileName;
    this.exportPath = exportPath;
    this.timestampType = timestampType;
    this.dataSource = dataSource;
    this.calibrationMode = calibrationMode;
    this.sizeMb = sizeMb;
    channelMask = channelFlags;
  }

  public final boolean isUncalibrated() {
    return calibrationMode == CalibrationType.UNCAL;
  }

  public final boolean hasSizeLimit() {
    return sizeMb != 0;
  }

  /**
   * Widened to long before multiplying so large limits do not overflow int, e.g. 4096 MB gives
   * 4294967296 bytes.
   */
  public final long getSizeBytes() {
    return (long) sizeMb * 1024 * 1024;
  }

  public final boolean usesFormattedTimestamp() {
    return timestampType == DatabaseHandler.EXPORT_TIMESTAMP_TYPE.FORMATTED_LOCAL;
  }

  public final boolean isMatFile() {
    return fileName.endsWith(".mat");
  }

  public final boolean isResponseData() {
    return fileName.contains("Response_Data");
  }

  public final long getChannelMask() {
    return channelMask;
  }

  /**
   * A row matches when it shares any bit with the mask: mask 6 and event 4 give 4, a match, while
   * event 9 gives 0, no match.
   */
  public final boolean matchesChannelMask(long testMask) {
    return (testMask & channelMask) > 0L;
  }

  /**
   * The default -1 and 0 both mean no mask, so rows are counted by id range and every row passes.
   */
  public final boolean hasChannelMask() {
    return channelMask > 0L;
  }
}
