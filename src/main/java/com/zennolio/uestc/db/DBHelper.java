/*
 * Creates the app's local SQLite file with three tables, order_sendAddress, water_Address and
 * user, the first time it is opened. When the stored version differs from DATABASE_VERSION, it
 * drops all three tables and builds them again, so every saved row is lost.
 */
package com.zennolio.uestc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "didong.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * deletes every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// _id INTEGER PRIMARY KEY aliases the rowid, so an insert that reuses an existing _id
		// conflicts. LONG and VARCHAR are not SQLite types and only set column affinity, which is
		// why DBManager can read VARCHAR columns with getInt.
		db.execSQL("CREATE TABLE IF NOT EXISTS order_sendAddress(" +
				"_id INTEGER PRIMARY KEY , address VARCHAR," +
						"defaultaddress VARCHAR,contacter VARCHAR," +
				"contactphone VARCHAR,schoolareaName VARCHAR," +
				"buildname VARCHAR,areaname VARCHAR,floorid VARCHAR," +
				"userid LONG,floornum LONG,areaid LONG," +
				"schoolareaId LONG,buildid LONG, info TEXT)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS water_Address(_id INTEGER PRIMARY KEY ," +
				" address VARCHAR,defaultaddress VARCHAR,contactphone VARCHAR,userid LONG,username VARCHAR, info TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS user("
				+"_id INTEGER PRIMARY KEY "
                +",bizSchoolSchool_id LONG"+",bizSchoolSchool_state LONG"
				+",schoolcode VARCHAR" +",schoolname VARCHAR"
				+",createdate VARCHAR"
				+",phoneno VARCHAR" +",nickname VARCHAR"
				+",privilegecode VARCHAR"+",school VARCHAR"
				+",senddate VARCHAR" +",stupassword VARCHAR"
				+",state VARCHAR"+",usermaxheadimg VARCHAR"
				+",userminheadimg VARCHAR"+",qrcodeurl VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Tables are dropped rather than migrated, so all cached user and address rows are cleared
		// on any version change.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS water_Address");
		db.execSQL("DROP TABLE IF EXISTS order_sendAddress");
		// Builds the schema again on the now-empty database.
		onCreate(db);
	}
}
