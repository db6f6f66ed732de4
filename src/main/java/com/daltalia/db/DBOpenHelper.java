/*
 * Creates the local SQLite database with a message table and an auto-numbered history table; a
 * version increase drops both tables and rebuilds them empty.
 */
package com.daltalia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "MySupplierDB.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * both tables.
	 */
	private static final int VERSION = 5;
	
	/**消息表的名称**/
	public static final String HN_MESSAGES = "HN_MESSAGES";
	public static final String HN_HISTORICAL_RECORD = "HN_HISTORICAL_RECORD";
	
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no rows: both tables are dropped and onCreate recreates them.
		db.execSQL("DROP TABLE IF EXISTS HN_MESSAGES");//消息表的名称
		db.execSQL("DROP TABLE IF EXISTS HN_HISTORICAL_RECORD");
		onCreate(db);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initMessage(db);
	}
	
	/**
	 * 初始化消息表
	 * @param db
	 */
	private void initMessage(SQLiteDatabase db) {
		String sql = "create table if not exists "+HN_MESSAGES+" (uid varchar(255), msgid varchar(255),createTime varchar(255),title varchar(255),content text, msgType varchar(255), sendType varchar(255), readStatus varchar(255), orderFormId varchar(255))";//消息表的名称
		db.execSQL(sql);
		// id_ is the only key in the schema; the message table has no primary key, so the schema
		// does not block duplicate msgid rows.
		String sql2 = "create table if not exists "+HN_HISTORICAL_RECORD+" (uid varchar(255), id_ INTEGER PRIMARY KEY AUTOINCREMENT,number varchar(255), content text)";
		db.execSQL(sql2);
	}

}
