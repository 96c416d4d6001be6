/*
 * Builds SQLite queries as static helpers that cannot be instantiated. queryTable selects the rows
 * whose ID column equals a given value, optionally ANDed with an extra condition, and always binds
 * the ID as the first argument. rawQuery wraps any query as a subquery and applies a column list,
 * a where clause and an ordering to its result.
 */
package com.cynezo.android.jeeves.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class DatabaseHelper {

	private DatabaseHelper() {
	}
	
	/**
	 * Returns all columns of the rows whose field equals the ID, in no set order.
	 */
	public static final Cursor queryTable(SQLiteDatabase db, String table, String fieldName, long id) {
		return queryTable(db, table, fieldName, id, null, null, null, null);
	}
	
	public static final Cursor queryTable(SQLiteDatabase db, String table, 
		String fieldName, long id, String[] columns, String selection, 
		String[] selectionArgs, String orderBy) {
		
		// Validate.isTrue throws IllegalArgumentException when the table or field name is blank.
		Validate.isTrue(StringUtils.isNotBlank(table), "tableName");
		Validate.isTrue(StringUtils.isNotBlank(fieldName), "fieldName");
		
		String _selection;
		String[] _selectionArgs;
		
		if (selection == null) {
			_selection = fieldName + " = ?";
			_selectionArgs = new String[] { Long.toString(id) };
		} else {
			// The ID placeholder comes first, so its value must lead the argument array.
			_selection = fieldName + " = ? AND " + selection;
			// Without arguments, the extra condition must contain no placeholders of its own.
			if (selectionArgs == null) {
				_selectionArgs = new String[] { Long.toString(id) };
			} else {
				// E.g. ID 7 with arguments {"a", "b"} gives {"7", "a", "b"}.
				_selectionArgs = new String[selectionArgs.length + 1];
				_selectionArgs[0] = Long.toString(id);
				System.arraycopy(selectionArgs, 0, _selectionArgs, 1, selectionArgs.length);
			}
		}
			
		// No grouping or having clause is applied.
		return db.query(table, columns, _selection, _selectionArgs, null, null, orderBy);
	}
	
	public static final Cursor rawQuery(SQLiteDatabase db, String query, 
		String[] columns, String selection, String[] selectionArgs, String orderBy) {
		
		// All columns are selected when the list is null or empty.
		String cols = "*";
		if (columns != null && columns.length > 0) {
			cols = "";
			for (String col : columns) {
				cols += "," + col;
			}
			// E.g. {"a", "b"} builds ",a,b", which becomes "a,b".
			cols = StringUtils.removeStart(cols, ",");
		}

		// wrap the query so the column list applies to its result set
		String _query = "select " + cols + " from (" + query + ")";
		
		if (StringUtils.isNotBlank(selection))
			_query += " where " + selection;
		
		if (StringUtils.isNotBlank(orderBy)) {
			_query += " order by " + orderBy;
		}
		
		// The arguments fill the placeholders in text order, those in the inner query first and
		// then those in the where clause.
		return db.rawQuery(_query, selectionArgs);
	}
}
