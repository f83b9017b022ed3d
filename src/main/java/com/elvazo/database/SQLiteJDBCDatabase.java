/*
 * Adapts one sqlite-jdbc connection to the prepare, bind and step cursor calls of Database. It
 * holds one connection, at most one prepared statement and that statement's result set. A caller
 * opens, prepares, binds, steps through rows and reads columns; reset lets the statement run again
 * and prepare replaces it. JDBC errors become SQLiteException with the JDBC error code kept.
 */
package com.elvazo.database;

import com.almworks.sqlite4java.SQLiteException;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database wrapper over the sqlite-jdbc driver. JDBC errors are handed on as SQLiteException.
 */
public class SQLiteJDBCDatabase extends Database {

	private Connection connection;
	private PreparedStatement statement;
	private ResultSet resultSet;
	/**
	 * True once the current statement has run since it was prepared or reset; step uses it so the
	 * statement runs only on the first call.
	 */
	private boolean executed;

	private static SQLiteException wrap(SQLException e) {
		return new SQLiteException(e.getErrorCode(), e.getMessage(), e);
	}

	@Override
	public void open(File file) throws SQLiteException {
		try {
			// Opening again while a connection is live keeps that connection, even if the file
			// differs.
			if (connection != null && !connection.isClosed()) {
				return;
			}
			connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public void close() throws SQLiteException {
		// The statement and result set are closed first, before the connection they belong to.
		dispose();
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	private Connection connection() throws SQLiteException {
		if (connection == null) {
			throw new SQLiteException(-1, "Database not opened");
		}
		return connection;
	}

	@Override
	public void exec(String sql) throws SQLiteException {
		try (Statement s = connection().createStatement()) {
			s.execute(sql);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public void prepare(String sql) throws SQLiteException {
		// Only one statement is held, so preparing closes the previous statement and its rows.
		dispose();
		try {
			statement = connection().prepareStatement(sql);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	private PreparedStatement statement() throws SQLiteException {
		if (statement == null) {
			throw new SQLiteException(-1, "No statement prepared");
		}
		return statement;
	}

	@Override
	public void bind(int index, Object value) throws SQLiteException {
		try {
			statement().setObject(index, value);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public void execute() throws SQLiteException {
		try {
			closeResult();
			// JDBC's execute() returns true only when the statement yields rows; for an INSERT or
			// UPDATE the result set stays null and step then returns false.
			resultSet = statement().execute() ? statement.getResultSet() : null;
			executed = true;
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public boolean step() throws SQLiteException {
		// The first step runs the statement, so a caller may bind and step without calling
		// execute.
		if (!executed) {
			execute();
		}
		try {
			return resultSet != null && resultSet.next();
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public void fetchResult() throws SQLiteException {
		if (resultSet == null && !executed) {
			throw new SQLiteException(-1, "No result set");
		}
	}

	@Override
	public void reset() throws SQLiteException {
		closeResult();
		executed = false;
	}

	@Override
	public void clearBindings() throws SQLiteException {
		try {
			statement().clearParameters();
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	private void closeResult() {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		resultSet = null;
	}

	@Override
	public void dispose() {
		closeResult();
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		statement = null;
		executed = false;
	}

	private ResultSet row() throws SQLiteException {
		if (resultSet == null) {
			throw new SQLiteException(-1, "No result set");
		}
		return resultSet;
	}

	@Override
	public Object columnValue(int column) throws SQLiteException {
		try {
			// Callers count columns from 0 and JDBC counts from 1, so column 0 reads JDBC column
			// 1.
			return row().getObject(column + 1);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public String columnName(int column) throws SQLiteException {
		try {
			return row().getMetaData().getColumnName(column + 1);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}

	@Override
	public long lastInsertId() throws SQLiteException {
		// last_insert_rowid() is per connection, so this gives the id of this connection's latest
		// insert.
		try (Statement s = connection().createStatement(); ResultSet r = s.executeQuery("SELECT last_insert_rowid()")) {
			return r.next() ? r.getLong(1) : -1;
		} catch (SQLException e) {
			throw wrap(e);
		}
	}
}
