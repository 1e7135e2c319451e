/*
 * Fills a compiled Jasper report on the caller's connection, closes that connection as soon as
 * filling ends, and streams the result to the servlet response. The File overload loads the
 * compiled report object and passes the file name on for the download name. The other overload
 * does the fill, then picks the content type and exporter and sets an inline Content-Disposition
 * header.
 */
package report.util;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * Fills a report on the connection it is handed and writes it to the response as pdf (the
 * default), xls, rtf or html.
 */
public class JasperHelper {

	public static void printReport(String filetype, File reportFile, Map parameters, Connection conn, HttpServletResponse response) throws Exception {
		printReport(filetype, (JasperReport) JRLoader.loadObject(reportFile), reportFile.getName(), parameters, conn, response);
	}

	public static void printReport(String filetype, JasperReport jasper, String name, Map parameters, Connection conn, HttpServletResponse response) throws Exception {
		JasperPrint print;
		// The finally closes the connection whether the fill succeeds or throws; if it throws,
		// nothing has been written to the response yet.
		try {
			print = JasperFillManager.fillReport(jasper, parameters, conn);
		} finally {
			// ParamBuilder hands the connection over and does not close it
			conn.close();
		}
		OutputStream out = response.getOutputStream();
		Exporter exporter;
		// Matching is case-insensitive, and any value other than xls, rtf or html falls through to
		// pdf, including an empty string.
		String extension = filetype.toLowerCase();
		if (extension.equals("xls")) {
			response.setContentType("application/vnd.ms-excel");
			exporter = new JRXlsExporter();
			exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		} else if (extension.equals("rtf")) {
			response.setContentType("application/rtf");
			exporter = new JRRtfExporter();
			// The rtf and html exporters write text, so they are given an explicit UTF-8 encoding;
			// the xls and pdf exporters write raw bytes.
			exporter.setExporterOutput(new SimpleWriterExporterOutput(out, "UTF-8"));
		} else if (extension.equals("html")) {
			response.setContentType("text/html;charset=utf-8");
			exporter = new HtmlExporter();
			exporter.setExporterOutput(new SimpleHtmlExporterOutput(out, "UTF-8"));
		} else {
			// The pdf branch overwrites extension as well, so the file name says pdf even when an
			// unknown type was asked for.
			extension = "pdf";
			response.setContentType("application/pdf");
			exporter = new JRPdfExporter();
			exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		}
		// A trailing .jasper is stripped before the chosen extension is added, so 101.jasper
		// exported as html is offered as 101.html.
		response.setHeader("Content-Disposition", "inline; filename=\"" + name.replaceAll("\\.jasper$", "") + "." + extension + "\"");
		exporter.setExporterInput(new SimpleExporterInput(print));
		exporter.exportReport();
		// The stream is only flushed; closing it is left to the servlet container.
		out.flush();
	}
}
