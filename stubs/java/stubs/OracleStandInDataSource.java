/*
 * Stand-in for the Oracle database server, which cannot be had here. A javax.sql.DataSource that
 * opens PostgreSQL connections (settings: standin.properties) and wraps them so that the report
 * code meets what Oracle's driver gives: result sets are oracle.jdbc.OracleResultSets, BLOB
 * columns come as oracle.sql.BLOB locators that read and write the row, result-set metadata
 * gives Oracle's type names, and closing a connection with auto-commit off commits.
 * stubs/oracle.sql gives PostgreSQL schema DREPORT, type BLOB, EMPTY_BLOB(), DUAL and CO_GET_KEYS.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public class OracleStandInDataSource implements DataSource {

	/** An updatable query on one table; the row's ctid is selected alongside, as a last column. */
	private static final Pattern ONE_TABLE = Pattern.compile("(?is)^(\\s*select\\s+.+?)(\\s+from\\s+([\\w.]+).*)$");

	private final Properties settings = new Properties();

	public OracleStandInDataSource() throws IOException {
		InputStream in = OracleStandInDataSource.class.getResourceAsStream("/standin.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
	}

	public Connection getConnection() throws SQLException {
		Connection pg = new org.postgresql.Driver().connect(settings.getProperty("url"), settings);
		return (Connection) wrap(Connection.class, pg, new ConnectionHandler(pg));
	}

	/**
	 * The user and password are ignored: every connection is made with whatever standin.properties
	 * holds, whereas a DataSource connects as the user it is given.
	 */
	public Connection getConnection(String user, String password) throws SQLException {
		return getConnection();
	}

	/**
	 * Nothing set here is kept. The setters ignore their argument, getLogWriter gives null and
	 * getLoginTimeout gives 0 whatever was set, whereas a DataSource returns the values set.
	 */
	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	public void setLoginTimeout(int seconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * unwrap always throws and isWrapperFor gives false, even for DataSource itself. JDBC's
	 * Wrapper contract has unwrap return the object when it implements the asked interface, and
	 * isWrapperFor give true then.
	 */
	public <T> T unwrap(Class<T> type) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class<?> type) {
		return false;
	}

	static Object wrap(Class<?> type, Object target, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Oracle's name for a PostgreSQL column type. */
	static String oracleTypeName(String pgType) {
		if (pgType.matches("varchar|text|bpchar|char|name")) {
			return "VARCHAR2";
		}
		if (pgType.matches("numeric|int2|int4|int8|float4|float8")) {
			return "NUMBER";
		}
		if (pgType.matches("date|timestamp|timestamptz")) {
			return "DATE";
		}
		return pgType.equals("bytea") ? "BLOB" : pgType.toUpperCase();
	}

	static class ConnectionHandler implements InvocationHandler {
		private final Connection pg;

		ConnectionHandler(Connection pg) {
			this.pg = pg;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("close") && !pg.isClosed() && !pg.getAutoCommit()) {
				pg.commit();
			}
			String table = null;
			if (name.equals("prepareStatement") && args.length >= 3 && args[2].equals(ResultSet.CONCUR_UPDATABLE)) {
				// PostgreSQL's driver writes no BLOB locators: the stand-in updates the row itself
				Matcher m = ONE_TABLE.matcher((String) args[0]);
				if (m.matches()) {
					table = m.group(3);
					args = args.clone();
					args[0] = m.group(1) + ", ctid" + m.group(2);
				}
				args[2] = ResultSet.CONCUR_READ_ONLY;
			}
			Object result = call(pg, method, args);
			if (result instanceof Statement) {
				return wrap(method.getReturnType(), result, new StatementHandler((Statement) result, pg, table));
			}
			return result;
		}
	}

	static class StatementHandler implements InvocationHandler {
		private final Statement statement;
		private final Connection pg;
		private final String table;

		StatementHandler(Statement statement, Connection pg, String table) {
			this.statement = statement;
			this.pg = pg;
			this.table = table;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = call(statement, method, args);
			if (result instanceof ResultSet) {
				return wrap(OracleResultSet.class, result, new ResultSetHandler((ResultSet) result, pg, table));
			}
			return result;
		}
	}

	/** The row a BLOB belongs to: its table, and its ctid, which moves with every update. */
	static class Row {
		final Connection pg;
		final String table;
		String ctid;

		Row(Connection pg, String table, String ctid) {
			this.pg = pg;
			this.table = table;
			this.ctid = ctid;
		}

		void write(String column, byte[] bytes) throws SQLException {
			PreparedStatement st = pg.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE ctid = ?::tid RETURNING ctid");
			try {
				st.setBytes(1, bytes);
				st.setString(2, ctid);
				ResultSet rs = st.executeQuery();
				rs.next();
				ctid = rs.getString(1);
			} finally {
				st.close();
			}
		}

		byte[] read(String column) throws SQLException {
			PreparedStatement st = pg.prepareStatement("SELECT " + column + " FROM " + table + " WHERE ctid = ?::tid");
			try {
				st.setString(1, ctid);
				ResultSet rs = st.executeQuery();
				rs.next();
				return rs.getBytes(1);
			} finally {
				st.close();
			}
		}
	}

	static class ResultSetHandler implements InvocationHandler {
		private final ResultSet rs;
		private final Connection pg;
		private final String table;
		private Row row;
		/** Values written to the current row by updateRow, and those still pending. */
		private final Map<Integer, byte[]> written = new HashMap<Integer, byte[]>();
		private final Map<Integer, byte[]> pending = new HashMap<Integer, byte[]>();
		private Boolean blobWasNull;

		ResultSetHandler(ResultSet rs, Connection pg, String table) {
			this.rs = rs;
			this.pg = pg;
			this.table = table;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("wasNull") && blobWasNull != null) {
				return blobWasNull;
			}
			blobWasNull = null;
			if (name.equals("getBLOB")) {
				int column = (Integer) args[0];
				byte[] bytes = written.containsKey(column) ? written.get(column) : rs.getBytes(column);
				blobWasNull = bytes == null;
				return bytes == null ? null : new StandInBlob(bytes, row, rs.getMetaData().getColumnName(column));
			}
			if (name.equals("updateBLOB")) {
				// A BLOB that is not one of this stub's is stored as zero bytes, not as its
				// content, unlike Oracle's driver, which writes the BLOB's content.
				pending.put((Integer) args[0], args[1] instanceof StandInBlob ? ((StandInBlob) args[1]).bytes : new byte[0]);
				return null;
			}
			if (name.equals("updateNull")) {
				pending.put((Integer) args[0], null);
				return null;
			}
			if (name.equals("updateRow")) {
				for (Map.Entry<Integer, byte[]> e : pending.entrySet()) {
					row.write(rs.getMetaData().getColumnName(e.getKey()), e.getValue());
				}
				written.putAll(pending);
				pending.clear();
				return null;
			}
			if (name.equals("refreshRow")) {
				for (Integer column : written.keySet()) {
					written.put(column, row.read(rs.getMetaData().getColumnName(column)));
				}
				return null;
			}
			if (name.equals("getMetaData")) {
				ResultSetMetaData md = rs.getMetaData();
				return wrap(ResultSetMetaData.class, md, new MetaDataHandler(md, table == null ? 0 : 1));
			}
			Object result = call(rs, method, args);
			if (name.equals("next") || name.equals("previous") || name.equals("absolute") || name.equals("first")) {
				written.clear();
				pending.clear();
				row = table != null && (Boolean) result ? new Row(pg, table, rs.getString(rs.getMetaData().getColumnCount())) : null;
			}
			return result;
		}
	}

	/** Oracle's type names; the ctid column selected for an updatable query stays hidden. */
	static class MetaDataHandler implements InvocationHandler {
		private final ResultSetMetaData md;
		private final int hidden;

		MetaDataHandler(ResultSetMetaData md, int hidden) {
			this.md = md;
			this.hidden = hidden;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = call(md, method, args);
			if (method.getName().equals("getColumnCount")) {
				return (Integer) result - hidden;
			}
			if (method.getName().equals("getColumnTypeName")) {
				return oracleTypeName((String) result);
			}
			return result;
		}
	}

	/** A BLOB locator over the column's bytes; what is written through setBinaryStream goes into the row. */
	static class StandInBlob extends BLOB {
		final byte[] bytes;
		private final Row row;
		private final String column;

		StandInBlob(byte[] bytes, Row row, String column) {
			super();
			this.bytes = bytes;
			this.row = row;
			this.column = column;
		}

		public InputStream getBinaryStream() {
			return new ByteArrayInputStream(bytes);
		}

		public long getLength() {
			return bytes.length;
		}

		public long length() {
			return bytes.length;
		}

		public OutputStream setBinaryStream(long pos) throws SQLException {
			if (row == null) {
				throw new SQLException("the BLOB was not selected for update");
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream() {
				public void flush() throws IOException {
					try {
						row.write(column, toByteArray());
					} catch (SQLException e) {
						throw new IOException(e);
					}
				}

				public void close() throws IOException {
					flush();
				}
			};
			// positions count from 1: what stands before pos is kept
			out.write(bytes, 0, (int) Math.max(0, Math.min(pos - 1, bytes.length)));
			return out;
		}
	}
}
