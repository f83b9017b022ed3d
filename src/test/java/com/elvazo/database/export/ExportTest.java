/*
 * Exports trials built by DatabaseHandlerTest.buildTrial as a delimited text file, a description
 * text file and a MAT-file, and checks each output. The trial helper attaches a progress callback
 * that records every percentage in the progress list; the CSV test uses that list to check that
 * the export ends at 100. The MAT test walks the file's data elements itself to collect each
 * variable's name and the values of the last variable.
 */
package com.elvazo.database.export;

import static org.junit.Assert.*;

import com.elvazo.database.DatabaseCallback;
import com.elvazo.database.DatabaseHandler;
import com.elvazo.database.DatabaseHandlerTest;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.session.ChannelInfo;
import com.elvazo.session.ConnectionType;
import com.elvazo.session.Device;
import com.elvazo.session.Trial;
import com.elvazo.session.TriggerMode;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The callback set in trial fills this list; JUnit creates a new instance for each test, so
	 * the list starts empty.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();

	private DatabaseHandler trial(int rows) throws Exception {
		// newFolder gives each call its own folder, so no two database files share a location.
		DatabaseHandler h = DatabaseHandlerTest.buildTrial(tmp.newFolder(), rows);
		h.setProgressCallback(new DatabaseCallback() {
			public void startProgress() {
			}

			public void onProgress(int percent) {
				progress.add(percent);
			}
		});
		return h;
	}

	@Test
	public void exportWritesHeaderUnitsAndRows() throws Exception {
		DatabaseHandler h = trial(3);
		File out = tmp.newFolder("out");
		ExportDetails details = new ExportDetails("00066680A1B2", 1,
				Arrays.asList(new ChannelInfo("GSR Conductance", "GSR_Conductance")), "gsr.csv", out.getPath(),
				DatabaseHandler.EXPORT_TIMESTAMP_TYPE.UNIX, ConnectionType.PC_BT, CalibrationType.CAL, 0, -1);
		new DelimitedExport(h).export(details, ",");
		List<String> lines = Files.readAllLines(new File(out, "gsr.csv").toPath());
		// The first row names the columns, with Timestamp_Unix for time, and the second row holds
		// units from the units table. Each data row is a buildTrial timestamp and GSR value, for
		// example 1010.0 and 2.0 for the second row.
		assertEquals(Arrays.asList("Timestamp_Unix,GSR_Conductance", "ms,uS", "1000.0,1.0", "1010.0,2.0", "1020.0,3.0"),
				lines);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		h.close();
	}

	@Test
	public void descriptionListsTimeZoneSessionsAndEvents() throws Exception {
		DatabaseHandler h = trial(3);
		Trial trial = new Trial("Trial A", "1435065448", 0);
		trial.devicesById.put(7L, new Device(7, "Stimulus", "sound played", 1, TriggerMode.TOGGLE));
		File out = new File(tmp.getRoot(), "description.txt");
		new ExportDescription(h).export(out.getPath(), trial, new ArrayList(), Arrays.asList(1));
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text, text.startsWith("Time zone\n------------------------------\n"));
		assertTrue(text, text.contains("Session 1 - Bluetooth\n"));
		// The event table is tab separated; event 7 has a count of 1, which matches buildTrial's
		// single session event.
		assertTrue(text, text.contains("Code\tCounter\tName\tDescripton\n7\t1\tStimulus\tsound played\n"));
		h.close();
	}

	@Test
	public void matExportHoldsOneDoubleVectorPerColumn() throws Exception {
		DatabaseHandler h = trial(3);
		File out = tmp.newFolder("mat");
		ExportDetails details = new ExportDetails("00066680A1B2", 1, Arrays.asList(new ChannelInfo("GSR Conductance", "GSR_Conductance")), "gsr.mat",
				out.getPath(), DatabaseHandler.EXPORT_TIMESTAMP_TYPE.UNIX, ConnectionType.PC_BT, CalibrationType.CAL, 0, -1);
		new MatExport(h).export(details);
		// A level 5 MAT-file keeps its endian indicator at bytes 126 and 127, and reading "IM" in
		// that order means the data is little-endian.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(Files.readAllBytes(new File(out, "gsr.mat").toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		assertEquals("IM", new String(new byte[] { b.get(126), b.get(127) }));
		// Data elements start right after the 128-byte header.
		b.position(128);
		List<String> names = new ArrayList<String>();
		double[] last = null;
		while (b.hasRemaining()) {
			b.getInt(); // miMATRIX
			// Each element tag is a type followed by a byte count, so adding the count to the
			// position after the tag gives the element's end offset.
			int end = b.getInt() + b.position();
			// Skips the array-flags and dimensions subelements, 32 bytes for a two-dimensional
			// array, then the name subelement's type field.
			b.position(b.position() + 32 + 4); // array flags, dimensions, name type
			byte[] name = new byte[b.getInt()];
			b.get(name);
			// Name bytes are padded to a multiple of 8; the 14-byte Timestamp_Unix takes (8 - 14 %
			// 8) % 8 = 2 padding bytes, and the extra 8 skip the tag of the real data.
			b.position(b.position() + (8 - name.length % 8) % 8 + 8); // padding, data tag
			names.add(new String(name));
			// Everything left up to the element end is 8-byte doubles, so three rows give three
			// values.
			last = new double[(end - b.position()) / 8];
			for (int i = 0; i < last.length; i++) last[i] = b.getDouble();
		}
		assertEquals(Arrays.asList("Timestamp_Unix", "GSR_Conductance"), names);
		// last ends up holding the final column, GSR_Conductance, with the values 1, 2 and 3.
		assertArrayEquals(new double[] { 1, 2, 3 }, last, 0);
		h.close();
	}
}
