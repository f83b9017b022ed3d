package com.elvazo.gui;

import com.elvazo.consensys.common.AppConfig;

import java.io.File;
import java.io.IOException;

import org.junit.rules.TemporaryFolder;

/** Test helper: the program's settings file and all its workspace folders in a test's temporary folder. */
public final class TemporaryWorkspace {

	private TemporaryWorkspace() {
	}

	public static void use(TemporaryFolder tmp) throws IOException {
		AppConfig.shimmerAppDir = tmp.newFolder("app").getPath();
		AppConfig.configFilePath = new File(AppConfig.shimmerAppDir, "settings.xml").getPath();
		AppConfig.workspaceDir = AppConfig.databaseDir = AppConfig.analyticsDatabaseDir = AppConfig.documentationDir = AppConfig.backupDir = AppConfig.exportDir = AppConfig.appLogsDir = tmp.newFolder("workspace").getPath();
	}
}
