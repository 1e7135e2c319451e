/*
 * Builds the final SQL text for a stored report definition. It reads the report's parameter SQL
 * and source SQL, applies schema and "XPAR_" text substitutions, and then walks the report's input
 * parameters in PARAM_ORDER. For each parameter it finds the supplied value, classifies it through
 * ReportConstants, and renders it as either a bare value or a full condition. The renderings are
 * collected per placeholder name in a map that was seeded beforehand with every placeholder of the
 * report. The collected text is then substituted into both SQL strings. A missing value for a
 * mandatory parameter makes the whole call return "" instead of SQL.
 */
package report.util;

import intellsoft.db.DBUtil;
import intellsoft.db.RecordSet;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.ServletException;

public class ReportUtil {

	/**
	 * Caller supplies schema prefixes, the report id, optional name/value pairs, and paramValues
	 * keyed by PARAM_ORDER when predefined is "yes" or by field Id otherwise. predefined must not
	 * be null. Only the processed SOURCE_SQL text is returned.
	 */
	public  static String compileSQL(String db_type,String db_schema,	String rpt_schema, String report_id ,String[][] usrData, Map paramValues,String predefined) throws ServletException {
        // Reads the report definition row. If no row matches, both SQL texts stay empty.
        RecordSet design = DBUtil.executeQuery(ReportConstants.dbReportName,"SELECT * FROM  " + rpt_schema + "DR_REPORT WHERE REPORT_ID=?", report_id);
        
        String strParamSQL = ""	;
        String strBeforeSQL	= "";
        String strHeader = "";
        String sp_name = "";
        HashMap linkedValues = new HashMap();	
        if(design.next()) {
        		strHeader= design.getString("report_header");
        		strParamSQL = "" + design.getString("PARAM_SQL");
        		// Stored SQL uses "~" in place of single quotes, so every tilde becomes a quote
        		// before any substitution.
        		strParamSQL = strParamSQL.replaceAll("~", "'");
        		strBeforeSQL = "" + design.getString("SOURCE_SQL");
        		strBeforeSQL = strBeforeSQL.replaceAll("~", "'");
        		sp_name = design.getString("MODULE_NAME"); 
        }
        design.close();
        design = null;

  		
        // Literal text replacement, not a regex; each occurrence of "SCHEMA." becomes db_schema
        // exactly as given.
        strParamSQL =strParamSQL.replace("SCHEMA.",db_schema);
        strBeforeSQL =strBeforeSQL.replace("SCHEMA.",db_schema);
        
			// Each usrData entry is a key/value pair. Only keys containing "XPAR_" are applied, as
			// plain text replacements in both SQL strings.
			if (usrData != null) {
				for (int i=0;i<usrData.length; i++) {
					System.out.println("xxx "+usrData[i][0]+"="+usrData[i][1]);
					if(usrData[i][0].indexOf("XPAR_")>-1){
						strParamSQL = strParamSQL.replace(usrData[i][0],usrData[i][1]);
						strBeforeSQL = strBeforeSQL.replace(usrData[i][0],usrData[i][1]);
					}
				}  
			}
			
        System.out.println("strParamSQL="+strParamSQL);
        System.out.println("strBeforeSQL="+strBeforeSQL);

        
        
        
        try {
        	        	
            // Input parameters for this report (PARAM_MODE=0), read in PARAM_ORDER. Conditions for
            // the same placeholder are therefore joined in that order.
            RecordSet parameter = DBUtil.executeQuery(ReportConstants.dbReportName,"select * from " + rpt_schema + "DR_REPORT_FIELD " + 
                    "where (REPORT_ID =?)"+
                    " AND (PARAM_MODE=0)"+
                    " ORDER BY PARAM_ORDER", report_id);

            // Seeds replacesMap with every placeholder name of the report, in any mode, with an
            // empty condition. The lookup further down relies on each name already being present.
            RecordSet replaceList = DBUtil.executeQuery(ReportConstants.dbReportName,"Select distinct p.PARAM_NAME " +
            "from " + rpt_schema + "DR_REPORT_FIELD p " +
            "where p.REPORT_ID = ?", report_id ); 

            Hashtable replacesMap = new Hashtable();
		
            while (replaceList.next()){
                String key = replaceList.getString("PARAM_NAME");
                if (key !=null)
                        replacesMap.put(key, "");
            }
            
            replaceList.close();
            replaceList = null;
		
            // These variables live outside the loop and persist across rows. Each row relies on
            // its switch branch to overwrite the ones it later reads.
            boolean isSingle = true;
            Object[] multiObject=null;
            Object[] multiObjectTexts=null;
            Object singleObject=null;
            boolean willbeReplaced=false;			
			
            while (parameter.next()) {
                String para_replace;
                // A row contributes to a placeholder only if it has a PARAM_NAME and its
                // INPUT_FLAG is not "0".
                willbeReplaced  = (para_replace = parameter.getString("PARAM_NAME")) != null ;
                if (parameter.getString("INPUT_FLAG")!=null&&parameter.getString("INPUT_FLAG").equals("0"))
                    willbeReplaced = false;

            Object parameterValue;
            if (predefined.equalsIgnoreCase("yes")) {
                parameterValue = paramValues.get(parameter.getString("PARAM_ORDER"));			
			}			
			else {						
				parameterValue = paramValues.get(parameter.getString("Id"));
			}			
            
            
            
            System.out.println("parameter "+parameter.getString("Id")+":"+parameter.getString("FIELD_TYPE")+":"+parameter.getString("FIELD_NAME")+"="+parameterValue);
                

            // Throws for unknown operators, unknown field types or operations not allowed for the
            // type; the catch below wraps that in a ServletException.
            int controlType = ReportConstants.getControlType(parameter.getString("OPERATION"),parameter.getString("FIELD_TYPE"),parameter.getString("LOOKUP"));
            String  strOperation = parameter.getString("OPERATION");	
            int intOperation = ReportConstants.getOperation(strOperation);
					
            String reportDisplayedParameter = null;

            String strFieldType=parameter.getString("FIELD_TYPE");
            // A date parameter with no supplied value gets a default, so it then follows the
            // non-null path like a supplied one.
            if (strFieldType.equalsIgnoreCase("adDBTimeStamp") && parameterValue==null) {
                    
                // Setting AM and a 12-hour HOUR of 0 along with minutes and seconds moves the
                // calendar to the start of the current day.
                Calendar cal = Calendar.getInstance(); 
                cal.setTime(new Date());
                cal.set(Calendar.AM_PM,Calendar.AM); 
                cal.set(Calendar.HOUR,0);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);

                System.out.println("---------------"+"strFieldType="+strFieldType);

                // A single date picker defaults to now. Other date controls get the range from
                // start of today to now as a two-element Date array.
                if (controlType==ReportConstants.controlTypeSingleDatePicker)
                    parameterValue = new Date();
                else {
                    Date beginDate   =cal.getTime();
                    Date endDate   = new Date();
                    Date[] s = new Date[2];
                    s[0] = beginDate;
                    s[1] = endDate;
                    parameterValue = s;
                    System.out.println("--------"+"DEFAULT BeginDate="+s[0].toString());
                    System.out.println("--------"+"DEFAULT EndDate="+s[1].toString());
                    
                }

                if (parameter.getString("FIELD_VIEW")!=null)
                    linkedValues.put(parameter.getString("FIELD_VIEW"),parameterValue);
            }

            if (parameterValue != null) {
                
                switch (controlType) {
                    case ReportConstants.controlTypeSingleSelect:
                    case ReportConstants.controlTypeMultiSelect: 
                        // Select values must be a two-element Object[]: index 0 holds the value
                        // array and index 1 holds display texts or null. The captions prefer the
                        // texts, and the linked value is the first value.
                        multiObject = (Object[])((Object[])parameterValue)[0];
                        multiObjectTexts = (Object[])((Object[])parameterValue)[1];
                        if (multiObjectTexts!=null)
                                reportDisplayedParameter = ReportConstants.getDisplayedString(controlType,intOperation,multiObjectTexts);
                        else
                                reportDisplayedParameter = ReportConstants.getDisplayedString(controlType,intOperation,multiObject);
                                
									
                        if (parameter.getString("FIELD_VIEW")!=null)
									linkedValues.put(parameter.getString("FIELD_VIEW"),multiObject[0]);
                                    
						// Single select is treated as multi here, so the VPAR path below uses
						// multiObject[0] unless the operation is IN.
						isSingle = false;				
						break;
                                  
                    case ReportConstants.controlTypeSingleText:
                    case ReportConstants.controlTypeSingleNumeric:
                    case ReportConstants.controlTypeSingleDatePicker:

                        isSingle = true;
                        singleObject = parameterValue;								
                            reportDisplayedParameter = ReportConstants.getDisplayedString(controlType,intOperation,singleObject);
                            if (parameter.getString("FIELD_VIEW")!=null) {										
									linkedValues.put(parameter.getString("FIELD_VIEW"),singleObject);
				}
                    break;

                    case ReportConstants.controlTypeMultiText:
                    case ReportConstants.controlTypeDoubleText:
                    case ReportConstants.controlTypeMultiNumeric:
                    case ReportConstants.controlTypeDoubleNumeric:
                    case ReportConstants.controlTypeDoubleDatePicker:

                        // Range and list controls supply their value directly as an array; between
                        // needs index 0 and index 1.
                        multiObject =(Object[]) parameterValue;
                        isSingle = false;								
                        reportDisplayedParameter = ReportConstants.getDisplayedString(controlType,intOperation,multiObject);
                                    
                        if (parameter.getString("FIELD_VIEW")!=null)
                            linkedValues.put(parameter.getString("FIELD_VIEW"),multiObject);
                    break;

                }
                //*** Allready get value
                //*** Now check if Clause will be replaced
                if (willbeReplaced) {	
                    String replace;
									
                    // PARAM_NAME must have at least four characters. A "VPAR" name is replaced by
                    // a bare value, not a condition.
                    if (para_replace.substring(0,4).equalsIgnoreCase("VPAR")) {
                        if (isSingle)
                            replace = CommonFunctions.getPreparedStringForObject(db_type, singleObject);						
						else {
									
                            // For IN, the prepared strings are joined by commas and the whole list
                            // is wrapped in one pair of single quotes. For example, prepared
                            // strings a and b become 'a,b'.
                            if (intOperation == ReportConstants.operationIn){
							
                                    StringBuffer sbReplace = new StringBuffer("");
                                    for(int j=0;j<multiObject.length;j++)
										sbReplace.append(CommonFunctions.getPreparedStringForObject(db_type, multiObject[j])).append(",");
									sbReplace.deleteCharAt(sbReplace.length()-1);
									replace = "'" + sbReplace.toString() + "'";							
								} else
									replace = CommonFunctions.getPreparedStringForObject(db_type, multiObject[0]);						
							}
						}
						else {
							
						// Other names are replaced by a full condition built from FIELD_NAME and
						// the original operator text, for example "AMOUNT >= " followed by the
						// prepared value.
						switch (intOperation) {
							
							case ReportConstants.operationEqual: 
							case ReportConstants.operationGreaterOrEqual: 
							case ReportConstants.operationGreater: 
							case ReportConstants.operationSmallerOrEqual: 
							case ReportConstants.operationSmaller: 
							case ReportConstants.operationLike:
								if (isSingle)
									replace =  parameter.getString("FIELD_NAME") + " " + strOperation + " " +  CommonFunctions.getPreparedStringForObject(db_type, singleObject);	
								else
									replace =  parameter.getString("FIELD_NAME") + " " + strOperation + " " + CommonFunctions.getPreparedStringForObject(db_type, multiObject[0]);				
								break;					
							case ReportConstants.operationBetween:
								// Produces "FIELD between x and y" from elements 0 and 1 of the
								// value array.
								replace = parameter.getString("FIELD_NAME") + " between " + CommonFunctions.getPreparedStringForObject(db_type,multiObject[0]) + " and " + CommonFunctions.getPreparedStringForObject(db_type,multiObject[1]);
								break;

							case ReportConstants.operationIn:	
								// Produces "FIELD IN (x,y,...)"; a null list contributes an empty
								// condition.
								if (multiObject!=null) {
									StringBuffer sbReplace = new StringBuffer(parameter.getString("FIELD_NAME") + " IN (");
									for(int j=0;j<multiObject.length;j++) {
										sbReplace.append(CommonFunctions.getPreparedStringForObject(db_type, multiObject[j]));
										sbReplace.append(",");
									}
									replace = sbReplace.deleteCharAt(sbReplace.length()-1).append(")").toString();
								}
								else
									replace = "";								
								break;
							default:
								throw new ServletException("SQLBuilder : operation "+strOperation+" not defined!");
						}
					}

					// Never null, because the seeding step stored "" for every PARAM_NAME of the
					// report.
					String currentCondition = (String)replacesMap.get(para_replace);
					
					// Several rows sharing a placeholder are combined: "A = 1" followed by "B > 2"
					// becomes "A = 1 and B > 2", and empty parts add no connector.
					if (!currentCondition.equals("") && !replace.equalsIgnoreCase(""))
						currentCondition += " and ";
					
					currentCondition += replace;
					replacesMap.put(para_replace,currentCondition);
				
				}
			
				// Rows with a value skip the mandatory check that follows.
				continue;
			}
			//*** In this case value == null, need to check for mandatory parameters
			if (Utilities.ParamIsMandatory(para_replace)) {
                // A missing mandatory value abandons the build, and the caller receives an empty
                // string instead of SQL.
                parameter.close();
                return "";
			} 
			reportDisplayedParameter = "Toàn bộ";									
			}
			
            parameter.close();
            parameter=null;

				
			//*** Substitute the collected conditions into the SQL
			
			for(Iterator i= replacesMap.keySet().iterator();i.hasNext();) {
                String replaceClause = (String)i.next();
                String replaceData = (String)replacesMap.get(replaceClause);
                
                // An unfilled "BPAR" placeholder becomes "1=0", a condition that matches no rows.
                // Other unfilled placeholders become empty text.
                if (replaceData.equals("") && replaceClause.toUpperCase().substring(0,4).equalsIgnoreCase("BPAR"))
                    replaceData = "1=0";

                // The placeholder name is used as a regular expression. quoteReplacement keeps any
                // "$" or "\" in the condition literal.
                strParamSQL = strParamSQL.replaceAll(replaceClause, Matcher.quoteReplacement(replaceData));					
                strBeforeSQL = strBeforeSQL.replaceAll(replaceClause, Matcher.quoteReplacement(replaceData));
              
			}
			
			
		} catch(Exception e) {
			// Every failure, including the ServletException thrown for an undefined operation, is
			// printed and rethrown wrapped in a new ServletException.
			e.printStackTrace();
			throw new ServletException(e);
		}

        return strBeforeSQL;
	}
	
	
	
}
