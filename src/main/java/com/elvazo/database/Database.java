package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wrapper a database handler holds over one SQLite file. It keeps one current statement:
 * prepare, bind, execute, step through the rows, read columns by 0-based index, then dispose.
 * Every failure is reported as a SQLiteException; a read with no rows or no result set gives
 * SQLiteException(-1, "No result set").
 */
public abstract class Database {

	public enum DataType {
		INT, DOUBLE, OBJECT
	}

	private String pendingQuery;

	public abstract void open(File file) throws SQLiteException;

	public abstract void close() throws SQLiteException;

	public abstract void exec(String sql) throws SQLiteException;

	public abstract void prepare(String sql) throws SQLiteException;

	public abstract void bind(int index, Object value) throws SQLiteException;

	/** Runs the prepared statement; a later step() reads its rows. */
	public abstract void execute() throws SQLiteException;

	/** Moves to the next row, running the statement first if needed; false when there is none. */
	public abstract boolean step() throws SQLiteException;

	public abstract void reset() throws SQLiteException;

	public abstract void clearBindings() throws SQLiteException;

	public abstract void dispose() throws SQLiteException;

	public abstract Object columnValue(int column) throws SQLiteException;

	public abstract String columnName(int column) throws SQLiteException;

	public abstract long lastInsertId() throws SQLiteException;

	public final void setQuery(String sql) {
		pendingQuery = sql;
	}

	public final void prepare() throws SQLiteException {
		prepare(pendingQuery);
	}

	public final void startQuery() throws SQLiteException {
		execute();
	}

	public final void prepareStep() throws SQLiteException {
		execute();
	}

	public final void start() throws SQLiteException {
		execute();
	}

	public final void begin() throws SQLiteException {
		execute();
	}

	public final void endQuery() throws SQLiteException {
		dispose();
	}

	/** Fails with "No result set" when no statement was run; a run insert or update has its result without rows. */
	public abstract void fetchResult() throws SQLiteException;

