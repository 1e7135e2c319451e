/*
 * Runs the ParamBuilder servlet end to end over HTTP. The class setup builds a test database with
 * a patient table and two report definitions. It stores and compiles one report's layout in the
 * database and compiles the other to a .jasper file. It then serves the webapp from an embedded
 * Jetty on a free port and logs in once, so the session holds the data source names and schema.
 * The tests request reports and compare the text extracted from pdf and html output, and they
 * check content types.
 */
package report.servlet;

import static org.junit.Assert.*;
import static report.util.XmlJasperUtilTest.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import report.util.JasperUtil;
import report.util.TestDatabase;

/** ParamBuilder in its webapp (web.xml and the run's stand-ins, in an embedded Jetty). */
public class ParamBuilderTest {
	/**
	 * This one JNDI name is passed at login as both db_name and db_report.
	 */
	static final String DS = "jdbc/DYNAMICREPORTDS";
	static Server server;
	static String base;
	/**
	 * Records the content type of the most recent get, so a test must read it right after the
	 * request it means to check.
	 */
	static String contentType;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.reset();
		// Report 101 has only plain BPAR parameter rows. Report 102 has a SOURCE_SQL whose BPAR
		// placeholders are tied to field rows 21 to 23, each with a column, a type, an operator
		// and a lookup flag.
		TestDatabase.sql("CREATE TABLE DREPORT.PATIENT (ID NUMERIC, NAME VARCHAR(20), AGE NUMERIC, CITY_ID NUMERIC, ADMITTED DATE)",
				"INSERT INTO DREPORT.PATIENT VALUES (1, 'Nguyen A', 35, 1, DATE '2020-02-05'), (2, 'Nguyen B', 25, 1, DATE '2020-02-05'),"
						+ " (3, 'Tran C', 40, 1, DATE '2020-02-05'), (4, 'Nguyen D', 40, 3, DATE '2020-02-05'),"
						+ " (5, 'Nguyen E', 40, 1, DATE '2020-01-05'), (6, 'Nguyen F', 50, 2, DATE '2020-03-05'), (7, 'Nguyen G', 30, 1, DATE '2020-02-29')",
				"INSERT INTO DREPORT.DR_REPORT (REPORT_ID, REPORT_TYPE, SOURCE_SQL) VALUES (101, 1, NULL),"
						+ " (102, 2, 'SELECT NAME FROM DREPORT.PATIENT WHERE BPAR_AGE AND BPAR_CITY AND BPAR_ADM AND NAME LIKE ~XPAR_PREFIX%~ ORDER BY NAME')",
				"INSERT INTO DREPORT.DR_REPORT_FIELD (ID, REPORT_ID, PARAM_NAME, PARAM_MODE, PARAM_ORDER, FIELD_NAME, FIELD_TYPE, OPERATION, LOOKUP) VALUES"
						+ " (11, 101, 'BPAR_MIN_AGE', 0, 1, NULL, NULL, NULL, 0), (12, 101, 'BPAR_ADMITTED_FROM', 0, 2, NULL, NULL, NULL, 0),"
						+ " (13, 101, 'BPAR_NAME_PREFIX', 0, 3, NULL, NULL, NULL, 0), (14, 101, 'BPAR_CITY', 0, 4, NULL, NULL, NULL, 0),"
						+ " (15, 101, 'BPAR_RANGE_FROM', 0, 5, NULL, NULL, NULL, 0), (21, 102, 'BPAR_AGE', 0, 1, 'AGE', 'adNumeric', '>=', 0),"
						+ " (22, 102, 'BPAR_CITY', 0, 2, 'CITY_ID', 'adNumeric', 'IN', 1), (23, 102, 'BPAR_ADM', 0, 3, 'ADMITTED', 'adDBTimeStamp', 'B', 0)");
		// Report 102's layout is written to the database and compiled there, and the compile must
		// succeed before the server starts.
		JasperUtil.writeDBFromString(TestDatabase.APP, "DREPORT.", 102L, "SOURCE_LAYOUT", TestDatabase.read("src/test/resources/w2.jrxml"));
		assertTrue(JasperUtil.compileJasperObject(TestDatabase.APP, "DREPORT.", 102L));

