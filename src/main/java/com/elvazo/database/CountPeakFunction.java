package com.elvazo.database;

import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import java.sql.SQLException;
import org.sqlite.Function;
import org.sqlite.core.Codes;

/**
 * SQL aggregate countPeak(t, v): feeds the (timestamp, GSR value) rows in order to the GSR
 * metrics algorithm and counts the peaks it closes.
 */
public class CountPeakFunction extends Function.Aggregate {

	private final DatabaseHandler handler;
	private final GsrMetricsAlgorithm algorithm;
	private int peaks;

	public CountPeakFunction(DatabaseHandler handler, GsrMetricsAlgorithm algorithm) {
		this.handler = handler;
		this.algorithm = algorithm;
	}

	@Override
	protected void xStep() throws SQLException {
		if (value_type(0) != Codes.SQLITE_NULL && value_type(1) != Codes.SQLITE_NULL) {
			peaks += algorithm.processSample(value_double(0), value_double(1), null).count;
		}
	}

	@Override
	protected void xFinal() throws SQLException {
		result(peaks);
	}
}
