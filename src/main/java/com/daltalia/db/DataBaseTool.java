package com.daltalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the tables of DBOpenHelper. Rows map to the public fields of a model class
 * (such as MessageTableInfo) by column name; fields that are no column of the table are skipped.
 * Returned cursors are left open for the caller.
 */
public class DataBaseTool {

	private final SQLiteDatabase db;

	public DataBaseTool(Context context) {
		db = new DBOpenHelper(context).getWritableDatabase();
	}

	/** Deletes every row of the table. */
	public void delete(String table) {
		db.delete(table, null, null);
	}

	/** The rows whose content column equals content. */
	public Cursor queryASingle(String table, String content) {
		return db.query(table, null, "content=?", new String[] { content }, null, null, null);
	}

	public void save(ContentValues values, String table) {
		db.insert(table, null, values);
	}

	public Cursor querySQL(String sql) {
		return db.rawQuery(sql, null);
	}

	/** Rows matching every where column (AND), ordered by orderBy, as objects of cls. */
	public <T> List<T> selectDataArray(String table, String[] whereCols, String[] whereVals, Class<T> cls, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table, null, where(whereCols), whereVals, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T item = cls.newInstance();
				for (Field field : fields(cls)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0) {
						continue;
					}
					if (field.getType() == int.class || field.getType() == Integer.class) {
						field.set(item, cursor.getInt(index));
					} else if (field.getType() == String.class) {
						field.set(item, cursor.getString(index));
					}
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The number of rows the sql (with ? args) returns. */
	public int selectDataCountForSql(String table, String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Writes each object: updates the rows whose key columns equal the object's key fields, or
	 * inserts it when none matches. Key names that are no field of the object are not used; with
	 * no usable key the object is inserted.
	 */
	public <T> void insertOrUpdateArray(String table, List<T> list, String[] keyFields) {
		db.beginTransaction();
		try {
			for (T item : list) {
				List<String> cols = new ArrayList<String>();
				List<String> vals = new ArrayList<String>();
				for (String key : keyFields) {
					Object value = fieldValue(item, key);
					if (value != null) {
						cols.add(key);
						vals.add(String.valueOf(value));
					}
				}
				insertOrUpdate(table, item, cols.toArray(new String[0]), vals.toArray(new String[0]));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Updates the rows matching the where columns with the object's values, or inserts it when none matches. */
	public <T> void insertOrUpdate(String table, T item, String[] whereCols, String[] whereVals) {
		ContentValues values = new ContentValues();
		List<String> columns = columns(table);
		for (Field field : fields(item.getClass())) {
			Object value = fieldValue(item, field.getName());
			if (value != null && columns.contains(field.getName())) {
				values.put(field.getName(), String.valueOf(value));
			}
		}
		if (whereCols.length == 0 || db.update(table, values, where(whereCols), whereVals) == 0) {
			db.insert(table, null, values);
		}
	}

	/** Sets the set columns on the rows matching every where column. */
	public void updateData(String table, String[] setCols, String[] setVals, String[] whereCols, String[] whereVals) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < setCols.length; i++) {
			values.put(setCols[i].trim(), setVals[i]);
		}
		db.update(table, values, where(whereCols), whereVals);
	}

	private static String where(String[] cols) {
		if (cols == null || cols.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String col : cols) {
			sb.append(sb.length() == 0 ? "" : " and ").append(col.trim()).append("=?");
		}
		return sb.toString();
	}

	private List<String> columns(String table) {
		Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
		try {
			return Arrays.asList(cursor.getColumnNames());
		} finally {
			cursor.close();
		}
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list;
	}

	private static Object fieldValue(Object item, String name) {
		try {
			return item.getClass().getField(name).get(item);
		} catch (Exception e) {
			return null;
		}
	}
}
