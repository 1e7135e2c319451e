/*
 * Builds a JasperReports JRXML document out of XmlJasperUtil's string builders, compiles it, and
 * fills it with three in-memory rows. The text of its PDF and HTML exports is then compared with
 * worked subtotals, totals and page figures. The static gstrVars is cleared before the sections
 * are built and inserted into the report after them, so the report declares what building those
 * sections left there. fontsAndLabels checks font-name mapping, label ids, bold text and the box
 * of a line.
 */
package report.util;

import static org.junit.Assert.*;
import static report.util.XmlJasperUtil.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.format.Font;
import jxl.write.WritableFont;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class XmlJasperUtilTest {
	/**
	 * One 9-point jxl font, which each element builder turns into the element's font attributes.
	 */
	static final Font SANS = new WritableFont(WritableFont.createFont("DejaVu Sans"), 9);

	/** The text of a PDF's first page, or of an HTML page, without white space. */
	public static String pdfText(byte[] pdf) throws Exception {
		// Only page 1 is read, so the report must fit one page to be checked whole; removing white
		// space makes the comparison independent of how the extractor breaks lines.
		return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).replaceAll("\\s+", "");
	}

	public static String htmlText(String html) {
		// The (?s) flag lets a style block span lines, and the style block is matched before the
		// plain tag pattern, so its CSS text goes too and not just its tags. Dropping &nbsp; and
		// white space then leaves text comparable with pdfText.
		return html.replaceAll("(?s)<style.*?</style>|<[^>]+>|&nbsp;|\\s+", "");
	}

	/** A label and, beside it, a summary of AMOUNT, on row `row` of a band. */
	static String summary(String caption, int row, int type, int func, String group) {
		// Rows are 300 high, so row 1 puts both parts at y 300. The label takes x 0 to 3000 and
		// the summary x 3000 to 6000. A page count gets no AMOUNT expression.
		return writeXMLReportElement_label(caption, 0, row * 300, 3000, 300, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP, SANS, "")
				+ writeXMLReportElement_summaryField("amt", type == SUM_TYPE_PAGECOUNT ? "" : "AMOUNT", "#.##", "java.lang.Double",
						3000, row * 300, 3000, 300, HORZ_ALIGN_RIGHT, VERT_ALIGN_TOP, SANS, type, func, 0, group);
	}

	static String band(int rows, String elements) {
		// Band height is 300 a row, so the five-row summary band is 1500 high.
		return begin_writeXMLBand(rows * 300) + elements + end_writeXMLBand();
	}

	@Test
	public void reportCompilesFillsAndExports() throws Exception {
		// gstrVars is a static field of XmlJasperUtil, so it is reset before these sections are
		// built.
		gstrVars = "";
		// The group comes ahead of the title because the JRXML schema puts groups before all
		// bands. Its footer subtotal is tied to CityGroup, so it restarts with each city.
		String sections = begin_writeXMLGroup_header("CityGroup", false, false, false, "city")
				+ band(1, writeXMLReportElement_field("CITY", "", "java.lang.String", 0, 0, 3000, 300, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP, SANS, ""))
				+ end_writeXMLGroup_header() + begin_writeXMLGroup_footer()
				+ band(1, summary("Cộng nhóm", 0, SUM_TYPE_SUBTOTAL, SUM_FUNC_SUM, "CityGroup")) + end_writeXMLGroup_footer()
				+ begin_writeXMLSection("title") + band(1, writeXMLReportElement_label("Báo cáo doanh thu", 0, 0, 6000, 300,
						HORZ_ALIGN_CENTER, VERT_ALIGN_MIDDLE, SANS, "")) + end_writeXMLSection("title")
				+ begin_writeXMLSection("columnHeader") + end_writeXMLSection("columnHeader")
				+ begin_writeXMLSection("detail") + band(2, summary("Dòng", 0, SUM_TYPE_NONE, SUM_FUNC_SUM, "")
						+ writeXMLReportElement_line("rule", 0, 300, 6000, 300)) + end_writeXMLSection("detail")
				+ begin_writeXMLSection("pageFooter") + band(2, summary("Cộng trang", 0, SUM_TYPE_PAGETOTAL, SUM_FUNC_SUM, "")
						+ summary("Trang", 1, SUM_TYPE_PAGECOUNT, SUM_FUNC_COUNT, "")) + end_writeXMLSection("pageFooter")
				+ begin_writeXMLSection("summary") + band(5, summary("Tổng", 0, SUM_TYPE_GRANDTOTAL, SUM_FUNC_SUM, "")
						+ summary("Lớn nhất", 1, SUM_TYPE_GRANDTOTAL, SUM_FUNC_MAX, "") + summary("Nhỏ nhất", 2, SUM_TYPE_GRANDTOTAL, SUM_FUNC_MIN, "")
						+ summary("Số dòng", 3, SUM_TYPE_GRANDTOTAL, SUM_FUNC_COUNT, "") + summary("Trung bình", 4, SUM_TYPE_GRANDTOTAL, SUM_FUNC_AVG, ""))
				+ end_writeXMLSection("summary");
		// Fields, then the variables from gstrVars, then groups and bands: the schema needs this
		// order, and it is why the sections string is built before this one.
		String jrxml = begin_Report(400, 400, 400, 400, 9, 11906, 16838, 11106, 1)
				+ "<field name=\"CITY\" class=\"java.lang.String\"/><field name=\"AMOUNT\" class=\"java.lang.Double\"/>"
				+ gstrVars + sections + end_Report();
		JasperReport jasper = JasperCompileManager.compileReport(new ByteArrayInputStream(jrxml.getBytes("UTF-8")));

		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		// Rows arrive sorted by city, because a group breaks each time the value changes: two Hà
		// Nội rows and then one Huế row give two groups.
		String[] cities = { "Hà Nội", "Hà Nội", "Huế" };
		double[] amounts = { 1200.5, 800.25, 333 };
		for (int i = 0; i < cities.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("CITY", cities[i]);
			row.put("AMOUNT", amounts[i]);
			rows.add(row);
		}
		// Each map is one row, with keys matching the field names; the report needs no parameters.
		JasperPrint print = JasperFillManager.fillReport(jasper, new HashMap<String, Object>(), new JRMapCollectionDataSource(rows));

		// Worked values: group subtotals 1200.5+800.25 = 2000.75 and 333; total 2333.75; max
		// 1200.5; min 333; count 3. The average is 2333.75/3 = 777.9166…, shown as 777.92 by #.##,
		// which also drops the decimals of 333. The page footer comes last in the page text, and
		// its total equals the grand total since everything fits on page 1.
		String expected = "Báo cáo doanh thu Hà Nội Dòng 1200.5 Dòng 800.25 Cộng nhóm 2000.75 Huế Dòng 333 Cộng nhóm 333"
				+ " Tổng 2333.75 Lớn nhất 1200.5 Nhỏ nhất 333 Số dòng 3 Trung bình 777.92 Cộng trang 2333.75 Trang 1";
		// Both extracted texts lose their white space, so the expectation does too.
		expected = expected.replace(" ", "");
		assertEquals(expected, pdfText(JasperExportManager.exportReportToPdf(print)));
		StringBuffer html = new StringBuffer();
		// The HTML export must give the same text as the PDF once tags and white space are gone.
		HtmlExporter exporter = new HtmlExporter();
		exporter.setExporterInput(new SimpleExporterInput(print));
		exporter.setExporterOutput(new SimpleHtmlExporterOutput(html));
		exporter.exportReport();
		assertEquals(expected, htmlText(html.toString()));
	}

	@Test
	public void fontsAndLabels() {
		// Fills the font map before any name is looked up.
		initFontMap();
		assertEquals("ARIAL.TTF", getFontFileName("Arial"));
		assertEquals("VHARIAL.ttf", getFontFileName(".VnArialH"));
		// A font that is not in the map gives null.
		assertNull(getFontFileName("Global Serif"));
		// A .Vn font is written under another face name, together with the TTF file for the PDF:
		// .VnArialH as Arial and .VnTimeH as Times New Roman.
		String xml = writeXMLReportElement_summaryField("a", "A", "", "java.lang.String", 0, 0, 20, 20, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP,
				new WritableFont(WritableFont.createFont(".VnArialH"), 9), SUM_TYPE_NONE, SUM_FUNC_SUM, 0, "");
		assertTrue(xml, xml.contains("fontName=\"Arial\" pdfFontName=\"ARIAL.TTF\""));
		xml = writeXMLReportElement_summaryField("a", "A", "", "java.lang.String", 0, 0, 20, 20, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP,
				new WritableFont(WritableFont.createFont(".VnTimeH"), 9), SUM_TYPE_NONE, SUM_FUNC_SUM, 0, "");
		assertTrue(xml, xml.contains("fontName=\"Times New Roman\" pdfFontName=\"TIMES.TTF\""));
		// The id is the text after LABEL.
		assertEquals("12", GetParamIdFromLabel("LABEL12"));

		Font bold = new WritableFont(WritableFont.createFont("Arial"), 9, WritableFont.BOLD);
		xml = writeXMLReportElement_label("a", 0, 0, 20, 20, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP, bold, "");
		assertTrue(xml, xml.contains("isBold=\"true\""));
		// A page count given an empty class is still written as java.lang.String, and it keeps the
		// bold of its font.
		xml = writeXMLReportElement_summaryField("p", "", "", "", 0, 0, 20, 20, HORZ_ALIGN_LEFT, VERT_ALIGN_TOP, bold, SUM_TYPE_PAGECOUNT, SUM_FUNC_SUM, 0, "");
		assertTrue(xml, xml.contains("isBold=\"true\"") && xml.contains("class=\"java.lang.String\""));
		// a line drawn up and to the left has its box at its end point
		xml = writeXMLReportElement_line("l", 2000, 1000, 0, 0);
		assertTrue(xml, xml.contains(" x=\"0\"") && xml.contains(" y=\"0\"") && xml.contains(" width=\"100\""));
	}
}
