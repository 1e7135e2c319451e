/*
 * Exercises JasperUtil's report layouts stored in the test database: writing and reading a layout
 * column as text or as a stream, compiling a stored design into the stored compiled object and
 * status, loading and replacing that object, migrating designs, and evaluating values. It also
 * checks how XmlJasperUtil turns stored SQL with parameter placeholders into a query that runs but
 * returns no rows, and reads field classes and patterns from its metadata. Reports 1 and 2 are
 * shared across tests, so each test writes the layout it relies on first.
 */
package report.util;

import static org.junit.Assert.*;

import intellsoft.db.DBUtil;
import intellsoft.db.RecordSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.BeforeClass;
import org.junit.Test;

public class JasperUtilTest {
	static final String APP = TestDatabase.APP;

	/** A report named name whose title band is bandHeight high, holding a label 30 high at y=5. */
	static String jrxml(String name, int bandHeight) {
		// With band height 40, the label spans y 5 to 35 and fits; with 10 it overflows the band,
		// which the tests use as a design that fails to compile.
		return "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"" + name + "\""
				+ " pageWidth=\"200\" pageHeight=\"200\" columnWidth=\"200\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\">"
				+ "<queryString><![CDATA[select 1 as N from dual]]></queryString>"
				+ "<title><band height=\"" + bandHeight + "\"><staticText><reportElement x=\"0\" y=\"5\" width=\"50\" height=\"30\"/>"
				+ "<text><![CDATA[Tiêu đề]]></text></staticText></band></title></jasperReport>";
	}

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.reset();
		// Both reports start with status 0.
		TestDatabase.sql("INSERT INTO DREPORT.DR_REPORT (REPORT_ID, REPORT_TYPE, STATUS) VALUES (1, 2, 0)",
				"INSERT INTO DREPORT.DR_REPORT (REPORT_ID, REPORT_TYPE, STATUS) VALUES (2, 2, 0)");
	}

	@Test
	public void layoutAsTextAndStream() throws Exception {
		JasperUtil.writeDBFromString(APP, "DREPORT.", 1L, "SOURCE_LAYOUT", jrxml("First", 40));
		// Text read back has CRLF appended after the stored content.
		assertEquals(jrxml("First", 40) + "\r\n", JasperUtil.readDBToString(APP, "DREPORT.", 1L, "SOURCE_LAYOUT"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(JasperUtil.readDBToOutputStream(APP, "DREPORT.", 1L, "SOURCE_LAYOUT", out));
		assertEquals(JasperUtil.readDBToString(APP, "DREPORT.", 1L, "SOURCE_LAYOUT"), out.toString("UTF-8"));
		// An unknown report id gives false.
		assertFalse(JasperUtil.readDBToOutputStream(APP, "DREPORT.", 9L, "SOURCE_LAYOUT", out));
	}

	@Test
	public void compileLoadAndStore() throws Exception {
		JasperUtil.writeDBFromString(APP, "DREPORT.", 1L, "SOURCE_LAYOUT", jrxml("First", 40));
		// a new report's layout may be NULL
		TestDatabase.sql("UPDATE DREPORT.DR_REPORT SET REPORT_LAYOUT = NULL WHERE REPORT_ID = 1");
		assertTrue(JasperUtil.compileJasperObject(APP, "DREPORT.", 1L));
		// A successful compile sets the status to 2.
		assertEquals("2", DBUtil.getOneValueString(APP, "select status from DREPORT.DR_REPORT where report_id = 1"));
		JasperReport jasper = JasperUtil.getJasperObject(APP, "DREPORT.", 1L);
		assertEquals("First", jasper.getName());
		// The loaded compiled object keeps the design's name and query text.
		assertEquals("select 1 as N from dual", jasper.getQuery().getText());

		TestDatabase.sql("UPDATE DREPORT.DR_REPORT SET REPORT_LAYOUT = NULL WHERE REPORT_ID = 1");
		// setJasperObject stores an already compiled report, and loading it back shows Second in
		// place of First.
		JasperUtil.setJasperObject(APP, "DREPORT.", 1L, JasperCompileManager.compileReport(
				JRXmlLoader.load(new ByteArrayInputStream(jrxml("Second", 40).getBytes("UTF-8")))));
		assertEquals("Second", JasperUtil.getJasperObject(APP, "DREPORT.", 1L).getName());

		// a design whose label reaches outside its band does not compile
		JasperUtil.writeDBFromString(APP, "DREPORT.", 2L, "SOURCE_LAYOUT", jrxml("Broken", 10));
		// A failed compile returns false and leaves the status at 0.
		assertFalse(JasperUtil.compileJasperObject(APP, "DREPORT.", 2L));
		assertEquals("0", DBUtil.getOneValueString(APP, "select status from DREPORT.DR_REPORT where report_id = 2"));
	}

	@Test
	public void migrateGrowsBands() throws Exception {
		JasperUtil.writeDBFromString(APP, "DREPORT.", 2L, "SOURCE_LAYOUT", jrxml("Short", 10));
		// migrate takes report ids as text and rewrites the stored design.
		assertTrue(JasperUtil.migrate(APP, "DREPORT.", "2"));
		String stored = JasperUtil.readDBToString(APP, "DREPORT.", 2L, "SOURCE_LAYOUT");
		JasperDesign design = JRXmlLoader.load(new ByteArrayInputStream(stored.getBytes("UTF-8")));
		// The title band grows from 10 to 36, enough for the label that ends at 35, and the label
		// text survives unchanged.
		assertEquals(36, design.getTitle().getHeight());
		assertEquals("Tiêu đề", ((net.sf.jasperreports.engine.JRStaticText) design.getTitle().getElements()[0]).getText());
		assertTrue(JasperUtil.compileJasperObject(APP, "DREPORT.", 2L));

		// a design that does not load is left as it was
		JasperUtil.writeDBFromString(APP, "DREPORT.", 2L, "SOURCE_LAYOUT", "<jasperReport");
		assertFalse(JasperUtil.migrate(APP, "DREPORT.", "2"));
		// The stored text is still the earlier write, with its CRLF.
		assertEquals("<jasperReport\r\n", JasperUtil.readDBToString(APP, "DREPORT.", 2L, "SOURCE_LAYOUT"));
	}

	@Test
	public void readyValue() {
		// In mode 0 the expression text comes back as it is; in mode 1 it is evaluated, so 1+1
		// gives 2.
		assertEquals("1+1", JasperUtil.getReadyValue(APP, "1+1", 0));
		assertEquals("2", JasperUtil.getReadyValue(APP, "1+1", 1));
	}

	@Test
	public void fieldTypesFromDummySQL() throws Exception {
		TestDatabase.sql("CREATE TABLE DREPORT.SALE (NAME VARCHAR(20), AMOUNT NUMERIC(10,2), QTY NUMERIC(6), SOLD DATE)");
		String stored = "select name, amount, qty, sold from DREPORT.SALE where BPAR_NAME and qty > VPARN_QTY"
				+ " and name <> VPARC_NAME and sold > VPARD_SOLD";
		// The SQL is upper-cased. The BPAR placeholder becomes 1=0, so the query returns no rows.
		// VPARN becomes 0, VPARC becomes an empty string and VPARD becomes a fixed TO_DATE
		// literal.
		String dummy = XmlJasperUtil.GetDummyExecutableSQL(stored);
		assertEquals("SELECT NAME, AMOUNT, QTY, SOLD FROM DREPORT.SALE WHERE 1=0 AND QTY > 0 AND NAME <> ''"
				+ " AND SOLD > TO_DATE('01/01/2001 00:00:00','DD/MM/YYYY HH24:MI:SS')", dummy);
		RecordSet rs = DBUtil.executeQuery(APP, dummy);
		// Column names match in any case. VARCHAR maps to String, both NUMERIC columns map to
		// Double and DATE maps to Timestamp.
		assertEquals("java.lang.String", XmlJasperUtil.getClassByField(rs, "name"));
		assertEquals("", XmlJasperUtil.getPatternFromField(rs, "NAME"));
		assertEquals("java.lang.Double", XmlJasperUtil.getClassByField(rs, "AMOUNT"));
		// Only AMOUNT, which has a scale, gets the #.# pattern; QTY, with scale 0, gets none.
		assertEquals("#.#", XmlJasperUtil.getPatternFromField(rs, "AMOUNT"));
		assertEquals("java.lang.Double", XmlJasperUtil.getClassByField(rs, "QTY"));
		assertEquals("", XmlJasperUtil.getPatternFromField(rs, "QTY"));
		assertEquals("java.sql.Timestamp", XmlJasperUtil.getClassByField(rs, "SOLD"));
		assertEquals("dd/MM/yyyy HH:mm:ss", XmlJasperUtil.getPatternFromField(rs, "SOLD"));
		// The 1=0 condition means the result holds no rows.
		assertFalse(rs.next());
		// The class name is compared without regard to case.
		assertTrue(XmlJasperUtil.isNotNumberClass("JAVA.SQL.TIMESTAMP"));
		assertFalse(XmlJasperUtil.isNotNumberClass("java.lang.Double"));
	}
}
