/*
 * Static helpers for the report web pages. They encode values into comma-separated text, convert
 * between strings, numbers and dates, read servlet request parameters with empty-value defaults,
 * format numbers, and build SQL text such as literals, SET/WHERE clauses, row-number paging and a
 * lookup query, plus HTML option lists. No mutable state is shared: each call creates its own
 * SimpleDateFormat or DecimalFormat. Integer.MIN_VALUE serves as a "no value" marker that getParam
 * produces and the isEmpty overloads recognise, and every date written into SQL text passes
 * through toDbDateString.
 */
package report.util;

import intellsoft.db.DBUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonFunctions {
	public static final String CRLF = "\r\n";
	/**
	 * Marker for "no value": isEmpty(int) compares against it, and getParam with Number_TYPE
	 * returns its string form "-2147483648" for non-numeric input, which isEmpty(String) also
	 * treats as empty.
	 */
	public static final int UNDEFINT = Integer.MIN_VALUE;

	public static final int Text_TYPE = 1;

	public static final int Date_TYPE = 2;

	public static final int Number_TYPE = 3;

	public static final int _Search__TYPE = 4;

	public static final int Search_TYPE = 5;

	public static final int adText = 1;

	public static final int adNumber = 3;

	/**
	 * Output is "Type,value", for example "Long,5". For the String "a,b;c" the commas become "~"
	 * and the semicolons "^", and the single-argument URLEncoder then turns that into
	 * "String,a%7Eb%5Ec" using the platform default charset. Any other class, including null and
	 * Integer, yields "".
	 */
	public final static String encodeObject(Object obj) {
		String ret_val = "";
		String sData = "";
		String dataType = "";
		if (obj instanceof Long) {
			ret_val += "," + obj;
			dataType = "Long";
		} else if (obj instanceof String) {
			sData = (String) obj;
			sData = sData.replaceAll(",", "~");
			sData = sData.replaceAll(";", "^");
			ret_val += "," + URLEncoder.encode(sData);
			dataType = "String";
		} else if (obj instanceof java.util.Date) {
			sData = toDateString((java.util.Date) obj, "dd/MM/yyyy HH:mm:ss");
			ret_val += "," + sData;
			dataType = "Date";
		}
		if (ret_val.length() > 0) {
			ret_val = dataType + ret_val;
		}
		return ret_val;
	}

	/**
	 * Every recognised element adds ",value" in order, but the prefix names only the type of the
	 * last recognised element, so {1L, "x"} gives "String,1,x". Unrecognised elements are skipped,
	 * and a null array throws NullPointerException.
	 */
	public static final String encodeArray(Object[] data) {
		String ret_val = "";
		String sData = "";
		String dataType = "";
		Object obj;
		for (int i = 0; i < data.length; i++) {
			obj = data[i];
			if (obj instanceof Long) {
				ret_val += "," + obj;
				dataType = "Long";
			} else if (obj instanceof String) {
				sData = (String) obj;
				sData = sData.replaceAll(",", "~");
				sData = sData.replaceAll(";", "^");
				ret_val += "," + URLEncoder.encode(sData);
				dataType = "String";
			} else if (obj instanceof java.util.Date) {
				sData = toDateString((java.util.Date) obj, "dd/MM/yyyy HH:mm:ss");
				ret_val += "," + sData;
				dataType = "Date";
			}
		}
		if (ret_val.length() > 0) {
			ret_val = dataType + ret_val;
		}
		return ret_val;
	}

	/**
	 * Null or "" gives null, while other text goes to the Long constructor, which throws
	 * NumberFormatException for input such as "1.0" or " 5".
	 */
	public static final Long toLong(String newLong) {
		if (newLong == null)
			return null;
		else if (newLong.equalsIgnoreCase(""))
			return null;
		else
			return new Long(newLong);

	}

	public static final Double toDouble(String newDouble) {
		if (newDouble == null)
			return null;
		else if (newDouble.equalsIgnoreCase(""))
			return null;
		else
			return new Double(newDouble);

	}

	public static String toDateString(long t) {
		SimpleDateFormat formatter;
		// The pattern also prints the week of the year (ww) and milliseconds (SSS), in the JVM's
		// default time zone.
		formatter = new SimpleDateFormat("dd/MM/yyyy ww 'at' HH:mm:ss SSS");
		Date day = new Date(t);
		return formatter.format(day);
	}

	public static String toDateString(long t, String fmt) {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(fmt);
		Date day = new Date(t);
		return formatter.format(day);
	}

	public static final String toDateString(Date dt, String fmt) {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(fmt);
		if (dt == null)
			return "";
		else
			return formatter.format(dt);
	}

	public static final String toDateString(Timestamp dt, String fmt) {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(fmt);
		if (dt == null)
			return "";
		else
			return formatter.format(dt);
	}

	public static final boolean isEmpty(int val) {
		if (val == UNDEFINT)
			return true;
		else
			return false;
	}

	/**
	 * True for null, "" and "-2147483648", the string getParam returns for a non-numeric
	 * Number_TYPE parameter.
	 */
	public static final boolean isEmpty(String val) {
		if ((val == null) || (val.equals("")) || (val.equals(Integer.toString(UNDEFINT))))
			return true;
		else
			return false;
	}

	public static final boolean isNumber(String param) {
		boolean result = true;

		// Null and "" count as numbers here, so getParam passes them through unchanged for
		// Number_TYPE.
		if ((param == null) || (param.equals("")))
			return result;
		// Double.parseDouble accepts the suffixes in "1d" or "2f". Replacing lowercase d and f
		// makes such text fail to parse and count as non-numeric.
		param = param.replace('d', '_');
		param = param.replace('f', '_');

		try {
			Double.parseDouble(param);
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}

	/**
	 * With a text, date or search type, a missing parameter becomes "". With Number_TYPE, "12.5"
	 * is returned as is, "abc" becomes "-2147483648", and a missing parameter stays null because
	 * isNumber accepts null. Any other type code returns "".
	 */
	public static final String getParam(HttpServletRequest req, String paramName, int paramType) {
		String param = req.getParameter(paramName);

		switch (paramType) {
			case Text_TYPE:
			case Date_TYPE:
			case _Search__TYPE:
			case Search_TYPE:

				if (param == null)
					param = "";
				return param;

			case Number_TYPE:

				return (isNumber(param) ? param : Integer.toString(UNDEFINT));

		}
		return "";
	}

	public static final String getParam(HttpServletRequest req, String paramName) {
		String param = req.getParameter(paramName);
		if (param == null)
			param = "";
		return param;

	}

	/**
	 * Unlike toLong's callers, non-integer text here propagates NumberFormatException to the
	 * caller.
	 */
	public static final Long getParamLong(HttpServletRequest req, String paramName) {
		String param = req.getParameter(paramName);
		if (param == null)
			return null;
		else if (param.equalsIgnoreCase(""))
			return null;
		else
			return new Long(param);
	}
	
	public static final Boolean getParamBoolean(HttpServletRequest request, String paramName) {
		// A request attribute of the same name wins over the parameter and must be a Boolean, or
		// the cast throws ClassCastException.
		Boolean boolParam = (Boolean)request.getAttribute(paramName);
		if (boolParam == null) {
			String strParam = request.getParameter(paramName);
			if(strParam != null){
				// Only "true", in any letter case, gives TRUE. When neither the attribute nor the
				// parameter is present, the result defaults to TRUE.
				boolParam = new Boolean(strParam);
			}else{
				boolParam = new Boolean(true);
			}
		}
		return boolParam;
	}

	public static final String getNumberFormat(String n, String f) {
		if (n == null || n.equals(""))
			return "";
		java.text.NumberFormat formatter = new java.text.DecimalFormat(f);
		// Double.valueOf throws NumberFormatException for non-numeric n, and f must be a valid
		// DecimalFormat pattern.
		return formatter.format(Double.valueOf(n));
	}

	public static final String getNumberFormat(double n, String f) {
		java.text.NumberFormat formatter = new java.text.DecimalFormat(f);
		return formatter.format(n);
	}

	public static final String getNumberFormat(String n) {
		if (n == null || n.equals(""))
			return "";
		// The pattern groups digits in threes and drops decimals using half-even rounding. In a
		// locale with comma grouping, "1234567.6" gives "1,234,568".
		java.text.NumberFormat formatter = new java.text.DecimalFormat("#,###,###");
		return formatter.format(Double.valueOf(n));
	}

	public static final String getNumberFormat(double n) {
		java.text.NumberFormat formatter = new java.text.DecimalFormat("#,###,###");
		return formatter.format(n);
	}

	public static final String getString(Timestamp date, String format_date) throws Exception {
		if (date == null)
			return "";
		java.text.Format formatter = new SimpleDateFormat(format_date);
		return formatter.format(date);
	}

	public static final String getString(java.util.Date date, String format_date) throws Exception {
		if (date == null)
			return "";
		java.text.Format formatter = new SimpleDateFormat(format_date);
		return formatter.format(date);
	}

	public static final java.sql.Date toDate(String mydate, String format_date) {
		SimpleDateFormat converttodt = new SimpleDateFormat(format_date);
		try {
			// SimpleDateFormat is lenient by default, so "32/01/2020" rolls over into February.
			// Parse failures, including a null input, are rethrown as IllegalArgumentException
			// with the cause attached.
			return new java.sql.Date(converttodt.parse(mydate).getTime());
		} catch (Exception e
		) {
		   throw new IllegalArgumentException("not a date: " + mydate, e);
		}
		
	}

	public static final Timestamp toTimeStamp(String mydate, String format_date) {
		SimpleDateFormat converttodt = new SimpleDateFormat(format_date);
		try {
			return new Timestamp(converttodt.parse(mydate).getTime());
		} catch (Exception  e
		) {
			// The stack trace is printed here, and the exception thrown below carries no cause.
			e.printStackTrace();
		}
		throw new IllegalArgumentException("not a date: " + mydate);
	}

	public static final Timestamp currentTimestamp() {
		// Tra ve thoi gian tren may chu
		Calendar cal = Calendar.getInstance();
		// Both this and getWebServerDate return the current time of the JVM host.
		return new Timestamp(cal.getTime().getTime());
	}

	public static final Timestamp getWebServerDate() {
		Date date = new Date();
		return new Timestamp(date.getTime());

	}

	// String *****************************************************

	public static String ShowObject(String object) {
		if (object == null)
			return "";
		else
			return object;
	}

	public static String ShowObject(Long object) {
		if (object == null)
			return "";
		else
			return object.toString();
	}

	public static String ShowObject(Object object) {
		if (object == null)

			return "";
		else
			return object.toString();
	}

	/**
	 * Timestamp.toString uses the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	public static String ShowObject(Timestamp object) {
		if (object == null)
			return "";
		else
			return object.toString();
	}
	
	/**
	 * Chuyen gia tri sang chuoi dung trong cau lenh SQL
	 * 
	 * @param db_type: mssql, oracle...
	 * @param value: Gia tri can chuyen
	 * @throw Exception
	 */
	public final static String getPreparedStringForObject(String db_type, Object value) throws Exception {
		// A null value returns Java null rather than the SQL text NULL, so callers must handle it
		// themselves.
		if (value == null)	return null;
		String pValue = "";
		switch (Utilities.getType(value.getClass())) {
		case Utilities.typeString:
			// Single quotes are doubled, so O'Brien becomes 'O''Brien'.
			pValue = "'" + ((String) value).replaceAll("'", "''") + "'";
			break;
		case Utilities.typeDate:
			// db_type goes through to toDbDateString, which returns "" for a database name it does
			// not handle.
			pValue = CommonFunctions.toDbDateString(value, db_type);
			break;
		case Utilities.typeNumber:
			pValue = value.toString();
			break;
		default:
			// Any class that Utilities.getType reports as something else throws here.
			throw new Exception("getPreparedSQLClause: Chua dinh nghia OracleType cho class " + value.getClass().getName());
		}
		return pValue;
		
	}

	
	public static final String buildPagingSQL(String sql,int MIN_ROWS, int MAX_ROWS) {				
		// This is ROWNUM paging: the inner query stops at MAX_ROWS and the outer query keeps rnum
		// >= MIN_ROWS, both inclusive and 1-based. For example, 11 and 20 return ten rows. Pages
		// follow the order of sql, so sql needs its own ORDER BY for stable pages.
		String pagingSQL ="select * from (" +
				" select a.*, rownum rnum from" +
				" ( " +
				sql +
				" ) a" +
				" where rownum <= " + MAX_ROWS + " )" +
				" where rnum >= " + MIN_ROWS 					
				;
		return pagingSQL;
	}	
	
	/**
	 * 
	 * @param map
	 * @param isWhereClause =true <==> Noi dung sau la menh de where
	 * @return = abc='x',bbb = 20 hoac abc='x' and ...
	 */
	public static final String getPreparedSQLClause(java.util.Map map, boolean isWhereClause) throws Exception{
		StringBuffer inSQL = new StringBuffer();
		Object key;		
		Object value;
		
		// Pairs appear in the map's iteration order. For {name:"A", id:5} as a WHERE clause the
		// result is "NAME = 'A' and ID = 5", and null values become "is null" in WHERE mode or "=
		// null" in SET mode.
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {		
			key = i.next();
			inSQL.append(key.toString().toUpperCase());
			value = map.get(key);
			if (value == null) {
				if (isWhereClause)
					inSQL.append(" is null");
				else
					inSQL.append(" = null");
			} else
				switch (Utilities.getType(value.getClass())) {
					case Utilities.typeString:
						inSQL.append(" = ").append("'").append(value.toString().replaceAll("'", "''")).append("'");
						break;
					case Utilities.typeDate:
						// Dates always use the mssql CONVERT form here, whatever database the
						// caller targets.
						inSQL.append(" = ").append(CommonFunctions.toDbDateString(value, "mssql"));
						break;
					case Utilities.typeNumber:
						inSQL.append(" = ").append(value);
						break;
					default:
						throw new Exception("getPreparedSQLClause: Chua dinh nghia OracleType cho class " + map.get(key).getClass().getName());
				}
			if (isWhereClause)
				inSQL.append(" and ");
			else
				inSQL.append(",");
		}
		// This removes the trailing " and " (five characters) or ",". An empty map makes the
		// delete fail with StringIndexOutOfBoundsException.
		if (isWhereClause) {
			inSQL.delete(inSQL.length() - 5, inSQL.length());
		} else {
			inSQL.deleteCharAt(inSQL.length() - 1);
		}

		return inSQL.toString();
	}
	
	/**
	 * 
	 * Quan trong <- map phai giong thu tu database
	 * 
	 * @param map
	 * @param isWhereClause =true <==> Noi dung sau la menh de where
	 * @return = abc =?,bbb =? hoac abc =? and ...
	 */
	public static final String getUnPreparedSQLClause(java.util.Map map, boolean isWhereClause) {
		StringBuffer inSQL = new StringBuffer();
		Object key;		
		Object value;
		
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {		
			key = i.next();			
			// Null values get no "?", so the caller must bind only the non-null values, in this
			// same iteration order.
			inSQL.append(key);
			value = map.get(key);
			if (value == null) {
				if (isWhereClause)
					inSQL.append(" is null");
				else
					inSQL.append(" = null");					
			} else
				inSQL.append(" =").append("?");
			if (isWhereClause)
				inSQL.append(" and ");
			else
				inSQL.append(",");
		}
		if (isWhereClause) {
			inSQL.delete(inSQL.length() - 5, inSQL.length());
		} else {
			inSQL.deleteCharAt(inSQL.length() - 1);
		}

		// The whole clause is uppercased, so {a:1, b:null} in WHERE mode gives "A =? AND B IS
		// NULL".
		return inSQL.toString().toUpperCase();
	}
	
	public static final String joinString(String[] flist,String sep){
		String fc_list="";
		// A separator is added only once the result is non-empty, so leading empty strings vanish.
		// {"", "a", "b"} joined with "," gives "a,b", while {"a", "", "b"} gives "a,,b".
		for(int j=0;j<flist.length;j++){					
			if (fc_list.equalsIgnoreCase(""))
				fc_list+=flist[j];
			else{
				 fc_list+=sep+flist[j];
			}
		}
		return fc_list;
	}
	
	public static final String joinString(ArrayList arr,String sep,String sepLine){
		String fc_list="";		
		if (arr != null && arr.size() > 0) {
			for(int i=0;i<arr.size();i++){
				String line = "";
				// Each row must be a String[], or the cast throws ClassCastException. Rows are
				// joined with sep and the lines with sepLine, under the same empty-string rule.
				String[] tmp = (String[]) arr.get(i);			
				for(int j=0;j<tmp.length;j++){
					if (line.equalsIgnoreCase(""))
						line+=tmp[j];
					else{
						line+=sep+tmp[j];
					}
				}
				if (fc_list.equalsIgnoreCase(""))
					fc_list+=line;
				else{
					fc_list+=sepLine+line;
				}
			}
		}
		System.out.println("fc_list="+fc_list);
		return fc_list;
	}
	
	/**
	 * Ham install header cho trang JSP
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void setHeader(HttpServletResponse response) throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		// An Expires date of -1 ms lies in the past, so together with the two no-cache headers the
		// page is treated as already expired.
		response.setDateHeader("Expires", -1);
	}
	
	public static boolean isObjectInArray(Object obj, Object[] arr) {
		for(int i=0; i < arr.length; i++) {
			// Uses arr[i].equals, so a null element throws NullPointerException, while a null obj
			// simply never matches.
			if(arr[i].equals(obj)) return true;
		}
		return false;
	}
	
	public static String GetDisplayedFieldValue(String dbName, String lookupSQL, Object id) {
		if(id == null) return null;
		if(lookupSQL == null) return null;
		
		// The whole query is uppercased, literals included. It must start with "SELECT" followed
		// by the id column and then a comma.
		lookupSQL = lookupSQL.trim().toUpperCase();
		int commaIndex = lookupSQL.indexOf(",");
		// For "select code, name from t" the id column is "CODE" and the new query is "SELECT
		// NAME FROM T WHERE CODE=...". With no comma, indexOf returns -1 and substring throws.
		String idFieldName = lookupSQL.substring(6, commaIndex).trim();
		// The id column is left out of the select list, so the displayed column comes first
		StringBuffer newSQL = new StringBuffer("SELECT " + lookupSQL.substring(commaIndex + 1));
		
		// The WHERE check needs spaces on both sides. When it matches, the id condition is
		// appended with AND.
		int whereIndex = lookupSQL.indexOf(" WHERE ");
		if(whereIndex >= 0)	{
			newSQL.append(" AND ");	
		} else {
			newSQL.append(" WHERE ");
		}
		//Cong them dieu kien tim kiem theo ID cho cau truy van:
		newSQL.append(idFieldName).append("=");
		if (id instanceof Number) {
			// Numbers are appended bare, and other ids are quoted with their single quotes
			// doubled.
			newSQL.append(id);
		} else {
			newSQL.append("'").append(id.toString().replaceAll("'", "''")).append("'");
		}
		return DBUtil.getOneValueString(dbName, newSQL.toString());
	}
	
	public static String GetComboTagByList(String listData, String seperator, String defaultDisplay, String selectedId) {
		StringBuffer sComboTag = new StringBuffer();
		String ret_val ="";
		// split treats seperator as a regular expression, so "|" or "." need escaping. The parts
		// are read as id/label pairs: "1;A;2;B" with ";" gives two options, and a trailing odd
		// part is ignored.
		String[] arrData = listData.split(seperator);
		
		try {
			if(!defaultDisplay.equalsIgnoreCase("")) {
				sComboTag.append("<option value='-1'>").append(defaultDisplay).append("</option>");	
			}
			int i=0;
			String id = "";
			for(i=0; i + 1 < arrData.length; i=i+2) {
				id = arrData[i];
				sComboTag.append("<option value='").append(id).append("'");
				if(id.equalsIgnoreCase(selectedId)) {					
					sComboTag.append(" selected ");					
				}
				if (selectedId!=null)
					if (selectedId.equalsIgnoreCase("cditFirstItem")){
						if (i==0){
							sComboTag.append(" selected ");
						}
					}
				sComboTag.append(">").append(arrData[i + 1]).append("</option>");
			}
			// When no pair was read, only the single fixed placeholder option is returned, and the
			// default option is dropped.
			if (i==0)
				ret_val = "<option value=''>Không tồn tại</option>";
			
		} catch(Exception se) {
			// On failure the options built so far are returned, because ret_val stays "".
			se.printStackTrace();
			ret_val = "";
		}
		if (ret_val.equalsIgnoreCase(""))
			return sComboTag.toString();
		else	
			return ret_val;
	}
	
	/**
	 * ham lay ra "khoa chinh" gan nhat.
	 * Dieu kien: 
	 * 		Tra ve khoa chinh gan nhat, dam bao tren db la unique key
	 * 		Dam bao so tang dan theo sequence name
	 * 		
	 * 			 
	 * @param db_name
	 * @param sequenceName
	 * @return
	 */
	public final static Long GetPrimaryKeyFromSequence(String db_name, String sequenceName){
		long ret_val = -1;
		
		try
		{
			String schema_name = "";
			//Tach phan dinh danh
			int p = sequenceName.indexOf(".");
			// "RPT.SEQ_X" yields schema "RPT." and sequence "SEQ_X", giving "{? = call
			// RPT.CO_GET_KEYS(...)}". A name starting with "." is left unsplit because p must be
			// above 0.
			if(p > 0)
			{
				schema_name = sequenceName.substring(0, p+1);
				sequenceName = sequenceName.substring(p+1);
			}
			ret_val = DBUtil.CALL_SP_I(db_name, "{? = call " + schema_name + "CO_GET_KEYS(?2S,?3L,?4S,?5L)}", new Object[]{sequenceName, new Long(1), "CABMAN_TCT", new Long(10)});
			
			
		} catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a null sequenceName, prints the stack trace and returns null
			// instead of a key.
			return null;
		}
		
		return new Long(ret_val);
	}

	/**
	 * Chuyen ngay thang sang xau
	 * 
	 * @param obj: Ngay thang can chuyen
	 * @param fmt: Dinh dang ngay thang
	 */
	public final static String formatDate(Object obj, String fmt) {		
		if (obj==null) return "";
		SimpleDateFormat sdf=new SimpleDateFormat(fmt);
		// DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds, and any
		// other class throws IllegalArgumentException.
		return sdf.format(obj);		
	}	
	
	/** Chuyen ngay thang sang chuoi thich hop cho tung loai db
	 * 
	 * @param obj
	 * @param db_type: oracle, mssql, mysql
	 * @return
	 */
	public static final String toDbDateString(Object obj, String db_type) {		
		if (obj==null) return null;
		String str="";		
		// Each branch pairs a Java pattern with the matching database pattern, with 24-hour hours
		// in both. SQL Server style 120 reads yyyy-mm-dd hh:mi:ss. An unknown db_type returns "".
		if (db_type.equalsIgnoreCase("oracle"))
			str="TO_DATE('"+formatDate(obj,"dd/MM/yyyy HH:mm:ss")+"','DD/MM/YYYY HH24:MI:SS')";
		else if (db_type.equalsIgnoreCase("mssql"))
			str="CONVERT(DATETIME,'"+formatDate(obj,"yyyy-MM-dd HH:mm:ss")+"',120)";		
		else if (db_type.equalsIgnoreCase("mysql")) {
			str = "STR_TO_DATE('" + formatDate(obj, "dd/MM/yyyy HH:mm:ss") + "','%d/%m/%Y %H:%i:%s')";
		}			
		return str;		
	}		
	
}
