/*
 * Checks the ReportConstants mappings from the operator and field-type text of report field rows
 * to operation codes, parameter types and input control types. It also checks the displayed text
 * of a chosen condition, and the Utilities checks for mandatory parameters and Java types. Each
 * unknown operator, unknown type or combination without a control shown here must throw.
 */
package report.util;

import static org.junit.Assert.*;
import static report.util.ReportConstants.*;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class ReportConstantsTest {

	/**
	 * Fails the test unless getControlType rejects the given operator, type and lookup
	 * combination.
	 */
	private static void assertThrows(String operation, String fieldType, String lookup) {
		try {
			getControlType(operation, fieldType, lookup);
			fail(operation + " " + fieldType + " " + lookup);
		} catch (Exception expected) {
		}
	}

	@Test
	public void operationsTypesAndControls() throws Exception {
		// Only a LABEL prefix followed by digits yields an id; BPAR_ and other names give null.
		assertEquals("12", getParamIdFromTypeByParamName("LABEL12"));
		assertNull(getParamIdFromTypeByParamName("BPAR_12"));
		assertNull(getParamIdFromTypeByParamName("ID"));

		// Operators are matched regardless of case, as "b" and "In" show.
		String[] ops = { "=", ">=", ">", "<=", "<", "b", "In", "LIKE" };
		int[] codes = { operationEqual, operationGreaterOrEqual, operationGreater, operationSmallerOrEqual, operationSmaller,
				operationBetween, operationIn, operationLike };
		for (int i = 0; i < ops.length; i++) {
			assertEquals(ops[i], codes[i], getOperation(ops[i]));
		}
		// <> has no operation code and must throw.
		try {
			getOperation("<>");
			fail("<> is not an operation");
		} catch (Exception expected) {
		}

		assertEquals(paramTypeText, getParamType("adVarWChar"));
		assertEquals(paramTypeNumeric, getParamType("adNumeric"));
		assertEquals(paramTypeDate, getParamType("adDBTimeStamp"));
		try {
			getParamType("adBinary");
			fail("adBinary is not a parameter type");
		} catch (Exception expected) {
		}

		// With lookup "1", = gives a single select and IN gives a multi select, while B has no
		// select control and throws.
		assertEquals(controlTypeSingleSelect, getControlType("=", "adNumeric", "1"));
		assertEquals(controlTypeMultiSelect, getControlType("IN", "adVarChar", "1"));
		assertThrows("B", "adNumeric", "1");
		// Without lookup, the field type decides: text types give text controls, numeric types
		// give numeric controls and timestamps give date pickers.
		assertEquals(controlTypeSingleText, getControlType("Like", "adVarChar", "0"));
		assertEquals(controlTypeMultiText, getControlType("IN", "adChar", null));
		assertEquals(controlTypeDoubleText, getControlType("B", "adVarChar", null));
		assertEquals(controlTypeSingleNumeric, getControlType("<", "adDouble", null));
		assertEquals(controlTypeMultiNumeric, getControlType("IN", "adDouble", null));
		assertEquals(controlTypeDoubleNumeric, getControlType("B", "adVarNumeric", null));
		// LIKE on a numeric field and IN on a date field have no control.
		assertThrows("Like", "adNumeric", null);
		assertEquals(controlTypeSingleDatePicker, getControlType(">=", "adDBTimeStamp", null));
		assertEquals(controlTypeDoubleDatePicker, getControlType("B", "adDBTimeStamp", null));
		assertThrows("IN", "adDBTimeStamp", null);
	}

	@Test
	public void displayedText() {
		Timestamp day = Timestamp.valueOf("2020-02-05 00:00:00");
		// The operator's wording comes first, then the value, with dates formatted as dd/MM/yyyy
		// HH:mm:ss.
		assertEquals("lớn hơn 5", getDisplayedString(controlTypeSingleNumeric, operationGreater, (Object) 5L));
		assertEquals("nhỏ hơn hoặc bằng 5", getDisplayedString(controlTypeSingleText, operationSmallerOrEqual, (Object) "5"));
		assertEquals("có dạng a%", getDisplayedString(controlTypeSingleText, operationLike, (Object) "a%"));
		assertEquals("từ ngày 05/02/2020 00:00:00", getDisplayedString(controlTypeSingleDatePicker, operationGreaterOrEqual, (Object) day));
		// An operator the control cannot show returns a fixed message instead of throwing.
		assertEquals("Wrong function!", getDisplayedString(controlTypeSingleDatePicker, operationLike, (Object) day));

		// Multi-value controls join the values with commas, and a null array gives an empty
		// string.
		assertEquals("a,b", getDisplayedString(controlTypeMultiSelect, operationIn, new Object[] { "a", "b" }));
		assertEquals("", getDisplayedString(controlTypeMultiText, operationIn, (Object[]) null));
		assertEquals("nằm giữa 1 và 9", getDisplayedString(controlTypeDoubleNumeric, operationBetween, new Object[] { 1L, 9L }));
		// A single select shows only the first element of the array.
		assertEquals("a", getDisplayedString(controlTypeSingleSelect, operationEqual, new Object[] { "a", "b" }));
		assertEquals("từ ngày 05/02/2020 00:00:00 tới ngày 05/02/2020 00:00:00",
				getDisplayedString(controlTypeDoubleDatePicker, operationBetween, new Object[] { day, day }));
	}

	@Test
	public void utilities() {
		// VPARN parameters are mandatory, BPAR parameters are not, and null gives false.
		assertTrue(Utilities.ParamIsMandatory("VPARN_AGE"));
		assertFalse(Utilities.ParamIsMandatory("BPAR_AGE"));
		assertFalse(Utilities.ParamIsMandatory(null));
		// BigDecimal and Long count as numbers, but Integer is undefined.
		assertEquals(Utilities.typeNumber, Utilities.getType(BigDecimal.class));
		assertEquals(Utilities.typeNumber, Utilities.getType(Long.class));
		assertEquals(Utilities.typeString, Utilities.getType(String.class));
		assertEquals(Utilities.typeDate, Utilities.getType(java.sql.Date.class));
		assertEquals(Utilities.typeDate, Utilities.getType(java.util.Date.class));
		assertEquals(Utilities.typeDate, Utilities.getType(Timestamp.class));
		assertEquals(Utilities.undefined, Utilities.getType(Integer.class));
	}
}
