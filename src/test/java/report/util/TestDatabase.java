/*
 * Points the application and report JNDI names at one OracleStandInDataSource and rebuilds DREPORT
 * from SQL scripts; reset() must run before anything looks the data source up.
 */
package report.util;

import intellsoft.db.DBUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;

import stubs.OracleStandInDataSource;

/** Binds the JNDI names the code uses to the Oracle stand-in and lays the database afresh. */
public class TestDatabase {
	/** The name the session's db_name and db_report carry. */
	public static final String APP = "jdbc/APPDS";
	/**
	 * Static, so the names are bound once per JVM and later resets only rebuild the schema.
	 */
	private static boolean bound;

	public static void reset() throws Exception {
		if (!bound) {
			Context comp = (Context) new InitialContext().lookup("java:comp");
			OracleStandInDataSource ds = new OracleStandInDataSource();
			NamingUtil.bind(comp, "env/" + ReportConstants.dbReportName, ds);
			NamingUtil.bind(comp, "env/" + APP, ds);
			bound = true;
		}
		// The schema is dropped first, so the scripts, run in this order, start without it; paths
		// resolve from the working directory.
		sql("DROP SCHEMA IF EXISTS DREPORT CASCADE", read("stubs/oracle.sql"), read("src/main/sql/dreport.sql"));
	}

	public static void sql(String... statements) throws Exception {
		Connection con = DBUtil.getRawConnection(APP);
		try {
			Statement st = con.createStatement();
			for (String statement : statements) {
				// Statements run in order; a failing one stops the rest, and finally still closes
				// the connection.
				st.execute(statement);
			}
		} finally {
			con.close();
		}
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
