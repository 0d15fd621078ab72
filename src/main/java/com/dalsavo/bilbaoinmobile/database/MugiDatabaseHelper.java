package com.dalsavo.bilbaoinmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MugiDatabaseHelper extends SQLiteOpenHelper{
	
	private SQLiteDatabase db;
	
	public MugiDatabaseHelper(Context context) {
		// Changing this version number makes existing installs run onUpgrade instead of onCreate.
		super(context, "Mugi.db", null, 1); // The database name and version
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// First drop the tables, if they exist
		this.db = db;
		
		// onCreate only runs when the file does not exist yet, so these drops only matter if it is
		// ever called on an existing database.
		this.db.execSQL("DROP TABLE IF EXISTS POIS");
		this.db.execSQL("DROP TABLE IF EXISTS CATEGORIES");
		this.db.execSQL("DROP TABLE IF EXISTS CATEGORIES_POIS");
		
		// Create the database
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TABLE IF NOT EXISTS POIS (");
		sql.append("id INTEGER NOT NULL PRIMARY KEY,");
		// Columns without a type are allowed in SQLite and keep whatever value type is stored in
		// them.
		sql.append("title,");
		sql.append("address,");
		sql.append("summary,");
		sql.append("latitude,");
		sql.append("longitude,");
		sql.append("thumbnail,");
		sql.append("phone,");
		sql.append("email,");
		sql.append("url,");
		sql.append("timetable,");
		sql.append("speechValue,");
		sql.append("top,");
		sql.append("isPrivate");
		sql.append(")");

		this.db.execSQL(sql.toString());
		sql.setLength(0);
		
		sql.append("CREATE TABLE IF NOT EXISTS PRIVATE_POIS (");
		// AUTOINCREMENT keeps the ids of deleted private POIs from being handed out again.
		sql.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sql.append("title,");
		sql.append("address,");
		sql.append("summary,");
		sql.append("latitude,");
		sql.append("longitude,");
		sql.append("thumbnail,");
		sql.append("phone,");
		sql.append("email,");
		sql.append("url,");
		sql.append("timetable,");
		sql.append("speechValue,");
		sql.append("isPrivate");
		sql.append(")");

		this.db.execSQL(sql.toString());
		sql.setLength(0);

		sql.append("CREATE TABLE IF NOT EXISTS CATEGORIES (");
		sql.append("id INTEGER NOT NULL PRIMARY KEY,");
		sql.append("title,");
		sql.append("speechValue,");
		sql.append("icon");
		sql.append(")");

		this.db.execSQL(sql.toString());
		sql.setLength(0);

		sql.append("CREATE TABLE IF NOT EXISTS OFFERS (");
		sql.append("id INTEGER NOT NULL PRIMARY KEY,");
		sql.append("id_poi,");
		sql.append("title,");
		sql.append("date");
		sql.append(")");
		
		this.db.execSQL(sql.toString());
		sql.setLength(0);
		
		sql.append("CREATE TABLE IF NOT EXISTS CATEGORIES_POIS (");
		sql.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// POIS and PRIVATE_POIS number their ids separately, so the same idPoi can exist in both
		// tables.
		sql.append("idCategory,");
		sql.append("idPoi,");
		sql.append("isPrivate");
		sql.append(")");
		
		this.db.execSQL(sql.toString());
		sql.setLength(0);
		
		FillPoisTable();
		FillCategoriesTable();
		FillCategoriesPoisTable();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	private void FillPoisTable()
	{
	}
	
	private void FillCategoriesTable()
	{
	}
	
	private void FillCategoriesPoisTable()
	{
	}
}
