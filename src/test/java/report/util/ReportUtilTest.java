/*
 * Checks ReportUtil.compileSQL on a stored report whose SQL carries BPAR_, VPARN_ and ~XPAR_~
 * markers, both by reading the SQL it builds and by running that SQL on the test database. It also
 * checks ParameterGetter.getSystemParams and CommonFunctions' sequence and lookup helpers. The
 * @BeforeClass method rebuilds the schema once and loads eight patients, report 1 and its field
 * rows 11 to 17. Each test then adds its own rows or objects to that shared database. Values reach
 * compileSQL as a map built from values(), and names() turns a compiled query into the patient
 * names it selects.
 */
package report.util;

import static org.junit.Assert.*;

import intellsoft.db.DBUtil;
import intellsoft.db.RecordSet;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportUtilTest {
	/**
	 * Shared with TestDatabase, which binds this name to the data source that DBUtil reads through
	 * here.
	 */
	static final String APP = TestDatabase.APP;

	@BeforeClass
	public static void database() throws Exception {
		// Drops and recreates DREPORT, so the tables below start empty; it runs once for the
		// class, and the tests share whatever each of them inserts.
		TestDatabase.reset();
		// SOURCE_SQL names SCHEMA.PATIENT, yet the compiled query runs against DREPORT.PATIENT, so
		// SCHEMA. has to become the prefix compileSQL is given. Each BPAR_ marker stands for the
		// field rows with that PARAM_NAME: BPAR_AGE has two, a lower and an upper bound. LOOKUP 1
		// marks the city and ward fields, whose values arrive with display texts.
		TestDatabase.sql("CREATE TABLE DREPORT.PATIENT (ID NUMERIC, NAME VARCHAR(20), AGE NUMERIC, CITY_ID NUMERIC, WARD VARCHAR(5), ADMITTED DATE, OWNER VARCHAR(10))",
				"INSERT INTO DREPORT.PATIENT VALUES (1, 'Nguyen A', 35, 1, 'W7', DATE '2020-02-05', 'admin'),"
						+ " (2, 'Nguyen B', 65, 1, 'W7', DATE '2020-02-05', 'admin'), (3, 'Tran C', 40, 1, 'W7', DATE '2020-02-05', 'admin'),"
						+ " (4, 'Nguyen D', 40, 3, 'W7', DATE '2020-02-05', 'admin'), (5, 'Nguyen E', 40, 2, 'W8', DATE '2020-02-05', 'admin'),"
						+ " (6, 'Nguyen F', 40, 2, 'W7', DATE '2020-03-01', 'admin'), (7, 'Nguyen G', 40, 2, 'W7', DATE '2020-02-10', 'guest'),"
						+ " (8, 'Nguyen H', 40, 2, 'W7', DATE '2020-02-10', 'admin')",
				"INSERT INTO DREPORT.DR_REPORT (REPORT_ID, REPORT_TYPE, SOURCE_SQL) VALUES (1, 2, 'SELECT NAME FROM SCHEMA.PATIENT WHERE BPAR_AGE"
						+ " AND BPAR_NAME AND BPAR_ADM AND BPAR_CITY AND BPAR_WARD AND ID > VPARN_MIN AND OWNER = ~XPAR_USER~ ORDER BY NAME')",
				"INSERT INTO DREPORT.DR_REPORT_FIELD (ID, REPORT_ID, PARAM_NAME, PARAM_MODE, PARAM_ORDER, FIELD_NAME, FIELD_TYPE, OPERATION, LOOKUP) VALUES"
						+ " (11, 1, 'BPAR_AGE', 0, 1, 'AGE', 'adNumeric', '>=', 0), (12, 1, 'BPAR_AGE', 0, 2, 'AGE', 'adNumeric', '<', 0),"
						+ " (13, 1, 'BPAR_NAME', 0, 3, 'NAME', 'adVarChar', 'Like', 0), (14, 1, 'BPAR_ADM', 0, 4, 'ADMITTED', 'adDBTimeStamp', 'B', 0),"
						+ " (15, 1, 'BPAR_CITY', 0, 5, 'CITY_ID', 'adNumeric', 'IN', 1), (16, 1, 'BPAR_WARD', 0, 6, 'WARD', 'adVarChar', '=', 1),"
						+ " (17, 1, 'VPARN_MIN', 0, 7, 'ID', 'adNumeric', '=', 0)");
	}

	/**
	 * Runs the query through DBUtil on APP and collects the NAME column in row order; a query that
	 * selects nothing gives an empty list, printed as [].
	 */
	static List<String> names(String sql) {
		List<String> names = new ArrayList<String>();
		RecordSet rs = DBUtil.executeQuery(APP, sql);
		while (rs.next()) {
			names.add(rs.getString("NAME"));
		}
		return names;
	}

	/** The values the page sends for fields 11 to 17, each in the form ParamBuilder gives it. */
	static Object[] values() {
		// Index i belongs to field 11+i and PARAM_ORDER 1+i. Numbers come as Long, the name as a
		// Like pattern and the date range as two Timestamps. Each lookup field comes as a pair of
		// arrays, its codes and then their displayed texts; the ward leaves its texts null.
		return new Object[] { 30L, 60L, "Nguyen%",
				new Object[] { Timestamp.valueOf("2020-02-01 00:00:00"), Timestamp.valueOf("2020-02-28 00:00:00") },
				new Object[] { new Object[] { "1", "2" }, new Object[] { "Hà Nội", "Hải Phòng" } },
				new Object[] { new Object[] { "W7" }, null }, 1L };
	}

	@Test
	public void compileSQL() throws Exception {
		Map<String, Object> byId = new HashMap<String, Object>();
		Map<String, Object> byOrder = new HashMap<String, Object>();
		// The same seven values are keyed two ways: by field ID for the call with "no" and by
		// PARAM_ORDER for the call with "yes". The third assertion below requires both calls to
		// give the same SQL.
		for (int i = 0; i < 7; i++) {
			byId.put(String.valueOf(11 + i), values()[i]);
			byOrder.put(String.valueOf(1 + i), values()[i]);
		}
		String[][] usrData = { { "XPAR_USER", "admin" } };
		String sql = ReportUtil.compileSQL("oracle", "DREPORT.", "DREPORT.", "1", usrData, byId, "no");
		assertTrue(sql, sql.contains("AGE >= 30 and AGE < 60"));
		// Worked through the patients: age 30 to under 60 drops 2, Nguyen% drops 3, the admission
		// range drops 6, cities 1 and 2 drop 4, ward W7 drops 5, ID > 1 drops 1 and owner admin
		// drops 7, which leaves only Nguyen H.
		assertEquals("[Nguyen H]", names(sql).toString());
		assertEquals(sql, ReportUtil.compileSQL("oracle", "DREPORT.", "DREPORT.", "1", usrData, byOrder, "yes"));

		// conditions with no value select nothing, and a missing date range is today
		Map<String, Object> onlyMin = new HashMap<String, Object>();
		// Only field 17 has a value, which is enough for compileSQL to return SQL.
		onlyMin.put("17", 1L);
		sql = ReportUtil.compileSQL("oracle", "DREPORT.", "DREPORT.", "1", usrData, onlyMin, "no");
		// The expected date is today's, in the dd/MM/yyyy form that the compiled TO_DATE call
		// carries, taken in the default time zone.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		// BPAR_AGE has two field rows yet gives a single 1=0, as does BPAR_NAME; the absent range
		// for BPAR_ADM starts at midnight today.
		assertTrue(sql, sql.contains("WHERE 1=0 AND 1=0 AND ADMITTED between TO_DATE('" + today + " 00:00:00'"));
		// 1=0 leaves the result empty whatever the other conditions are.
		assertEquals("[]", names(sql).toString());

		// a mandatory VPAR with no value gives no SQL
		assertEquals("", ReportUtil.compileSQL("oracle", "DREPORT.", "DREPORT.", "1", usrData, new HashMap(), "no"));

		// an operation that is not defined is an error, not SQL with its marker left in
		TestDatabase.sql("INSERT INTO DREPORT.DR_REPORT (REPORT_ID, REPORT_TYPE, SOURCE_SQL) VALUES (2, 2, 'SELECT NAME FROM DREPORT.PATIENT WHERE BPAR_AGE')",
				"INSERT INTO DREPORT.DR_REPORT_FIELD (ID, REPORT_ID, PARAM_NAME, PARAM_MODE, PARAM_ORDER, FIELD_NAME, FIELD_TYPE, OPERATION, LOOKUP)"
						+ " VALUES (21, 2, 'BPAR_AGE', 0, 1, 'AGE', 'adNumeric', '<>', 0)");
		// Field 21 belongs to report 2. The map still holds field 17, which report 2 does not use.
		onlyMin.put("21", 30L);
		try {
			// fail gets the SQL as its message, so a call that returns instead of throwing shows
			// what it produced. fail's AssertionError is not a ServletException, so the catch
			// below does not swallow it.
			fail(ReportUtil.compileSQL("oracle", "DREPORT.", "DREPORT.", "2", usrData, onlyMin, "no"));
		} catch (ServletException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("operation <> not defined"));
		}
	}

	@Test
	public void systemParams() throws Exception {
		// The first column picks whose default a row is: the NULL rows apply to any id, and the
		// row for 5 gives id 5 its own TITLE. The row whose last column is 1 has its value worked
		// out, so 2*3 comes back as the string 6.
		TestDatabase.sql("INSERT INTO DREPORT.DR_DEFAULT_INFO VALUES (NULL, 'TITLE', 'Chung', 0), (NULL, 'SIX', '2*3', 1), (5, 'TITLE', 'Riêng', 0)");
		Map params = ParameterGetter.getSystemParams(APP, "DREPORT.", 5L);
		assertEquals("Riêng", params.get("TITLE"));
		assertEquals("6", params.get("SIX"));
		// Id 6 has no row of its own, so it falls back to the NULL row's TITLE.
		assertEquals("Chung", ParameterGetter.getSystemParams(APP, "DREPORT.", 6L).get("TITLE"));
	}

	@Test
	public void lookups() throws Exception {
		// SEQ_BARE lies outside DREPORT, so dropping the schema in reset does not remove it;
		// dropping it here lets START 40 hold on every run.
		TestDatabase.sql("CREATE SEQUENCE DREPORT.SEQ_KEY", "DROP SEQUENCE IF EXISTS SEQ_BARE", "CREATE SEQUENCE SEQ_BARE START 40",
				"CREATE TABLE DREPORT.CITY (ID NUMERIC, CODE VARCHAR(5), NAME VARCHAR(20))",
				"INSERT INTO DREPORT.CITY VALUES (1, 'HN', 'Hà Nội'), (2, 'HP', 'Hải Phòng')");
		// Each call takes the sequence's next value: 1, then 2.
		assertEquals(Long.valueOf(1), CommonFunctions.GetPrimaryKeyFromSequence(APP, "DREPORT.SEQ_KEY"));
		assertEquals(Long.valueOf(2), CommonFunctions.GetPrimaryKeyFromSequence(APP, "DREPORT.SEQ_KEY"));
		assertEquals(Long.valueOf(40), CommonFunctions.GetPrimaryKeyFromSequence(APP, "SEQ_BARE"));
		// A sequence that does not exist gives null, not an exception.
		assertNull(CommonFunctions.GetPrimaryKeyFromSequence(APP, "NO_SUCH_SEQ"));

		// The query's first column is matched against the key and its second column is returned,
		// so key 2 finds Hải Phòng.
		assertEquals("Hải Phòng", CommonFunctions.GetDisplayedFieldValue(APP, "select id, name from DREPORT.CITY", 2L));
		// A String key is matched against a text column, and the query may already carry its own
		// WHERE clause.
		assertEquals("Hà Nội", CommonFunctions.GetDisplayedFieldValue(APP, "select code, name from DREPORT.CITY where id > 0", "HN"));
		// No row has id 9, so the result is null.
		assertNull(CommonFunctions.GetDisplayedFieldValue(APP, "select id, name from DREPORT.CITY", 9L));
	}
}
