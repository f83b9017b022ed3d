package com.elvazo.database;

import com.elvazo.algorithms.gsr.StdDevResult;
import java.sql.SQLException;
import org.sqlite.Function;
import org.sqlite.core.Codes;

/**
 * SQL aggregate stdDev(x): the sample standard deviation of the non-null values of x, registered
 * on a connection by DatabaseHandler for the GSR statistics.
 */
public class StdDevFunction extends Function.Aggregate {

	private final DatabaseHandler handler;
	private final StdDevResult result;
	private long count;
	private double sum;
	private double sumOfSquares;

	public StdDevFunction(DatabaseHandler handler, StdDevResult result) {
		this.handler = handler;
		this.result = result;
	}

	@Override
	protected void xStep() throws SQLException {
		if (value_type(0) != Codes.SQLITE_NULL) {
			double x = value_double(0);
			count++;
			sum += x;
			sumOfSquares += x * x;
		}
	}

	@Override
	protected void xFinal() throws SQLException {
		if (count < 2) {
			result();
			return;
		}
		double mean = sum / count;
		result(Math.sqrt(Math.max(0, (sumOfSquares - count * mean * mean) / (count - 1))));
	}
}
