/*
 * Type and parameter-kind codes with two checks used when building report SQL: ParamIsMandatory
 * decides whether a placeholder name is mandatory, and getType classifies value classes.
 */
package report.util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class Utilities {
	
	public static final int undefined = 0;
	public static final int typeString = 1;
	public static final int typeDate = 2;
	public static final int typeNumber = 3;
	public static final int typeTime = 4;
	public static final int paramTypeBPAR = 1;
	public static final int paramTypeVPAR = 2;
	
	/**
	 * Null gives false. Otherwise the name needs at least four characters, and only a
	 * case-insensitive "VPAR" prefix makes it mandatory.
	 */
	public static final boolean ParamIsMandatory(String para_replace) {
		if (para_replace == null)
			return false;
		if (para_replace.substring(0,4).equalsIgnoreCase("VPAR"))
			return true;
		return false;
	}
	
	public static final int getType(Class myClass) {

	      if (myClass.equals(BigDecimal.class))  	return typeNumber;
	      if (myClass.equals(Long.class))   	return typeNumber;		
	      if (myClass.equals(String.class))   	return typeString;
	      // Date here is java.sql.Date because of the import; java.util.Date and Timestamp are
	      // matched separately, and classes such as Integer give undefined.
	      if (myClass.equals(Date.class))    	return typeDate;
	      if (myClass.equals(java.util.Date.class))    	return typeDate;
		  if (myClass.equals(Timestamp.class))		return typeDate;		  
	      return undefined;
	}		
	

}
