package com.obbetia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table in its own database file, created by the given SQL on first use.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private String createSql;
	private String table;

	public SQLiteHelper(Context context, String createSql, String dbName,
			String table, int version) {
		super(context, dbName, null, version);
		this.createSql = createSql;
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + table);
		onCreate(db);
	}

	/**
	 * All rows with all columns, in the table's column order. The caller closes the cursor.
	 */
	public Cursor query() {
		return getWritableDatabase().query(table, null, null, null, null, null, null);
	}

	public long insert(ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
