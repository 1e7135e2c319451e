/*
 * Renders a JasperReports report chosen by the report_id request parameter and writes it to the
 * response. Connection names, schema prefix and a raw "data" string come from the session, and the
 * report's type is read from DR_REPORT. For ajax calls a semicolon-separated reportParam string is
 * parsed into a parameter map. Type 1 reports are filled from a .jasper file under /WEB-INF/rpt
 * and keyed by field parameter names; other types load the report from the database and add SQL
 * compiled from the session data and the parameters.
 */
package report.servlet;

import intellsoft.db.ConnectionFactory;
import intellsoft.db.DBUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JasperReport;

import report.util.CommonFunctions;
import report.util.JasperHelper;
import report.util.JasperUtil;
import report.util.ReportConstants;
import report.util.ReportUtil;

 public class ParamBuilder extends HttpServlet   {

	private static final long serialVersionUID = 1L;
	public final String _globalsClassName = null;

  /**
   * Overriding service means GET, POST and every other method all land here.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
               throws  IOException, ServletException {

	response.setContentType("text/html;charset=utf-8");
    HttpSession session = request.getSession();
	
	String db_name = (String) session.getAttribute("db_name");
    String db_report = (String) session.getAttribute("db_report");
    String db_schema = (String) session.getAttribute("db_schema");
    String rpt_schema = (String) session.getAttribute("rpt_schema");
    System.out.println("\n\n\n\n\n\n SQLBuilder.rpt_schema="+rpt_schema);
    String province_id = (String) session.getAttribute("province_id");
    String sessionData = (String)session.getAttribute("data");
    System.out.println("\n\n\n\n\n\n sessionData="+sessionData);
	String [][] usrData = null;
    // A session string "k1=v1&k2=v2" becomes usrData {{k1,v1},{k2,v2}}. Each pair needs an '=',
    // and for "a=b=c" only b is kept; a missing or empty string leaves usrData null.
    if(sessionData!=null && sessionData.length()>0){
    	if(sessionData.length()>0){
    		String[] tmp = sessionData.split("&");
        	usrData = new String[tmp.length][2];
        	for(int i=0;i<tmp.length;i++){
        		String tmpAr[] = tmp[i].split("=");
        		usrData[i][0] = tmpAr[0];
        		usrData[i][1] = tmpAr[1];
        		System.out.println(usrData[i][0]+"="+usrData[i][1]);
        	}
		}

    }else{
    	usrData = null; 
    }
	
	// The default prefix ends with a dot because it is joined directly to table names such as
	// DR_REPORT.
	if(rpt_schema==null){rpt_schema="DREPORT.dbo.";}
    String report_calltype = CommonFunctions.getParam(request,"calltype");
    System.out.println("\n\n\n\n\n\n report_calltype="+report_calltype);
    String report_filetype = CommonFunctions.getParam(request,"filetype");
    
    // getParam must return an empty string for an absent parameter for these defaults to apply;
    // the file type defaults to pdf.
    if(report_filetype.equalsIgnoreCase("")) {
     	report_filetype = "pdf";
    }
    String report_type = CommonFunctions.getParam(request,"reporttype");
    if(report_type.equalsIgnoreCase("")) {
     	report_type = "JasperReport";
    }
    
    // A missing or non-numeric report_id throws here, before the try block, so the catch below
    // never sees it.
    Long report_id = new Long(request.getParameter("report_id"));
    
    // The stored report_type picks the path: 1 means field-name keys and a file-based report,
    // anything else means control-id keys and a database-loaded report.
    int reportType = Integer.parseInt(DBUtil.getOneValueString(ReportConstants.dbReportName,"select report_type FROM  "+rpt_schema+"DR_REPORT A WHERE A.REPORT_ID="+report_id));
    System.out.println("\n\n\n\n\n\n================++++++++++++++++++++reportType="+reportType);
    try {
        Map parameters = new HashMap();

        // Only ajax calls carry parameters; other calls render with an empty map.
        if (report_calltype != null && report_calltype.equalsIgnoreCase("ajax")) {
        	
        	// A reportParam already in the session takes precedence, and only the request value is
        	// URL-decoded and trimmed.
        	String reportParam = (String)session.getAttribute("reportParam");
            if(reportParam==null){
            	reportParam = CommonFunctions.getParam(request,"reportParam");
                System.out.println("\n\n\n\n\n\n================++++++++++++++++++++reportParam.ORG="+reportParam);
                reportParam = URLDecoder.decode(reportParam,"UTF-8").trim();
            }
            
            System.out.println("\n\n\n\n\n\n================++++++++++++++++++++reportParam="+reportParam);
            
            if (reportParam==null || reportParam.equalsIgnoreCase("")) {
			}else {
				
				// For example, "10334,6=5;10335,2=a,b@x,y" yields two entries, each handled
				// independently below.
				String [] arrReportParam = reportParam.split(";");
				System.out.println("\n\n\n\n\n\n================++++++++++++++++++++arrReportParam.length="+arrReportParam.length);
				String pr_name = null;
				String val_desc = null;
				Object value = null;		// For single()	
				Object firstValue = null;	// For reportType 1	
				Object []values = null;		// For radioButton and dropDownMulti
				Object []arData = null;		// For times
				values = new Object[arrReportParam.length];
				String entry[] = null;
				for(int i=0;i<arrReportParam.length;i++){
					// Each entry has the form controlId,controlType=value
					entry = arrReportParam[i].split("=");
					String []id_ctr = entry[0].split(",");
					String controlId = id_ctr[0];//10334
					int controlType = Integer.parseInt(id_ctr[1]);//6
					pr_name = controlId;
					if(reportType==1){
						// Only numeric field ids are looked up, so the id cannot alter the query
						if(controlId.matches("\\d+")){
							pr_name = DBUtil.getOneValueString(ReportConstants.dbReportName,"select param_name FROM  "+rpt_schema+"DR_REPORT_FIELD A WHERE A.ID="+controlId);
						}else{
							pr_name = null;
						}
						// Dropping the first five characters means a 12-character param_name keeps
						// its last 7. Names of five characters or fewer are kept whole, and a
						// non-numeric id leaves the key null.
						if(pr_name!=null && pr_name.length()>5){
							pr_name = pr_name.substring(5);
						}
					}
					val_desc = entry[1];
					System.out.println("==========================arrReportParam["+i+"]="+arrReportParam[i]);
					// These are cleared for each entry, so a control type that matches no branch
					// leaves value and firstValue null.
					firstValue = null;
					value = null;		// For single()	
					arData = null;		// For times
					if(controlType==ReportConstants.controlTypeSingleNumeric){
						System.out.println("==========================val_desc["+i+"]="+val_desc);
						value = new Long(val_desc);
						firstValue =value;
					}else if(controlType==ReportConstants.controlTypeSingleDatePicker){
						// Single dates must match dd/MM/yyyy HH:mm:ss, the same pattern the date
						// range uses.
						value = CommonFunctions.toTimeStamp(val_desc, "dd/MM/yyyy HH:mm:ss");
						firstValue =value;
					}else if(controlType==ReportConstants.controlTypeSingleText){
						values = new Object[2];
						value = val_desc;
						firstValue = value;
					}else if(controlType==ReportConstants.controlTypeMultiSelect || controlType==ReportConstants.controlTypeSingleSelect){
						System.out.println("controlTypeMultiSelect");
						value = null;
						values = new Object[2];
						// Multi-select text "a,b@x,y" gives values[0]={a,b} and values[1]={x,y};
						// firstValue keeps only "a", so reportType 1 reports receive just the first
						// selected item.
						String []tmp = val_desc.split("@");
						if(tmp.length>0){
							String []parts = tmp[0].split(",");
							Object []items = new Object[parts.length];
							for(int j=0;j<parts.length;j++){
								items[j] = parts[j];
							}
							values[0] = items;
							firstValue = items[0];
							if(tmp.length>1){
								parts = tmp[1].split(",");
								items = new Object[parts.length];
								for(int j=0;j<parts.length;j++){
									items[j] = parts[j];
								}
								values[1] = items;
							}
						}
					}else if(controlType==ReportConstants.controlTypeDoubleDatePicker){
						// A range "from@to" fills both slots; without an '@' only the start is set
						// and arData[1] stays null.
						String []tmp = val_desc.split("@");
						System.out.println("==========================tmp[0]="+tmp[0]);
						if(tmp.length>1){
							System.out.println("==========================tmp[1]="+tmp[1]);
						}
						arData = new Object[2];
						arData[0] = CommonFunctions.toTimeStamp(tmp[0], "dd/MM/yyyy HH:mm:ss");
						value = null;
						firstValue = arData[0];
						if(tmp.length>1){
							arData[1] = CommonFunctions.toTimeStamp(tmp[1], "dd/MM/yyyy HH:mm:ss");
						}
						// value is null here, so the two-element date array is what gets stored
						// under the control id.
						values = arData;
					}
					System.out.println("==========================pr_name="+pr_name+",value="+value);
					// Type 1 reports receive only one scalar per field. Other types receive the
					// scalar, or the array when there is no scalar, keyed by the raw control id.
					if(reportType==1){
						parameters.put(pr_name, firstValue);
					}else{
						if(value!=null){
							parameters.put(controlId, value);
						}else{
							parameters.put(controlId, values);
						}
					}
					
				}
			}
        }
        
        // This connection comes from the session's db_name and is handed to the printer for
        // filling the report.
        Connection conn = ConnectionFactory.getConnection(db_name);

        if(reportType==1){
        	// The path resolves against the web application's real path, so report 42 reads
        	// /WEB-INF/rpt/42.jasper.
        	File reportFile = new File(request.getSession().getServletContext().getRealPath("/WEB-INF/rpt/"+ report_id + ".jasper"));
        	JasperHelper.printReport(report_filetype, reportFile, parameters, conn, response);
        }else{
        	JasperReport jasper =  JasperUtil.getJasperObject(db_report,rpt_schema,report_id);
        	
        	// The SQL is compiled with literal database, schema and prefix arguments and the
        	// parsed session pairs, then stored in the map under queryStringFieldName before
        	// printing.
        	String new_sql = ReportUtil.compileSQL("oracle", "HIS_ESB", "DREPORT.", report_id+"",usrData, parameters, "no");
            parameters.put(ReportConstants.queryStringFieldName, new_sql);
            JasperHelper.printReport(report_filetype, jasper, report_id+".jasper", parameters, conn, response);
        }


    }
    catch (Exception e) {
      // Errors after the lookup are printed and reach the client as a server error.
      e.printStackTrace();
      throw new ServletException(e);
    }
  }
}
