package com.elvazo.managers.dataImportManager;

import com.elvazo.driver.ShimmerDriver;

/**
 * Receives the messages of the log file importers it is given (LogFileImporter registers itself
 * through setWaitForData).
 */
public abstract class DataImportListener extends ShimmerDriver {
}
