/*
 * Checks the static helpers of CommonFunctions with no servlet container or database. The request
 * and response are dynamic proxies backed by plain maps. The other tests call the converters,
 * formatters and SQL text builders directly, with fixed inputs that include empty, null,
 * unparsable and unsupported-type cases.
 */
package report.util;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class CommonFunctionsTest {

	/**
	 * Built once with the same pattern the formatters use, so date strings produced in the tests
	 * can be compared exactly.
	 */
	private static final Timestamp NOON = CommonFunctions.toTimeStamp("05/02/2020 12:30:00", "dd/MM/yyyy HH:mm:ss");

	/** A request whose parameters (attributes under "@name") come from the map; a response whose headers go into it. */
	static Object fake(Class<?> type, final Map<String, Object> values) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Every setter stores its first argument as the key and its second as the value. So
			// setHeader and setDateHeader land in the map, and a long date header is boxed as a
			// Long.
			if (method.getName().startsWith("set")) {
				return values.put((String) args[0], args[1]);
			}
			// Every other call looks up its first argument, with an "@" prefix for getAttribute.
			// So getParameter("b") reads key b, while getAttribute("b") reads "@b".
			return values.get((method.getName().equals("getAttribute") ? "@" : "") + args[0]);
		});
	}

	@Test
	public void requestHelpers() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("n", "12");
		values.put("t", "abc");
		values.put("b", "false");
		values.put("e", "");
		values.put("d", "05/02/2020");
		HttpServletRequest req = (HttpServletRequest) fake(HttpServletRequest.class, values);

		assertEquals("abc", CommonFunctions.getParam(req, "t"));
		// A missing parameter gives an empty string, not null.
		assertEquals("", CommonFunctions.getParam(req, "missing"));
		assertEquals("", CommonFunctions.getParam(req, "missing", CommonFunctions.Text_TYPE));
		assertEquals("05/02/2020", CommonFunctions.getParam(req, "d", CommonFunctions.Date_TYPE));
		assertEquals("12", CommonFunctions.getParam(req, "n", CommonFunctions.Number_TYPE));
		// A non-numeric value under Number_TYPE gives Integer.MIN_VALUE as text, which isEmpty
		// below treats as empty.
		assertEquals(String.valueOf(Integer.MIN_VALUE), CommonFunctions.getParam(req, "t", CommonFunctions.Number_TYPE));
		assertEquals(Long.valueOf(12), CommonFunctions.getParamLong(req, "n"));
		// An empty parameter and an absent one both give null.
		assertNull(CommonFunctions.getParamLong(req, "e"));
		assertNull(CommonFunctions.getParamLong(req, "missing"));
		assertEquals(Boolean.FALSE, CommonFunctions.getParamBoolean(req, "b"));
		// A missing boolean parameter defaults to TRUE.
		assertEquals(Boolean.TRUE, CommonFunctions.getParamBoolean(req, "missing"));
		// Once attribute "@b" is set, getParamBoolean returns it instead of the "false" parameter.
		values.put("@b", Boolean.TRUE);
		assertEquals(Boolean.TRUE, CommonFunctions.getParamBoolean(req, "b"));

		Map<String, Object> headers = new HashMap<String, Object>();
		CommonFunctions.setHeader((HttpServletResponse) fake(HttpServletResponse.class, headers));
		assertEquals("no-cache", headers.get("Cache-Control"));
		assertEquals("no-cache", headers.get("Pragma"));
		// Expires is asserted as the Long -1, because the proxy stored a date header.
		assertEquals(-1L, headers.get("Expires"));
	}

	@Test
	public void conversionAndFormatting() throws Exception {
		assertEquals("Long,5", CommonFunctions.encodeObject(Long.valueOf(5)));
		// Commas and semicolons become '~' and '^' and the text is then URL-encoded, which is why
		// '~' shows as %7E, '^' as %5E and the space as '+'.
		assertEquals("String,a%7Eb%5Ec+d", CommonFunctions.encodeObject("a,b;c d"));
		assertEquals("Date,05/02/2020 12:30:00", CommonFunctions.encodeObject(NOON));
		// An unsupported type such as Integer gives an empty string, not a type prefix.
		assertEquals("", CommonFunctions.encodeObject(Integer.valueOf(1)));
		assertEquals("String,", CommonFunctions.encodeObject(""));
		// The type prefix comes from the elements, followed by the values joined with commas; {1L,
		// 2L} gives "Long,1,2".
		assertEquals("String,", CommonFunctions.encodeArray(new Object[] { "" }));
		assertEquals("Long,1,2", CommonFunctions.encodeArray(new Object[] { 1L, 2L }));

		assertNull(CommonFunctions.toLong(""));
		assertEquals(Long.valueOf(7), CommonFunctions.toLong("7"));
		assertNull(CommonFunctions.toDouble(null));
		assertEquals(Double.valueOf(1.5), CommonFunctions.toDouble("1.5"));
		assertEquals("2020-02-05", CommonFunctions.toDateString(NOON.getTime(), "yyyy-MM-dd"));
		assertEquals("", CommonFunctions.toDateString((java.util.Date) null, "yyyy"));

		// Integer.MIN_VALUE counts as empty both as an int and as its text, while "0" does not.
		assertTrue(CommonFunctions.isEmpty(Integer.MIN_VALUE));
		assertTrue(CommonFunctions.isEmpty(String.valueOf(Integer.MIN_VALUE)));
		assertFalse(CommonFunctions.isEmpty("0"));
		assertTrue(CommonFunctions.isNumber("1.5"));
		// An empty string counts as a number.
		assertTrue(CommonFunctions.isNumber(""));
		assertFalse(CommonFunctions.isNumber("12d"));

		// Grouping with rounding: 1234567.6 becomes 1,234,568.
		assertEquals("1,234,568", CommonFunctions.getNumberFormat("1234567.6"));
		assertEquals("", CommonFunctions.getNumberFormat(""));
		assertEquals("3.14", CommonFunctions.getNumberFormat(3.14159, "#.##"));
		assertEquals("12:30", CommonFunctions.getString(NOON, "HH:mm"));
		assertEquals("", CommonFunctions.getString((Timestamp) null, "HH:mm"));
		assertEquals("2020-02-05", CommonFunctions.toDate("05/02/2020", "dd/MM/yyyy").toString());
		// unreadable text is an error, not the current time
		assertThrows(IllegalArgumentException.class, () -> CommonFunctions.toTimeStamp("x", "dd/MM/yyyy"));
		assertThrows(IllegalArgumentException.class, () -> CommonFunctions.toDate("x", "dd/MM/yyyy"));
		assertEquals("", CommonFunctions.ShowObject((Long) null));
		assertEquals("5", CommonFunctions.ShowObject((Object) Integer.valueOf(5)));
		assertEquals("", CommonFunctions.formatDate(null, "yyyy"));

		// Each dialect gets its own SQL date expression, and "MySQL" is accepted in mixed case.
		assertEquals("TO_DATE('05/02/2020 12:30:00','DD/MM/YYYY HH24:MI:SS')", CommonFunctions.toDbDateString(NOON, "oracle"));
		assertEquals("CONVERT(DATETIME,'2020-02-05 12:30:00',120)", CommonFunctions.toDbDateString(NOON, "mssql"));
		assertEquals("STR_TO_DATE('05/02/2020 12:30:00','%d/%m/%Y %H:%i:%s')", CommonFunctions.toDbDateString(NOON, "MySQL"));
		// An unknown dialect gives an empty string.
		assertEquals("", CommonFunctions.toDbDateString(NOON, "db2"));

		assertTrue(CommonFunctions.isObjectInArray("b", new Object[] { "a", "b" }));
		assertFalse(CommonFunctions.isObjectInArray("c", new Object[] { "a", "b" }));
		assertEquals("a-b-c", CommonFunctions.joinString(new String[] { "a", "b", "c" }, "-"));
		ArrayList<String[]> lines = new ArrayList<String[]>();
		lines.add(new String[] { "1", "A" });
		lines.add(new String[] { "2", "B" });
		assertEquals("1,A;2,B", CommonFunctions.joinString(lines, ",", ";"));
		assertEquals("", CommonFunctions.joinString(new ArrayList<String[]>(), ",", ";"));
	}

	@Test
	public void sqlText() throws Exception {
		// Single quotes are doubled inside the quoted literal.
		assertEquals("'O''Neil'", CommonFunctions.getPreparedStringForObject("oracle", "O'Neil"));
		assertEquals("42", CommonFunctions.getPreparedStringForObject("oracle", Long.valueOf(42)));
		assertEquals(CommonFunctions.toDbDateString(NOON, "oracle"), CommonFunctions.getPreparedStringForObject("oracle", NOON));
		// A null value gives Java null, not the text NULL.
		assertNull(CommonFunctions.getPreparedStringForObject("oracle", null));
		try {
			CommonFunctions.getPreparedStringForObject("oracle", Integer.valueOf(1));
			fail("Integer has no SQL form");
		} catch (Exception expected) {
		}

		// Oracle rownum paging for rows 11 to 20 inclusive: the upper bound filters the inner
		// query, and the lower bound filters rnum outside.
		assertEquals("select * from ( select a.*, rownum rnum from ( select x from t ) a where rownum <= 20 ) where rnum >= 11",
				CommonFunctions.buildPagingSQL("select x from t", 11, 20));

		// A LinkedHashMap fixes the key order, so the clause text can be compared exactly.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", "it's");
		map.put("qty", Long.valueOf(3));
		map.put("made", NOON);
		map.put("note", null);
		// Keys are upper-cased, and dates take the CONVERT form seen for mssql above. With true,
		// the parts are joined by "and" and null becomes "is null"; with false, they are joined by
		// commas and null becomes "= null".
		assertEquals("NAME = 'it''s' and QTY = 3 and MADE = CONVERT(DATETIME,'2020-02-05 12:30:00',120) and NOTE is null",
				CommonFunctions.getPreparedSQLClause(map, true));
		assertEquals("NAME = 'it''s',QTY = 3,MADE = CONVERT(DATETIME,'2020-02-05 12:30:00',120),NOTE = null",
				CommonFunctions.getPreparedSQLClause(map, false));
		// The unprepared form writes ? placeholders instead of values, and upper-case AND and IS
		// NULL.
		assertEquals("NAME =? AND QTY =? AND MADE =? AND NOTE IS NULL", CommonFunctions.getUnPreparedSQLClause(map, true));
		assertEquals("NAME =?,QTY =?,MADE =?,NOTE = NULL", CommonFunctions.getUnPreparedSQLClause(map, false));
		// A single Integer value anywhere in the map makes the whole clause fail.
		map.put("bad", Integer.valueOf(1));
		try {
			CommonFunctions.getPreparedSQLClause(map, true);
			fail("Integer has no SQL form");
		} catch (Exception expected) {
		}
	}

	@Test
	public void comboTagByList() {
		// The list is read as value,label pairs. cditFirstItem marks the first option as selected.
		assertEquals("<option value='1' selected >A</option><option value='2'>B</option>",
				CommonFunctions.GetComboTagByList("1,A,2,B", ",", "", "cditFirstItem"));
		// A non-empty prompt adds a leading option with value -1, and the option whose value
		// equals the last argument is marked selected.
		assertEquals("<option value='-1'>Chọn</option><option value='1'>A</option><option value='2' selected >B</option>",
				CommonFunctions.GetComboTagByList("1,A,2,B", ",", "Chọn", "2"));
		assertEquals("<option value='1'>A</option>", CommonFunctions.GetComboTagByList("1,A", ",", "", null));
		// A trailing value with no label is dropped.
		assertEquals("<option value='1'>A</option>", CommonFunctions.GetComboTagByList("1,A,2", ",", "", null));
		// An empty list gives a single option with an empty value and a fixed message.
		assertEquals("<option value=''>Không tồn tại</option>", CommonFunctions.GetComboTagByList("", ",", "", null));
	}
}
