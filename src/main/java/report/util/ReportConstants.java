/*
 * Defines the integer codes for report parameter control types, comparison operations and
 * parameter field types, together with static helpers that convert between them. getOperation and
 * getParamType turn stored text into codes. getControlType combines those two codes with a lookup
 * flag to decide how a parameter is entered. The two getDisplayedString overloads then render an
 * entered value as a Vietnamese caption, using getViewDate for dates. Text that none of the
 * parsers recognise raises a plain Exception instead of returning an undefined code.
 */
package report.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportConstants {
    public static final int reportSyncNone = 0;
    public static final int reportSyncJasperSourceWithActiveSource = 1;
    public static final int reportSyncJasperObjectWithJasperSource = 2;    
    /**
     * Prefix tested by getParamIdFromTypeByParamName, which hard-codes its length of five, so
     * changing this text also means changing that count.
     */
    public static final String reportLabelParamPrefix = "LABEL";
    //*** Control Type
    public static final int controlTypeUndefined = 0;
    /**
     * Codes returned by getControlType and switched on by both getDisplayedString overloads.
     * Single types carry one value, Double types a two-element array, and Multi types an array of
     * any length.
     */
    public static final int controlTypeSingleSelect = 1;
    public static final int controlTypeMultiSelect = 2;
    public static final int controlTypeSingleText = 3;
    public static final int controlTypeDoubleText = 4;
    public static final int controlTypeMultiText=5;
    public static final int controlTypeSingleNumeric=6;
    public static final int controlTypeDoubleNumeric=7;
    public static final int controlTypeMultiNumeric=8;
    public static final int controlTypeSingleDatePicker=9;
    public static final int controlTypeDoubleDatePicker=10;

    /**
     * Data source name passed as the first argument of every DBUtil.executeQuery call in
     * ReportUtil.
     */
    public static final String dbReportName = "jdbc/DYNAMICREPORTDS";
    public static final String queryStringFieldName="queryString";

    //*** Operation 
    public static final int operationUndefined = 0;
    /**
     * Codes produced by getOperation. ReportUtil writes the original operator text into SQL, not
     * these numbers, so only the mapping in getOperation ties them to SQL syntax.
     */
    public static final int operationGreaterOrEqual=1;
    public static final int operationSmallerOrEqual=2;
    public static final int operationEqual=3;
    public static final int operationBetween = 4;
    public static final int operationIn = 5;
    public static final int operationLike = 6;
    public static final int operationGreater=7;
    public static final int operationSmaller=8;


    //*** Param type
    public static final int paramTypeText = 1;
    public static final int paramTypeNumeric = 2;
    public static final int paramTypeDate = 3;    
    public static final int paramTypeUnDefined = 0;

    



    /**
     * Returns the text after a case-insensitive five-character "LABEL" prefix, so "label12" gives
     * "12" and "LABEL" alone gives "". Names without the prefix, including names shorter than five
     * characters, give null. A null name is not accepted and throws.
     */
    public static final String getParamIdFromTypeByParamName(String reportParamName) {
        if (!reportParamName.regionMatches(true, 0, reportLabelParamPrefix, 0, 5))
            return null;
        return reportParamName.substring(5);
    }

    /**
     * Maps operator text case-insensitively to an operation code: "B" means between, and "in" or
     * "LIKE" also match. Unknown text throws. A null argument fails on the first comparison.
     */
    public static final int getOperation(String operation) throws Exception {
        if (operation.equalsIgnoreCase("="))
            return operationEqual;
        if (operation.equalsIgnoreCase(">="))
            return operationGreaterOrEqual;
        if (operation.equalsIgnoreCase(">"))
            return operationGreater;
        if (operation.equalsIgnoreCase("<"))
            return operationSmaller;
        if (operation.equalsIgnoreCase("<="))
            return operationSmallerOrEqual;
        if (operation.equalsIgnoreCase("B"))
            return operationBetween;
        if (operation.equalsIgnoreCase("IN"))
            return operationIn;
        if (operation.equalsIgnoreCase("Like"))
            return operationLike;
        throw new Exception("ReportConstants.getOperation : operation "+operation+" not defined");
    }

    /**
     * Unlike getOperation, matching here is case-sensitive: "adVarChar" is text, but "advarchar"
     * throws.
     */
    public static final int getParamType(String paramFieldType) throws Exception {

        if (paramFieldType.equals("adChar")||
            paramFieldType.equals("adVarChar")||
            paramFieldType.equals("adVarWChar")||
            paramFieldType.equals("adChar"))

                return paramTypeText;

        if (paramFieldType.equals("adDouble")||
            paramFieldType.equals("adNumeric")||
            paramFieldType.equals("adVarNumeric"))
    
                return paramTypeNumeric;

        if (paramFieldType.equals("adDBTimeStamp"))
            return paramTypeDate;

        throw new Exception("ReportConstants.getOperation : paramFieldType " + paramFieldType + " not defined");

    }

    /**
     * Formats with a day/month/year pattern and a 24-hour clock, with every field zero-padded to
     * two digits and the year to four. A new formatter is built on each call.
     */
    public static final String getViewDate(java.util.Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return sdf.format(date);
	}

    /**
     * Builds the caption for one value: comparison words plus the value's toString, or the bare
     * value for equality. Any control type or operation not matched below leaves the "Wrong
     * function!" text as the result.
     */
    public static final String getDisplayedString(int controlType, int operation, Object singleObject) {
        
        String returnedValue = "Wrong function!";
        
        // Single text also allows IN and between codes from getControlType, but those have no case
        // here, so they return the placeholder text.
        switch (controlType) {
            case controlTypeSingleText:
            case controlTypeSingleNumeric:
                switch (operation) {
                    case operationGreaterOrEqual: returnedValue = "lớn hơn hoặc bằng " + singleObject.toString(); break;
                    case operationGreater: returnedValue = "lớn hơn " + singleObject.toString(); break;
                    case operationSmallerOrEqual: returnedValue = "nhỏ hơn hoặc bằng " + singleObject.toString(); break;
                    case operationSmaller: returnedValue = "nhỏ hơn " + singleObject.toString(); break;
                    case operationEqual: returnedValue = singleObject.toString(); break;
                    case operationLike: returnedValue = "có dạng " + singleObject.toString(); break;
                }
            break;
            case controlTypeSingleDatePicker:
                switch (operation) {
                    // The value must be a java.util.Date here, or the cast throws
                    // ClassCastException. A Like operation on a date has no case and returns the
                    // placeholder text.
                    case operationGreaterOrEqual: returnedValue = "từ ngày " + getViewDate((java.util.Date)singleObject); break;
                    case operationGreater: returnedValue = "sau ngày " + getViewDate((java.util.Date)singleObject); break;
                    case operationSmallerOrEqual: returnedValue = "tới ngày " + getViewDate((java.util.Date)singleObject); break;
                    case operationSmaller: returnedValue = "trước ngày " + getViewDate((java.util.Date)singleObject); break;
                    case operationEqual: returnedValue = getViewDate((java.util.Date)singleObject); break;
                }
            break;
        }
        return returnedValue;
    }

    /**
     * Caption for array values. Multi types join all elements, while Double and single-select
     * types read fixed positions and ignore the operation argument.
     */
    public static final String getDisplayedString(int controlType, int operation, Object[] multiObjects) {
        
        String returnedValue = "Wrong function!";
        
        switch (controlType) {
            case controlTypeMultiSelect:
            case controlTypeMultiText:
            case controlTypeMultiNumeric:
                {
                   returnedValue = "";
                   StringBuffer sb = new StringBuffer();
                   // Each element is appended with a trailing comma and the last comma is then
                   // deleted, so {"A","B"} gives "A,B". A null or empty array leaves the caption
                   // empty instead of throwing.
                   if (multiObjects != null && multiObjects.length > 0) {
                       for(int i=0;i<multiObjects.length;i++)
                            sb.append(multiObjects[i].toString()).append(",");
                       sb.deleteCharAt(sb.length()-1);
                       returnedValue += sb.toString();
                    }
                 }
            break;
            case controlTypeDoubleText:
            case controlTypeDoubleNumeric:
                // Needs at least two non-null elements; index 0 is the lower bound and index 1 the
                // upper bound.
                returnedValue = "nằm giữa " + multiObjects[0].toString() + " và " + multiObjects[1].toString();
            break;
            case controlTypeSingleSelect:
                // A single-select value still arrives as an array, and only its first element is
                // shown.
                returnedValue = multiObjects[0].toString();
            break;
            case controlTypeDoubleDatePicker:
                {
                    java.util.Date beginDate=(java.util.Date)multiObjects[0];
                    java.util.Date endDate=(java.util.Date)multiObjects[1];
                    returnedValue = "từ ngày " + getViewDate(beginDate) + " tới ngày " + getViewDate(endDate);
                 }
            break;

        }
        return returnedValue;
    }



    /**
     * Chooses the entry control from the operator text, the field type text and the lookup flag.
     * For example, ("B", "adDBTimeStamp", null) gives controlTypeDoubleDatePicker, and (">",
     * "adDouble", "0") gives controlTypeSingleNumeric.
     */
    public static final int getControlType(String operation, String fieldType,String lookup) throws Exception {
 
        // A lookup flag of exactly "1" overrides the field type. Only "=" (single select) and "IN"
        // (multi select) are allowed for lookups.
        if (lookup!=null && lookup.equals("1")) {
            switch (getOperation(operation)){
                case operationEqual:
                    return controlTypeSingleSelect;
                case operationIn:
                    return controlTypeMultiSelect;
                default : throw new Exception("ReportConstants.getControlType : operation "+operation + " not applicable to lookup!");
            }
        } 
        else {
            
            // getParamType throws first for unknown field types, so each branch here only has to
            // check the operation.
            switch (getParamType(fieldType)) {
                case paramTypeText:
                    switch (getOperation(operation)){
                        case operationEqual:
                        case operationGreaterOrEqual:
                        case operationGreater:
                        case operationSmallerOrEqual:
                        case operationSmaller:
                        case operationLike:
                            return controlTypeSingleText;
                        case operationIn:
                            return controlTypeMultiText;
                        case operationBetween:
                            return controlTypeDoubleText;
                        default : throw new Exception("ReportConstants.getControlType : operation "+operation + " not applicable to text");
                    }            
                // Numeric fields reject Like, unlike text fields.
                case paramTypeNumeric:
                    switch (getOperation(operation)){                
                        case operationEqual:
                        case operationGreaterOrEqual:
                        case operationGreater:
                        case operationSmallerOrEqual:
                        case operationSmaller:
                            return controlTypeSingleNumeric;
                        case operationIn:
                            return controlTypeMultiNumeric;
                        case operationBetween:
                            return controlTypeDoubleNumeric;
                        default : throw new Exception("ReportConstants.getControlType : operation "+operation + " not applicable to numeric");
                    }            
                // Date fields accept only comparisons and between; IN and Like throw.
                case paramTypeDate:
                    switch (getOperation(operation)){
                        case operationEqual:
                        case operationSmallerOrEqual:
                        case operationSmaller:
                        case operationGreaterOrEqual:
                        case operationGreater:
                            return controlTypeSingleDatePicker;
                        case operationBetween:
                            return controlTypeDoubleDatePicker;
                        default : throw new Exception("ReportConstants.getControlType : operation "+operation + " not applicable to fieldType " + fieldType);
                    }            
            }

        }   
        throw new Exception("ReportConstants.getControlType : operation "+operation + " not applicable to fieldType " + fieldType);
        
    }
   
}
