package report.util;

import intellsoft.db.DBUtil;
import intellsoft.db.RecordSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Class tra ve danh sach cac tham so/ Param map
 */
public class ParameterGetter {
	protected ParameterGetter() {	
	}
	
//	Ham nay tra ve map tham so cua bao cao
	public static Map getSystemParams(String db_report,String rpt_schema,Long reportId){
		HashMap returnedValue=new HashMap();
		RecordSet parameter=null;
		try{
			//Lay cac tham so mac dinh
			parameter=DBUtil.executeQuery(db_report,"SELECT * FROM "+rpt_schema+"DR_DEFAULT_INFO where report_id is null");
			while(parameter.next()){
				returnedValue.put(parameter.getString("Control_name"), getReadyValue(db_report,parameter.getString("value"),parameter.getLong("Expression_type")));
			}
			//Lay cac tham so theo mau
			parameter=DBUtil.executeQuery(db_report,"SELECT * FROM "+rpt_schema+"DR_DEFAULT_INFO where report_id="+reportId);
			while(parameter.next()){
				returnedValue.put(parameter.getString("Control_name"), getReadyValue(db_report,parameter.getString("value"),parameter.getLong("Expression_type")));
			}						
			return returnedValue;
		}catch(Exception e){
			e.printStackTrace();
		}		
		return returnedValue;
	}
	
	public static String getReadyValue(String db_name,String expression,long expression_type){
		String returnedValue="";
		// Loai 0: gia tri dung nguyen, khong can tinh qua db
		if (expression_type==0) return expression;
		returnedValue=DBUtil.getOneValueString(db_name,"select "+expression+" ");
		return returnedValue;
	}

}
