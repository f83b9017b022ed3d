/*
 * Exports rows in four steps: prepare loads the details and columns, then count, open the first
 * file, and stream each id range from the database. The writer and bytesWritten always describe
 * the file currently open. openFile resets them and writes the header lines. writeRow closes the
 * file and opens the next one when the next line would pass the size limit.
 */
package com.elvazo.database.export;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.driverUtilities.DebugLogger;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes a device's session data as delimited text (.csv, .txt or .dat): a header line of channel
 * names, a line of units, then one line per row. With a size limit the output is split into
 * name_001.ext, name_002.ext, ... each starting with the two header lines.
 */
public class DelimitedExport extends ExportDatabase {

	private BufferedWriter writer;
	private long bytesWritten;

	public DelimitedExport(DatabaseHandler handler) {
		super(handler);
	}

	/**
	 * prepare must run first, because the event check, the row count and openFile all read the
	 * state it sets.
	 */
	public final void export(ExportDetails details, String delimiter) throws SQLiteException, IOException {
		prepare(details);
		boolean hasEvents = hasEventColumn();
		startExport(countRows());
		openFile(delimiter);
		try {
			for (int range = 0; range < startIds.size(); range++) {
				// Each startIds/endIds pair bounds one query. The statement is disposed in finally
				// even if writing throws.
				handler.database.prepare(buildRangeQuery((Integer) startIds.get(range), (Integer) endIds.get(range)));
				try {
					while (handler.database.step()) {
						if (isTimeValid(hasEvents)) {
							writeRow(delimiter);
							incrementRowCount();
							if (isProgressBoundary()) {
								updateProgress();
							}
						}
					}
				} finally {
					handler.database.dispose();
				}
				advanceProgress();
			}
		} finally {
			// Closes whichever split file is open last, not necessarily the first.
			writer.close();
		}
	}

	private void openFile(String delimiter) throws IOException {
		writer = new BufferedWriter(new FileWriter(new File(details.exportPath, getFileName()), false));
		// Resetting before the header lines makes them count toward the new file's size.
		bytesWritten = 0;
		writeLine(join(exportColumns, delimiter));
		writeLine(join(dataColumns, delimiter));
	}

	private void writeRow(String delimiter) throws SQLiteException, IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < columnNames.size(); i++) {
			Object value = handler.database.columnValue(i);
			// The first column is the timestamp. When the formatted form is chosen, its double is
			// cut to a whole long and formatted. Null stays empty.
			if (i == 0 && details.usesFormattedTimestamp() && value != null) {
				value = DebugLogger.formatTimestamp(Long.toString((long) handler.database.columnDouble(0)), true, 0);
			}
			// Null becomes an empty field: with "," the values 1.5, null, 3 give "1.5,,3".
			line.append(i == 0 ? "" : delimiter).append(value == null ? "" : value);
		}
		// For example, with a limit of 1000, 990 bytes written and a 12-byte line, 1002 > 1000
		// starts a new file, and the row goes under that file's headers.
		if (details.hasSizeLimit() && bytesWritten + byteLength(line.toString()) > details.getSizeBytes()) {
			writer.close();
			incrementFileIndex();
			openFile(delimiter);
		}
		writeLine(line.toString());
	}

	private void writeLine(String line) throws IOException {
		writer.write(line);
		writer.newLine();
		bytesWritten += byteLength(line);
	}

	private static long byteLength(String line) {
		// Counts the line plus the platform separator in the default charset, which is what
		// FileWriter and newLine write.
		return (line + System.getProperty("line.separator")).getBytes(Charset.defaultCharset()).length;
	}

	private static String join(List values, String delimiter) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			line.append(i == 0 ? "" : delimiter).append(values.get(i));
		}
		return line.toString();
	}
}
