package intellsoft.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data access by JNDI name. Errors are printed and give an empty RecordSet or null, except in
 * CALL_SP_I, which throws.
 */
public class DBUtil {

	/** Input parameter N of type T (S text, L number) in a CALL_SP_I call: ?2S, ?3L ... */
	private static final Pattern SP_PARAM = Pattern.compile("\\?\\d+([SL])");

	public static Connection getRawConnection(String name) {
		try {
			return ConnectionFactory.getConnection(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** params fill the ? markers of sql in order. */
	public static RecordSet executeQuery(String name, String sql, Object... params) {
		Connection con = getRawConnection(name);
		try {
			PreparedStatement st = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			ResultSet rs = st.executeQuery();
			RecordSet records = new RecordSet(rs);
			rs.close();
			st.close();
			return records;
		} catch (Exception e) {
			e.printStackTrace();
			return new RecordSet();
		} finally {
			close(con);
		}
	}

	public static String getOneValueString(String name, String sql) {
		RecordSet records = executeQuery(name, sql);
		String value = records.next() ? records.getString(0) : null;
		records.close();
		return value;
	}

	public static int executeUpdate(String name, String sql) {
		Connection con = getRawConnection(name);
		try {
			Statement st = con.createStatement();
			int count = st.executeUpdate(sql);
			st.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			close(con);
		}
	}

	/** Calls a stored function whose result is a number, filling its inputs from values in order. */
	public static long CALL_SP_I(String name, String call, Object[] values) throws Exception {
		Matcher m = SP_PARAM.matcher(call);
		StringBuffer types = new StringBuffer();
		while (m.find()) {
			types.append(m.group(1));
		}
		Connection con = ConnectionFactory.getConnection(name);
		try {
			CallableStatement cs = con.prepareCall(m.replaceAll("?"));
			cs.registerOutParameter(1, Types.NUMERIC);
			for (int i = 0; i < types.length(); i++) {
				if (types.charAt(i) == 'S') {
					cs.setString(i + 2, (String) values[i]);
				} else {
					cs.setLong(i + 2, ((Number) values[i]).longValue());
				}
			}
			cs.execute();
			long result = cs.getBigDecimal(1).longValue();
			cs.close();
			return result;
		} finally {
			con.close();
		}
	}

	private static void close(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