	public final int columnInt(int column) throws SQLiteException {
		Object o = columnValue(column);
		return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString());
	}

	public final long columnLong(int column) throws SQLiteException {
		Object o = columnValue(column);
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
	}

	public final long getLong(int column) throws SQLiteException {
		return columnLong(column);
	}

	public final double columnDouble(int column) throws SQLiteException {
		Object o = columnValue(column);
		return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
	}

	public final double columnDoubleOrNaN(int column) throws SQLiteException {
		return columnValue(column) == null ? Double.NaN : columnDouble(column);
	}

	public final String columnString(int column) throws SQLiteException {
		Object o = columnValue(column);
		return o == null ? null : o.toString();
	}

	public final boolean isColumnType(DataType type, int column) throws SQLiteException {
		Object o = columnValue(column);
		switch (type) {
		case INT:
			return o instanceof Integer || o instanceof Long;
		case DOUBLE:
			return o instanceof Double || o instanceof Float;
		default:
			return o != null;
		}
	}

	public final boolean isColumnNull(DataType type, int column) throws SQLiteException {
		return columnValue(column) == null;
	}

	public final boolean isNull(DataType type, int column) throws SQLiteException {
		return columnValue(column) == null;
	}

	/** Runs a statement with no parameters. */
	public final void execute(String sql) throws SQLiteException {
		exec(sql);
	}

	/** Runs one statement with its values bound to its parameters in order. */
	public final void exec(String sql, Object... values) throws SQLiteException {
		try {
			prepare(sql);
			for (int i = 0; i < values.length; i++) {
				bind(i + 1, values[i]);
			}
			execute();
		} finally {
			dispose();
		}
	}

	public final void executeQueued(String sql) throws SQLiteException {
		exec(sql);
	}

	/** @return true when the statement gave at least one row */
	public final Boolean executeWithResult(String sql) throws SQLiteException {
		return hasResult(sql);
	}

	public final boolean hasResult(String sql) throws SQLiteException {
		try {
			prepare(sql);
			return step();
		} finally {
			dispose();
		}
	}

	public final boolean hasResultInTransaction(String sql) throws SQLiteException {
		return hasResult(sql);
	}

	/** @return the row id of the inserted row */
	public final long executeInsert(String sql) throws SQLiteException {
		return executeInsert(sql, new LinkedHashMap<Integer, Object>());
	}

	/** Binds each value at its 1-based key, then runs the insert. */
	public final long executeInsert(String sql, LinkedHashMap<Integer, Object> values) throws SQLiteException {
		try {
			prepare(sql);
			for (Map.Entry<Integer, Object> e : values.entrySet()) {
				bind(e.getKey(), e.getValue());
			}
			execute();
			return lastInsertId();
		} finally {
			dispose();
		}
	}

	public final long executeInsertQueued(String sql, LinkedHashMap<Integer, Object> values) throws SQLiteException {
		return executeInsert(sql, values);
	}

	/** Runs a two-parameter statement once per pair, in one transaction. */
	public final void executeBatch(String sql, String[] first, String[] second) throws SQLiteException {
		try {
			prepare(sql);
			exec("BEGIN");
			for (int i = 0; i < first.length; i++) {
				bind(1, first[i]);
				bind(2, second[i]);
				execute();
				reset();
				clearBindings();
			}
			exec("COMMIT");
		} catch (SQLiteException e) {
			exec("ROLLBACK");
			throw e;
		} finally {
			dispose();
		}
	}

	public final void execPairs(String sql, String[] first, String[] second) throws SQLiteException {
		executeBatch(sql, first, second);
	}

	/** Inserts each row of data (data[row][channel]) into the named channels of table. */
	public final void insertData(String table, String[] channels, double[][] data) throws SQLiteException {
		StringBuilder sql = new StringBuilder("INSERT INTO \"" + table.replace("\"", "\"\"") + "\" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < channels.length; i++) {
			sql.append(i == 0 ? "" : ", ").append('"').append(channels[i].replace("\"", "\"\"")).append('"');
			marks.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(marks).append(")");
		try {
			prepare(sql.toString());
			exec("BEGIN");
			for (double[] row : data) {
				for (int c = 0; c < channels.length; c++) {
					bind(c + 1, Double.isNaN(row[c]) ? null : row[c]);
				}
				execute();
				reset();
			}
			exec("COMMIT");
		} catch (SQLiteException e) {
			exec("ROLLBACK");
			throw e;
		} finally {
			dispose();
		}
	}

	public final void queueInsertData(String table, String[] channels, double[][] data) throws SQLiteException {
		insertData(table, channels, data);
	}

	/** @return column 0 of the first row */
	public final Object queryObject(String sql) throws SQLiteException {
		return queryRowValues(sql, List.of(0)).get(0);
	}

	public final Object querySingleValue(String sql) throws SQLiteException {
		return queryObject(sql);
	}

	/** @return column 0 of the first row as an int; -1 when there is no row */
	public final int queryInt(String sql) throws SQLiteException {
		ArrayList<Object> rows = queryRows(sql, List.of(0));
		if (rows.isEmpty()) {
			return -1;
		}
		Object o = ((Object[]) rows.get(0))[0];
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
	}

	/** @return the given columns of the first row; "No result set" when there is none */
	public final ArrayList<Object> queryRowValues(String sql, List<?> columns) throws SQLiteException {
		try {
			prepare(sql);
			if (!step()) {
				throw new SQLiteException(-1, "No result set");
			}
			ArrayList<Object> row = new ArrayList<Object>();
			for (Object c : columns) {
				row.add(columnValue((Integer) c));
			}
			return row;
		} finally {
			dispose();
		}
	}

	public final ArrayList queryRow(String sql, List<?> columns) throws SQLiteException {
		return queryRowValues(sql, columns);
	}

	/** @return one Object[] per row, holding the given columns */
	public final ArrayList queryRows(String sql, List<?> columns) throws SQLiteException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		try {
			prepare(sql);
			while (step()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = columnValue((Integer) columns.get(i));
				}
				rows.add(row);
			}
		} finally {
			dispose();
		}
		return rows;
	}

	/** Rows as Object[]; with one column, the values themselves. */
	public final ArrayList queryColumns(String sql, List<?> columns) throws SQLiteException {
		ArrayList rows = queryRows(sql, columns);
		if (columns.size() == 1) {
			ArrayList<Object> values = new ArrayList<Object>();
			for (Object row : rows) {
				values.add(((Object[]) row)[0]);
			}
			return values;
		}
		return rows;
	}

	public final ArrayList queryColumnsNewDatabase(String sql, List<?> columns) throws SQLiteException {
		return queryColumns(sql, columns);
	}

	/** @return the given columns of every row, one after the other */
	public final ArrayList<Object> queryColumnValues(String sql, List<?> columns) throws SQLiteException {
		ArrayList<Object> values = new ArrayList<Object>();
		for (Object row : queryRows(sql, columns)) {
			values.addAll(Arrays.asList((Object[]) row));
		}
		return values;
	}

	public final ArrayList queryList(String sql, List<?> columns) throws SQLiteException {
		return queryColumnValues(sql, columns);
	}
}
