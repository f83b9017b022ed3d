/*
 * Reads every valid row into one in-memory double array per column, then writes the MAT header and
 * one column matrix per array. Rows come from the inherited range queries in order, and rows
 * counts the valid ones. The file is opened only after all rows are read, so a read failure leaves
 * no partial file.
 */
package com.elvazo.database.export;

import com.almworks.sqlite4java.SQLiteException;
import com.elvazo.database.DatabaseHandler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a device's session data as a MATLAB MAT-file (level 5, little endian): one double column
 * vector per exported column, named after the column (letters, digits and "_"). Empty values are
 * NaN. The file is written whole; the size limit does not split it.
 */
public class MatExport extends ExportDatabase {

	/**
	 * MAT-file level 5 data type and array class numbers used in element tags.
	 */
	private static final int miINT8 = 1, miINT32 = 5, miUINT32 = 6, miDOUBLE = 9, miMATRIX = 14, mxDOUBLE_CLASS = 6;

	public MatExport(DatabaseHandler handler) {
		super(handler);
	}

	public final void export(ExportDetails details) throws SQLiteException, IOException {
		prepare(details);
		boolean hasEvents = hasEventColumn();
		startExport(countRows());
		List columns = new ArrayList();
		for (int i = 0; i < columnNames.size(); i++) {
			// Sized to the counted rows, with at least 16 slots, so growth is rarely needed.
			columns.add(new double[Math.max(totalRows, 16)]);
		}
		int rows = 0;
		for (int range = 0; range < startIds.size(); range++) {
			handler.database.prepare(buildRangeQuery((Integer) startIds.get(range), (Integer) endIds.get(range)));
			try {
				while (handler.database.step()) {
					// Rows that fail the time check are skipped and not counted.
					if (!isTimeValid(hasEvents)) continue;
					for (int i = 0; i < columns.size(); i++) {
						double[] column = (double[]) columns.get(i);
						// Doubles a full array, e.g. 16 to 32 slots when row 16 arrives. Only the
						// first rows entries are written.
						if (rows == column.length) columns.set(i, column = java.util.Arrays.copyOf(column, rows * 2));
						Object value = handler.database.columnValue(i);
						// Nulls and text become NaN.
						column[rows] = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
					}
					rows++;
					incrementRowCount();
					if (isProgressBoundary()) {
						updateProgress();
					}
				}
			} finally {
				handler.database.dispose();
			}
			advanceProgress();
		}
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(details.exportPath, details.fileName))))) {
			out.write(header());
			for (int i = 0; i < columns.size(); i++) {
				out.write(matrix(variableName((String) exportColumns.get(i)), (double[]) columns.get(i), rows));
			}
		}
	}

	private static byte[] header() {
		// 116 bytes of descriptive text, padded with spaces and cut if longer.
		byte[] text = new byte[116];
		java.util.Arrays.fill(text, (byte) ' ');
		byte[] description = ("MATLAB 5.0 MAT-file, Created on: " + new java.util.Date()).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(description, 0, text, 0, Math.min(description.length, text.length));
		ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
		// Then an 8-byte zero subsystem offset, version 0x0100 written little endian, and the
		// bytes 'I','M', which tell a reader the file is little endian.
		b.put(text).putLong(0).putShort((short) 0x0100).put((byte) 'I').put((byte) 'M');
		return b.array();
	}

	/** A miMATRIX element holding a rows x 1 double array. */
	private static byte[] matrix(String name, double[] values, int rows) {
		byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
		// Rounds the name up to 8 bytes: 5 gives 8, 8 stays 8, 9 gives 16.
		int namePadded = (nameBytes.length + 7) / 8 * 8;
		// The sum covers the flags tag and data (16), the dimensions (16), the name tag and padded
		// name, and the data tag and values. For "Time" with 3 rows, 16+16+8+8+8+24 = 80, and the
		// buffer adds the 8-byte matrix tag for 88.
		int size = 16 + 16 + 8 + namePadded + 8 + rows * 8;
		ByteBuffer b = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(miMATRIX).putInt(size);
		// Class double; the flag bits for complex, global and logical are all zero, and the second
		// word is unused.
		b.putInt(miUINT32).putInt(8).putInt(mxDOUBLE_CLASS).putInt(0);
		// Dimensions rows x 1 make a column vector.
		b.putInt(miINT32).putInt(8).putInt(rows).putInt(1);
		b.putInt(miINT8).putInt(nameBytes.length).put(nameBytes).put(new byte[namePadded - nameBytes.length]);
		b.putInt(miDOUBLE).putInt(rows * 8);
		for (int i = 0; i < rows; i++) {
			b.putDouble(values[i]);
		}
		return b.array();
	}

	/** A valid MATLAB name: letters, digits and "_", starting with a letter. */
	static String variableName(String column) {
		// "Accel X (m/s^2)" becomes "Accel_X__m_s_2_". After this only ASCII letters can pass the
		// letter test, so "1st" becomes "x1st" and "_a" becomes "x_a".
		String name = column.replaceAll("[^A-Za-z0-9_]", "_");
		name = name.isEmpty() || !Character.isLetter(name.charAt(0)) ? "x" + name : name;
		// Cut to 63 characters, the longest name MATLAB accepts.
		return name.length() > 63 ? name.substring(0, 63) : name;
	}
}
