/*
 * Copies a whole ResultSet into memory when constructed. Column labels are mapped, upper-cased, to
 * zero-based indexes, and each column's type name and scale are kept. Each row becomes an array of
 * strings. A cursor that starts before the first row is moved by next and read by the getters.
 * close drops the rows but keeps the column metadata.
 */
package intellsoft.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows and column metadata of a query, held in memory; column names are matched without
 * regard to case.
 */
public class RecordSet {
	private final HashMap<String, Integer> columns = new HashMap<String, Integer>();
	private final List<String> dataTypes = new ArrayList<String>();
	private final List<Integer> scales = new ArrayList<Integer>();
	private final List<String[]> rows = new ArrayList<String[]>();
	/**
	 * -1 means before the first row; next can move it to rows.size(), one past the last row, and
	 * no further.
	 */
	private int current = -1;

	RecordSet() {
	}

	RecordSet(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		for (int i = 1; i <= count; i++) {
			// Upper-casing the label is what makes every name lookup case-insensitive; if two
			// columns share a label, the later index wins.
			columns.put(md.getColumnLabel(i).toUpperCase(), i - 1);
			dataTypes.add(md.getColumnTypeName(i));
			scales.add(md.getScale(i));
		}
		while (rs.next()) {
			String[] row = new String[count];
			for (int i = 1; i <= count; i++) {
				row[i - 1] = rs.getString(i);
			}
			rows.add(row);
		}
	}

	public boolean next() {
		// The cursor stops at rows.size(), so calling next again after the end keeps returning
		// false instead of drifting further.
		if (current < rows.size()) {
			current++;
		}
		return current < rows.size();
	}

	public String getString(String columnName) {
		return getString(columns.get(columnName.toUpperCase()));
	}

	String getString(int column) {
		return rows.get(current)[column];
	}

	/** SQL NULL gives 0. */
	public long getLong(String columnName) {
		String value = getString(columnName);
		// Parsing through BigDecimal accepts decimal text and truncates it, so "12.9" gives 12.
		return value == null ? 0 : new BigDecimal(value).longValue();
	}

	public String getColumnDataType(String columnName) {
		return dataTypes.get(columns.get(columnName.toUpperCase()));
	}

	public int getColumnScale(String columnName) {
		return scales.get(columns.get(columnName.toUpperCase()));
	}

	public void close() {
		rows.clear();
	}
}
