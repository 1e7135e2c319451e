/*
 * Stores, compiles, reads and repairs JasperReports layouts kept as BLOB columns of the DR_REPORT
 * table, and evaluates SQL expressions. rpt_schema is pasted directly in front of DR_REPORT, so it
 * carries its own separator; for example "RPT." gives RPT.DR_REPORT. Each database method opens
 * its own connection through DBUtil.getRawConnection and closes it in a finally block. Every
 * method that writes a BLOB in place uses one Oracle pattern. It selects the row FOR UPDATE with
 * an updatable cursor, swaps in an empty BLOB, refreshes the row to get a writable locator,
 * streams bytes in and commits. Caught failures are printed and turned into false, null or an
 * empty string rather than rethrown.
 */
package report.util;

import intellsoft.db.DBUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * The class has no fields, and every public method is static. Methods share nothing but the
 * DR_REPORT row they read or lock.
 */
public class JasperUtil {

    /**
     * Compiles the JRXML stored in SOURCE_LAYOUT into a serialized report in REPORT_LAYOUT, then
     * marks the row's status as synchronised. A report id with no row is not treated as an error:
     * nothing is written and true is returned. Any exception during the read, compile or write
     * rolls the transaction back and returns false.
     */
    public static boolean compileJasperObject(String db_name, String rpt_schema, Long reportId) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        Statement st = null;
        // success only turns false in the catch block, so a run that finds no row still reports
        // true.
        boolean success = true;
        try {
            // Auto-commit is off so that the row lock, the emptying of REPORT_LAYOUT and the
            // streamed bytes all belong to one transaction.
            con.setAutoCommit(false);

            // FOR UPDATE keeps the row locked until commit or rollback. No other writer can touch
            // REPORT_LAYOUT between emptying it and filling it.
            String strQueryObject = "SELECT REPORT_LAYOUT FROM " + rpt_schema + "dr_report WHERE report_id = ? FOR update";

            String strQuerySource = "SELECT SOURCE_LAYOUT FROM " + rpt_schema + "dr_report WHERE report_id = " + reportId;
            st = con.createStatement();
            OracleResultSet rs = (OracleResultSet) st.executeQuery(strQuerySource);
            OracleResultSet reportdesign = null;

            if (rs.next()) {
                BLOB jasper_source = rs.getBLOB(1);

                // A scrollable, updatable cursor is needed here because the row is changed with
                // updateBLOB/updateRow and then re-read with refreshRow.
                preparedStatement = con.prepareStatement(strQueryObject, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                preparedStatement.setLong(1, reportId);
                reportdesign = (OracleResultSet) preparedStatement.executeQuery();

                if (reportdesign.next()) {
                    // a NULL layout, as a new report has, is emptied too, so that it can be written
                    reportdesign.updateBLOB(1, BLOB.getEmptyBLOB());
                    reportdesign.updateRow();
                    reportdesign.refreshRow();
                    BLOB jasper_object = reportdesign.getBLOB(1);

                    InputStream sourceInputStream = jasper_source.getBinaryStream();
                    OutputStream objectOutputStream = jasper_object.setBinaryStream(0L);

                    // The compiler reads the JRXML from the source stream and writes the compiled,
                    // serialized report straight into the BLOB stream, so no copy is held in
                    // memory. A JRException here lands in the catch block, and the rollback also
                    // undoes the emptying of REPORT_LAYOUT.
                    JasperCompileManager.compileReportToStream(sourceInputStream, objectOutputStream);
                    // Both streams are closed before the commit so that all buffered output has
                    // reached the BLOB inside the transaction.
                    sourceInputStream.close();
                    objectOutputStream.close();
                    con.commit();
                    // The status update runs only after the layout has been committed. If it
                    // throws, the catch block still returns false, but the new compiled layout is
                    // already stored.
                    DBUtil.executeUpdate(db_name, "update " + rpt_schema + "dr_report set status=" + ReportConstants.reportSyncJasperObjectWithJasperSource + " where report_id=" + reportId);
                }
                reportdesign.close();
            }
            rs.close();

        } catch (Exception se) {
            // The rollback's own failure is printed separately, so the original exception is still
            // printed afterwards.
            success = false;
            try {
                con.rollback();
            } catch (Exception s) {
                s.printStackTrace();
            }
            se.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Loads REPORT_LAYOUT and deserializes it with JRLoader into a JasperReport, the inverse of
     * setJasperObject's JRSaver call. It returns null when the row is missing or the column is
     * NULL. It also returns null when loading or the cast fails, because the inner catch block
     * takes any exception.
     */
    public static JasperReport getJasperObject(String db_name, String rpt_schema, Long reportId) {
        JasperReport jasper = null;
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        try {
            con.setAutoCommit(false);
            String sql = "SELECT REPORT_LAYOUT FROM " + rpt_schema + "DR_REPORT WHERE REPORT_ID = ?";
            System.out.println(sql);
            preparedStatement = con.prepareStatement(sql);

            preparedStatement.setLong(1, reportId);

            ResultSet reportdesign = preparedStatement.executeQuery();
            if (reportdesign.next()) {
                System.out.println("getJasper_object 0");
                BLOB blob = ((OracleResultSet) reportdesign).getBLOB(1);
                System.out.println("getJasper_object 0.1");
                // wasNull refers to the column read by the getBLOB call just above, so it must
                // stay right after that call. When the column is NULL, jasper stays null.
                if (reportdesign.wasNull()) {
                    System.out.println("getJasper_object 1");
                } else {
                    System.out.println("getJasper_object 1.1");
                    InputStream blobStream = blob.getBinaryStream();
                    if (blobStream == null) {
                        System.out.println("blobStream==null");
                    }
                    System.out.println("getJasper_object 1.2");
                    // A failed load is only printed; jasper stays null. The finally block closes
                    // the BLOB stream whether or not loading worked.
                    try {
                        System.out.println("getJasper_object 1.3");
                        jasper = (JasperReport) JRLoader.loadObject(blobStream);
                        System.out.println("getJasper_object 1.4");
                    } catch (Exception jre) {
                        System.out.println("JRLoader.loadObject error:" + jre.getMessage());
                        jre.printStackTrace();
                    } finally {
                        if (jasper == null) {
                            System.out.println("jasper==null");
                        }
                        try {
                            blobStream.close();
                        } catch (Exception ioe) {
                            ioe.printStackTrace();
                        }
                    }

                }
            } else {
                System.out.println("getJasper_object 2");
            }
        } catch (Exception se) {
            // Any other failure prints only the report id, without the stack trace, and the method
            // returns null.
            System.out.println("getJasper_object FAIL=" + reportId);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jasper;
    }

    /**
     * Serializes newJasper into REPORT_LAYOUT with JRSaver, or stores SQL NULL when newJasper is
     * null. Serialization and stream errors are wrapped in SQLException so that the single catch
     * block rolls back. That rollback keeps the layout from being committed as an empty BLOB.
     */
    public static void setJasperObject(String db_name, String rpt_schema, Long reportId, JasperReport newJasper) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        try {
            con.setAutoCommit(false);
            String strQuerySql = "SELECT REPORT_LAYOUT FROM " + rpt_schema + "DR_REPORT where REPORT_ID = ? FOR UPDATE";
            preparedStatement = con.prepareStatement(strQuerySql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            preparedStatement.setLong(1, reportId);
            OracleResultSet reportdesign = (OracleResultSet) preparedStatement.executeQuery();
            if (reportdesign.next()) {
                // a NULL layout is emptied too, so that it can be written
                reportdesign.updateBLOB(1, BLOB.getEmptyBLOB());
                reportdesign.updateRow();
                reportdesign.refreshRow();
                BLOB blob = reportdesign.getBLOB(1);

                // A stream is only opened when there is an object to save.
                if (newJasper != null) {
                    OutputStream blobOutputStream = blob.setBinaryStream(0L);
                    try {
                        JRSaver.saveObject(newJasper, blobOutputStream);
                    } catch (JRException jre) {
                        throw new SQLException(jre);
                    }
                    try {
                        blobOutputStream.close();
                    } catch (IOException ioe) {
                        throw new SQLException(ioe);
                    }
                } else {
                    // Clearing the column after it was set to an empty BLOB leaves it NULL when
                    // the transaction commits, so getJasperObject later sees it as NULL and
                    // returns null.
                    reportdesign.updateNull(1);
                    reportdesign.updateRow();
                }
            }
            // The commit also runs when no row matched; in that case the transaction holds no
            // change.
            con.commit();
        } catch (SQLException se) {
            try {
                con.rollback();
            } catch (SQLException sqe) {
            }
            se.printStackTrace();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Copies newSrcIs into the BLOB column named by fieldName, using the same lock, empty-BLOB and
     * refresh sequence as the other writers. fieldName becomes part of the SQL text, so it must be
     * a BLOB column of DR_REPORT. The input stream is read to its end but not closed here, so the
     * caller stays its owner.
     */
    private static void writeDBFromInputStream(String db_name, String rpt_schema, Long reportId, String fieldName, InputStream newSrcIs) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;

        try {
            con.setAutoCommit(false);
            String strQuerySql = "SELECT " + fieldName + " FROM " + rpt_schema + "DR_REPORT where REPORT_ID = ? FOR UPDATE";
            preparedStatement = con.prepareStatement(strQuerySql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            preparedStatement.setLong(1, reportId);
            OracleResultSet reportdesign = (OracleResultSet) preparedStatement.executeQuery();
            if (reportdesign.next()) {
                // a NULL field is emptied too, so that it can be written
                reportdesign.updateBLOB(1, BLOB.getEmptyBLOB());
                reportdesign.updateRow();
                reportdesign.refreshRow();
                BLOB blob = reportdesign.getBLOB(1);
                // Data moves in 1024-byte chunks. For example, a 2500-byte input is written as
                // 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int byteRead;
                OutputStream blobOutputStream = blob.setBinaryStream(0L);

                try {
                    // Only byteRead bytes of each chunk are written, so the last partial chunk
                    // carries no stale bytes from the previous read.
                    while ((byteRead = newSrcIs.read(buffer)) != -1) {
                        blobOutputStream.write(buffer, 0, byteRead);
                    }
                } catch (IOException ioe) {
                    // Wrapping the IOException as an SQLException sends it to the catch block
                    // below, which rolls back the half-written BLOB.
                    throw new SQLException(ioe);
                }
                try {
                    blobOutputStream.close();
                } catch (IOException ioe) {
                    throw new SQLException(ioe);
                }
            }
            con.commit();
        } catch (SQLException se) {
            try {
                con.rollback();
            } catch (SQLException sqe) {
            }
            se.printStackTrace();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    private void verifyBand(JRBand band) {

        if (band != null) {
            JRElement[] elements = band.getElements();
            if (elements != null && elements.length > 0) {
                for (int index = 0; index < elements.length; index++) {
                    JRElement element = elements[index];
                    element.getY();
                    element.getHeight();
                    band.getHeight();
                }
            }
        }
    }

    // Grows every design band of the section so that all of its elements fit, then re-adds the bands
    public static void verifySection(JRDesignSection jrDesignSection, int idx) {
        // Bands are taken out of the section and put back because the section only offers
        // removeBand by index and addBand, not a replace. Heights are changed in place on the same
        // band objects.
        if (jrDesignSection != null) {
            JRBand[] bands = jrDesignSection.getBands();
            JRDesignBand[] newBands = new JRDesignBand[bands.length];
            // The loop runs from the last index down, so each removeBand(i) does not shift the
            // indices still to be visited.
            for (int i = bands.length - 1; i >= 0; i--) {
                if (bands[i] instanceof JRDesignBand) {
                    newBands[i] = (JRDesignBand) bands[i];

                    JRElement[] elements = bands[i].getElements();
                    int newHeight = 0;
                    if (elements != null && elements.length > 0) {
                        for (int index = 0; index < elements.length; index++) {
                            JRElement element = elements[index];
                            // The new height is one more than the lowest overflowing bottom edge.
                            // For a band of height 50 whose elements end at 40, 60 and 55, the 40
                            // is ignored, 60 sets 61, and 55 does not beat 61, so the band becomes
                            // 61.
                            int bottom = element.getY() + element.getHeight();
                            if (bottom > bands[i].getHeight()) {
                                if (bottom > newHeight) {
                                    newHeight = bottom + 1;
                                }
                            }
                        }
                    }
                    // newHeight stays 0 when no element overflows. The band then keeps its height,
                    // so bands are only ever grown, never shrunk.
                    if (newHeight > 0) {
                        newBands[i].setHeight(newHeight);
                        System.out.println("\nverifyBand=" + newHeight);
                    }
                }
                jrDesignSection.removeBand(i);
            }

            // Adding from index 0 upward restores the bands in their original order.
            for (int i = 0; i < newBands.length; i++) {
                jrDesignSection.addBand(newBands[i]);
            }
        }

    }

    // Grows the band so that all of its elements fit
    public static JRDesignBand verifyBand(JRDesignBand jrDesignBand, int idx) {
        // The height rule is the one verifySection uses. For example, a band of height 30 holding
        // an element at y 20 with height 25 has a bottom of 45 and becomes 46 high. The same band
        // object is changed and returned, and a null band is returned as null.
        if (jrDesignBand != null) {
            JRElement[] elements = jrDesignBand.getElements();
            int newHeight = 0;
            if (elements != null && elements.length > 0) {
                for (int index = 0; index < elements.length; index++) {
                    JRElement element = elements[index];
                    int bottom = element.getY() + element.getHeight();
                    if (bottom > jrDesignBand.getHeight()) {
                        if (bottom > newHeight) {
                            newHeight = bottom + 1;
                        }
                    }
                }
            }
            if (newHeight > 0) {
                jrDesignBand.setHeight(newHeight);
                System.out.println("\nverifyBand=" + newHeight);
            }

        }

        return jrDesignBand;
    }

    /**
     * Rewrites the JRXML in SOURCE_LAYOUT so that every band is tall enough for its elements, then
     * writes it back as UTF-8 JRXML in the same column. Unlike the other methods, the report id
     * arrives as a String and is bound with setString. Any exception, including a bad cast or a
     * JRXML parse error, rolls back and returns false.
     */
    public static boolean migrate(String db_name, String rpt_schema, String reportId) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        boolean success = true;
        try {
            con.setAutoCommit(false);
            System.out.println("\n\n\n migrate=" + reportId);
            String sql = "SELECT SOURCE_LAYOUT FROM " + rpt_schema + "DR_REPORT where REPORT_ID = ? FOR UPDATE";
            preparedStatement = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            preparedStatement.setString(1, reportId);
            OracleResultSet rsGet = (OracleResultSet) preparedStatement.executeQuery();
            if (rsGet.next()) {
                BLOB blob = rsGet.getBLOB(1);
                // The input stream is taken from the locator read before the column is emptied.
                // The design is parsed from that stream, while the locator fetched after
                // refreshRow is the one that receives the rewritten JRXML.
                InputStream blobStream = blob.getBinaryStream();
                if (rsGet.wasNull()) {
                    //for Bytea case, can not migrate
                } else {
                    rsGet.updateBLOB(1, BLOB.getEmptyBLOB());

                    rsGet.updateRow();
                    rsGet.refreshRow();

                    blob = rsGet.getBLOB(1);

                    JasperDesign jasperDesign = JRXmlLoader.load(blobStream);
                    JRDesignSection jrDesignSection = null;
                    JRDesignBand jrDesignBand = null;

                    // The getters return JRBand, and the cast to JRDesignBand is what allows
                    // setHeight. A band of any other class throws ClassCastException, which ends
                    // in rollback and false.
                    jrDesignBand = (JRDesignBand) jasperDesign.getBackground();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 0);
                        jasperDesign.setBackground(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getTitle();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 1);
                        jasperDesign.setTitle(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getPageHeader();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 2);
                        jasperDesign.setPageHeader(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getColumnHeader();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 3);
                        jasperDesign.setColumnHeader(jrDesignBand);
                    }

                    // The detail section can hold several bands, so it goes through verifySection,
                    // which also accepts a null section.
                    jrDesignSection = (JRDesignSection) jasperDesign.getDetailSection();
                    verifySection(jrDesignSection, 4);

                    jrDesignBand = (JRDesignBand) jasperDesign.getColumnFooter();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 5);
                        jasperDesign.setColumnFooter(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getPageFooter();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 6);
                        jasperDesign.setPageFooter(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getLastPageFooter();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 7);
                        jasperDesign.setLastPageFooter(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getSummary();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 8);
                        jasperDesign.setSummary(jrDesignBand);
                    }

                    jrDesignBand = (JRDesignBand) jasperDesign.getNoData();
                    if (jrDesignBand != null) {
                        jrDesignBand = verifyBand(jrDesignBand, 9);
                        jasperDesign.setNoData(jrDesignBand);
                    }

                    // Each group's header and footer sections are grown the same way as the detail
                    // section.
                    JRGroup[] groups = jasperDesign.getGroups();
                    if (groups != null && groups.length > 0) {
                        for (int index = 0; index < groups.length; index++) {
                            JRGroup group = groups[index];

                            jrDesignSection = (JRDesignSection) group.getGroupHeaderSection();
                            verifySection(jrDesignSection, 10);
                            jrDesignSection = (JRDesignSection) group.getGroupFooterSection();
                            verifySection(jrDesignSection, 11);
                        }
                    }

                    // The design is written only after every band and section has been adjusted.
                    // The stream is closed before the commit so that the whole JRXML is part of
                    // the transaction.
                    OutputStream blobOutputStream = blob.setBinaryStream(0L);

                    JRXmlWriter.writeReport(jasperDesign, blobOutputStream, "UTF-8");
                    blobOutputStream.close();
                }
            }
            // When no row matches, this commit has nothing to store and the method still returns
            // true.
            con.commit();
            success = true;
        } catch (Exception se) {
            success = false;
            try {
                con.rollback();
            } catch (Exception s) {
                s.printStackTrace();
            }
            se.printStackTrace();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
        return success;
    }

    /**
     * Writes newData followed by CommonFunctions.CRLF into the named BLOB column as UTF-8. Before
     * locking the row, it sets the column to empty_blob() with a plain UPDATE, so a NULL column
     * still gets a locator that can be written. That UPDATE shares the transaction, so a later
     * failure rolls it back along with the data.
     */
    public static void writeDBFromString(String db_name, String rpt_schema, Long reportId, String fieldName, String newData) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        try {
            con.setAutoCommit(false);
            String strQuerySql = "SELECT " + fieldName + " FROM " + rpt_schema + "DR_REPORT where REPORT_ID = ? FOR UPDATE";
            System.out.println("writeDBFromString.strQuerySql=" + strQuerySql);

            //fill up BLOB with empty data
            con.createStatement().executeUpdate("update " + rpt_schema + "DR_REPORT set " + fieldName + "=empty_blob() where REPORT_ID=" + reportId);

            preparedStatement = con.prepareStatement(strQuerySql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            preparedStatement.setLong(1, reportId);

            OracleResultSet reportdesign = (OracleResultSet) preparedStatement.executeQuery();
            if (reportdesign.next()) {
                BLOB blob = reportdesign.getBLOB(1);
                // After the UPDATE, the column holds an empty BLOB rather than NULL, so normally
                // the else branch runs. There the column is emptied again and the row refreshed to
                // obtain a writable locator.
                if (reportdesign.wasNull()) {
                    //Bytea case
                } else {
                    reportdesign.updateBLOB(1, BLOB.getEmptyBLOB());
                    reportdesign.updateRow();
                    reportdesign.refreshRow();
                    blob = reportdesign.getBLOB(1);
                }
                byte[] buffer = new byte[1024];
                int byteRead;
                OutputStream blobOutputStream = blob.setBinaryStream(0L);

                // append CR LF to the data
                newData += CommonFunctions.CRLF;

                // The text is encoded to UTF-8 before writing, so characters outside ASCII take
                // more than one byte. For example, "é" is stored as two bytes, and readDBToString
                // decodes them back the same way.
                ByteArrayInputStream newSrcIs = new ByteArrayInputStream(newData.getBytes("UTF-8"));
                while ((byteRead = newSrcIs.read(buffer)) != -1) {
                    blobOutputStream.write(buffer, 0, byteRead);
                }
                blobOutputStream.close();
            }
            con.commit();
        } catch (Exception se) {
            se.printStackTrace();

            try {
                con.rollback();
            } catch (SQLException sqe) {
            }

        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Streams the bytes of the named BLOB column into the caller's srcOs in 1024-byte chunks,
     * without flushing or closing srcOs. An IOException mid-copy returns false, but bytes already
     * written stay in srcOs. The returns inside the try block still pass through the finally
     * block, so the connection is closed on every path.
     */
    public static boolean readDBToOutputStream(String db_name, String rpt_schema, Long reportId, String fieldName, OutputStream srcOs) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;
        try {
            String sql = "SELECT " + fieldName + " FROM " + rpt_schema + "DR_REPORT WHERE REPORT_ID = ?";
            preparedStatement = con.prepareStatement(sql);
            preparedStatement.setLong(1, reportId);

            ResultSet reportdesign = preparedStatement.executeQuery();
            reportdesign.next();
            BLOB blob = ((OracleResultSet) reportdesign).getBLOB(1);
            InputStream blobStream = blob.getBinaryStream();

            byte[] buffer = new byte[1024];
            int byteRead;

            try {
                while ((byteRead = blobStream.read(buffer)) != -1) {
                    srcOs.write(buffer, 0, byteRead);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return false;
            }

            return true;
        } catch (SQLException se) {
            se.printStackTrace();
            return false;
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Reads the whole named BLOB into memory and decodes it as UTF-8. A value stored by
     * writeDBFromString comes back with the appended CRLF at its end. Failures return the empty
     * string rt starts with.
     */
    public static String readDBToString(String db_name, String rpt_schema, Long reportId, String fieldName) {
        Connection con = DBUtil.getRawConnection(db_name);
        PreparedStatement preparedStatement = null;

        String rt = "";
        try {
            String sql = "SELECT " + fieldName + " FROM " + rpt_schema + "DR_REPORT WHERE REPORT_ID = ?";
            preparedStatement = con.prepareStatement(sql);
            preparedStatement.setLong(1, reportId);

            ResultSet reportdesign = preparedStatement.executeQuery();
            reportdesign.next();
            BLOB blob = ((OracleResultSet) reportdesign).getBLOB(1);
            InputStream blobStream = blob.getBinaryStream();
            int blobLength = (int) blob.getLength();
            // The BLOB length is used only as the buffer's starting capacity;
            // ByteArrayOutputStream grows as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(blobLength);

            byte[] buffer = new byte[1024];
            int byteRead;
            try {
                while ((byteRead = blobStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, byteRead);
                }
            } catch (IOException ioe) {
                // An IOException mid-copy is only printed, and the bytes read so far are still
                // decoded and returned.
                ioe.printStackTrace();
            }
            rt = new String(baos.toByteArray(), "UTF-8");
        } catch (Exception se) {
            se.printStackTrace();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }
        return rt;
    }

    /**
     * An expression_type of 0 returns the expression unchanged without touching the database. Any
     * other type evaluates it as SQL against Oracle's one-row table dual and returns the first
     * column as text. For example, "1+1" with type 1 runs "select 1+1 from dual" and returns "2".
     * An SQLException is printed and the empty string is returned.
     */
    public static String getReadyValue(String db_name, String expression, long expression_type) {
        if (expression_type == 0L) {
            return expression;
        }
        Connection conn = DBUtil.getRawConnection(db_name);
        String sql = "select " + expression + " from dual";
        String returnedValue = "";
        Statement st = null;
        try {
            st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            rs.next();
            returnedValue = rs.getObject(1).toString();
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
        return returnedValue;
    }
}
