package com.elvazo.updates;

import com.elvazo.collections.StringMap;
import com.elvazo.updates.model.ErrorMessages;
import com.elvazo.updates.model.UpdateException;
import com.elvazo.updates.model.UpdateFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Holds who asks for updates, reads the saved update state and fetches the update list from the
 * update server.
 */
public final class DriverInitializer {

	/**
	 * The updates the last check found, by id
	 */
	public static StringMap availableUpdates = new StringMap();

	/**
	 * Name of the update state file in the config directory
	 */
	static final String STATE_FILE = "updateState.properties";

	private String appName = "";
	private String appVersion = "";
	private String userId = "";

	/**
	 * Names of the updates the user chose to ignore, from the saved update state
	 */
	private final Set<String> ignored = new HashSet<String>();

	/**
	 * Keeps the app's name, version and user, and reads the ignored updates from the saved update
	 * state, if there is one.
	 */
	public final void initialise(String appName, String appVersion, String userId) throws UpdateException {
		this.appName = appName;
		this.appVersion = appVersion;
		this.userId = userId;
		this.ignored.clear();
		File stateFile = new File(UpdateManager.configDir, STATE_FILE);
		if (stateFile.isFile()) {
			Properties state = new Properties();
			try (InputStream in = new FileInputStream(stateFile)) {
				state.load(in);
			} catch (IOException e) {
				throw new UpdateException(ErrorMessages.INITIALISE, ErrorMessages.FILE, e.toString());
			}
			for (String key : state.stringPropertyNames()) {
				if (key.endsWith(".ignored") && Boolean.parseBoolean(state.getProperty(key))) {
					this.ignored.add(key.substring(0, key.length() - ".ignored".length()));
				}
			}
		}
	}

	/**
	 * Asks the update server which files it offers this app. Its answer has one line a file,
	 * tab-separated: productId, name, version, category, required, size in bytes, and the
	 * file's path relative to the server's address. Updates the user ignored are marked skipped.
	 * 
	 * @param serverUrl the update server's address
	 * @return the offered files by file name, in the server's order
	 */
	final StringMap checkForUpdates(String serverUrl) throws UpdateException {
		StringMap found = new StringMap();
		String query = serverUrl + "/updates?app=" + encode(appName) + "&version=" + encode(appVersion) + "&user=" + encode(userId);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new UpdateException(ErrorMessages.CHECK, ErrorMessages.CONNECTION, "HTTP " + connection.getResponseCode() + " from " + query);
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().isEmpty()) {
						continue;
					}
					String[] fields = line.split("\t");
					if (fields.length < 7) {
						throw new UpdateException(ErrorMessages.CHECK, ErrorMessages.CATALOGUE, line);
					}
					UpdateFile file = new UpdateFile();
					file.productId = fields[0];
					file.name = fields[1];
					file.version = fields[2];
					String[] parts = fields[2].split("\\.");
					file.major = parts[0];
					file.minor = parts.length > 1 ? parts[1] : "0";
					file.patch = parts.length > 2 ? parts[2] : "0";
					file.category = fields[3];
					file.required = Boolean.parseBoolean(fields[4]);
					file.bytesTotal = Long.parseLong(fields[5]);
					file.url = new URL(new URL(serverUrl + "/"), fields[6]).toString();
					file.fileName = fields[6].substring(fields[6].lastIndexOf('/') + 1);
					file.fileNameParsed = URLDecoder.decode(file.fileName, StandardCharsets.UTF_8);
					file.skipped = this.ignored.contains(file.fileName);
					found.put(file.fileName, file);
				}
			}
		} catch (IOException | NumberFormatException e) {
			throw new UpdateException(ErrorMessages.CHECK, e instanceof NumberFormatException ? ErrorMessages.CATALOGUE : ErrorMessages.CONNECTION, e.toString());
		}
		return found;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
