/*
 * Creates and seeds the app's local SQLite database the first time it is opened. SQLiteOpenHelper
 * calls onCreate only for a new database. onCreate keeps the handle in the db field, builds five
 * tables (POIS, PRIVATE_POIS, CATEGORIES, OFFERS, CATEGORIES_POIS) one statement at a time, then
 * fills three of them with fixed rows. The fill methods read the db field, so they work only after
 * onCreate has set it. Because onUpgrade is empty, a database already created at version 1 keeps
 * its tables and rows when this schema or the seed data changes.
 */
package com.dalsavo.bilbaoinmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MugiDatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Set only inside onCreate and used by the fill methods; it is null until onCreate runs, so
	 * those methods cannot be called first from anywhere else.
	 */
	private SQLiteDatabase db;
	
	public MugiDatabaseHelper(Context context) {
		super(context, "Mugi.db", null, 1); // The database name and version
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// First drop the tables, if they exist
		this.db = db;
		
		this.db.execSQL("DROP TABLE IF EXISTS POIS");
		this.db.execSQL("DROP TABLE IF EXISTS CATEGORIES");
		this.db.execSQL("DROP TABLE IF EXISTS CATEGORIES_POIS");
		
		// Create the database
		StringBuilder sql = new StringBuilder();
		
		// Columns listed without a type get no SQLite type affinity, so each value is stored in
		// the form it is bound, for example the latitudes as text.
		sql.append("CREATE TABLE IF NOT EXISTS POIS (");
		// An INTEGER PRIMARY KEY is the rowid, so the seeded ids are kept exactly as given and a
		// duplicate id makes the insert fail.
		sql.append("id INTEGER NOT NULL PRIMARY KEY,");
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
		// Clearing the builder lets each CREATE statement start empty; without it the next appends
		// would run onto the previous SQL.
		sql.setLength(0);
		
		sql.append("CREATE TABLE IF NOT EXISTS PRIVATE_POIS (");
		// AUTOINCREMENT makes SQLite assign the ids here and never reuse one, whereas POIS takes
		// its ids from the inserted data.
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
		sql.append("idCategory INTEGER,");
		sql.append("idPoi INTEGER,");
		sql.append("isPrivate");
		sql.append(")");
		
		this.db.execSQL(sql.toString());
		sql.setLength(0);
		
		// POIs and categories go in before the links, which refer to their ids. No foreign keys
		// are declared, so SQLite does not check those ids.
		FillPoisTable();
		FillCategoriesTable();
		FillCategoriesPoisTable();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	private void FillPoisTable()
	{
		// The POIs as of the initial date 2012-06-01; the server sends what changed after it.
		// Fields: id, title, address, summary, latitude, longitude, thumbnail, phone, email, url,
		// timetable, speechValue, top
		Object[][] pois = {
			{1, "Museo Guggenheim Bilbao", "Abandoibarra Etorbidea, 2", "Museo de arte contemporáneo de Frank O. Gehry.", "43.2687", "-2.9340", "guggenheim.png", "944359080", "info@guggenheim-bilbao.es", "http://www.guggenheim-bilbao.es", "Martes a domingo, 10:00-20:00", "guggenheim", 1},
			{2, "Museo de Bellas Artes", "Museo Plaza, 2", "Arte antiguo, moderno y contemporáneo.", "43.2657", "-2.9380", "bellasartes.png", "944396060", "info@museobilbao.com", "http://www.museobilbao.com", "Miércoles a lunes, 10:00-20:00", "bellas artes", 1},
			{3, "Catedral de Santiago", "Done Jakue Plaza, 1", "Catedral gótica del Casco Viejo.", "43.2571", "-2.9240", "catedral.png", "944153627", "", "", "Lunes a sábado, 10:00-13:00", "catedral", 0},
			{4, "Mercado de la Ribera", "Erribera Kalea, 20", "Mercado cubierto junto a la ría.", "43.2567", "-2.9235", "ribera.png", "944157086", "", "http://www.mercadodelaribera.net", "Lunes a sábado, 8:00-14:30", "ribera", 0},
			{5, "Estadio San Mamés", "Raimundo Pérez Lezama, s/n", "Estadio del Athletic Club.", "43.2642", "-2.9497", "sanmames.png", "944240877", "", "http://www.athletic-club.net", "", "san mames", 1},
			{6, "Café Iruña", "Jardines de Albia, 5", "Café histórico de estilo neomudéjar.", "43.2625", "-2.9290", "iruna.png", "944237021", "", "", "Todos los días, 9:00-24:00", "iruña", 0},
			{7, "Teatro Arriaga", "Arriaga Plaza, 1", "Teatro de ópera neobarroco de 1890.", "43.2600", "-2.9250", "arriaga.png", "944792036", "taquilla@teatroarriaga.com", "http://www.teatroarriaga.com", "", "arriaga", 0}
		};
		for (Object[] poi : pois)
		{
			// The thirteen values of each row bind to the placeholders in the order of the field
			// list, and isPrivate is the literal 0, so every seeded POI is public.
			this.db.execSQL("INSERT INTO POIS (id,title,address,summary,latitude,longitude,thumbnail,phone,email,url,timetable,speechValue,top,isPrivate) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,0)", poi);
		}
	}
	
	private void FillCategoriesTable()
	{
		// "Mis POIs" holds the user's private POIs. The icons are downloaded by the first update.
		Object[][] categories = {
			{1, "Museos", "museos", "cat_museos.png"},
			{2, "Monumentos", "monumentos", "cat_monumentos.png"},
			{3, "Gastronomía", "gastronomia", "cat_gastronomia.png"},
			{4, "Deportes", "deportes", "cat_deportes.png"},
			{5, "Mis POIs", "mis pois", "cat_mispois.png"},
			{6, "Compras", "compras", "cat_compras.png"}
		};
		for (Object[] category : categories)
		{
			// Each row binds id, title, speechValue and icon, in that order.
			this.db.execSQL("INSERT INTO CATEGORIES (id,title,speechValue,icon) VALUES (?,?,?,?)", category);
		}
	}
	
	private void FillCategoriesPoisTable()
	{
		// Pairs of category id and POI id
		int[][] links = {{1, 1}, {1, 2}, {2, 3}, {2, 7}, {3, 4}, {3, 6}, {4, 5}, {6, 4}};
		for (int[] link : links)
		{
			// The first number is the category id and the second the POI id, so {3, 4} and {6, 4}
			// put POI 4 in both category 3 and category 6; category 5 gets no seeded links.
			this.db.execSQL("INSERT INTO CATEGORIES_POIS (idCategory,idPoi,isPrivate) VALUES (?,?,0)", new Object[]{link[0], link[1]});
		}
	}
}