		File reports = new File("target/test-webapp/WEB-INF/rpt");
		reports.mkdirs();
		// Report 101 is compiled to WEB-INF/rpt/101.jasper under target/test-webapp, which the
		// resource collection below layers over src/main/webapp.
		JasperCompileManager.compileReportToFile("src/test/resources/w1.jrxml", new File(reports, "101.jasper").getPath());

		// Port 0 lets Jetty choose a free port, which is read back from the connector after start.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext();
		webapp.setBaseResource(new ResourceCollection(new String[] { "target/test-webapp", "src/main/webapp" }));
		// EnvConfiguration and PlusConfiguration are what make the entries in jetty-env.xml get
		// bound as JNDI resources for the webapp.
		webapp.setOverrideDescriptor("stubs/override-web.xml");
		EnvConfiguration env = new EnvConfiguration();
		env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), env, new PlusConfiguration() });
		// Parent loader priority lets the webapp take classes from the test's own classpath first.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// A process-wide CookieManager keeps the session cookie across HttpURLConnection calls, so
		// the login that follows carries into every later request.
		CookieHandler.setDefault(new CookieManager());
		get("/login?db_name=" + DS + "&db_report=" + DS + "&rpt_schema=DREPORT.");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static byte[] get(String path) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
		contentType = http.getContentType();
		InputStream in = http.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// HttpURLConnection throws on getInputStream for error statuses, so a failed report
		// surfaces here as an exception rather than as empty bytes.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	static byte[] print(int reportId, String reportParam, String filetype) throws Exception {
		// reportParam is URL-encoded because it holds ';', '=', '@', spaces and non-ASCII text.
		return get("/ParamBuilder?calltype=ajax&report_id=" + reportId + "&filetype=" + filetype + "&reportParam="
				+ URLEncoder.encode(reportParam, "UTF-8"));
	}

	@Test
	public void precompiledReport() throws Exception {
		// Entries are separated by ';'. Each entry gives a field id and a second number before '='
		// and the entered value after it, and '@' splits a value into two parts.
		String values = "11,6=30;12,9=01/02/2020 00:00:00;13,3=Nguyen;14,1=1,2@Hà Nội,Huế;15,10=03/02/2020 00:00:00@28/02/2020 00:00:00";
		// Extracted text is compared with all whitespace removed: the title followed by the
		// matching names in name order.
		String expected = "BệnhnhânNguyenANguyenG";
		// An empty filetype must produce a pdf.
		assertEquals(expected, pdfText(print(101, values, "")));
		assertEquals("application/pdf", contentType);
		assertEquals(expected, htmlText(new String(print(101, values, "html"), "UTF-8")));
		assertTrue(contentType.startsWith("text/html"));
	}

	@Test
	public void storedReport() throws Exception {
		get("/login?data=" + URLEncoder.encode("XPAR_PREFIX=Tran", "UTF-8"));
		// The login just before this stores XPAR_PREFIX in the session, and the stored SQL uses it
		// in its LIKE test, so only the one name with that prefix is expected.
		String values = "21,6=30;22,2=1,2@Hà Nội,Huế;23,10=01/02/2020 00:00:00@28/02/2020 00:00:00";
		String expected = "BệnhnhânTranC";
		assertEquals(expected, pdfText(print(102, values, "pdf")));
		assertEquals(expected, htmlText(new String(print(102, values, "html"), "UTF-8")));
		// For xls, the test only checks that the output is non-empty.
		assertTrue(print(102, values, "xls").length > 0);
		assertEquals("application/vnd.ms-excel", contentType);
		assertTrue(new String(print(102, values, "rtf"), "UTF-8").contains("Tran C"));
		assertEquals("application/rtf", contentType);

		// a value that does not parse is an error, not an empty report
		HttpURLConnection http = (HttpURLConnection) new URL(base + "/ParamBuilder?calltype=ajax&report_id=102&reportParam=21,6%3Dabc").openConnection();
		// getResponseCode reads the status without throwing, unlike get, so a 500 can be asserted
		// here.
		assertEquals(500, http.getResponseCode());
	}
}
