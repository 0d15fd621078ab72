/*
 * Stores public POIs, user-created private POIs, categories and offers in SQLite, with
 * CATEGORIES_POIS linking categories to POIs and an isPrivate flag telling which POI table a link
 * points into. The constructor opens a writable handle and Close releases it, so every other call
 * must come between the two. The synchronized process* methods apply server JSON records: state
 * "0" deletes, and any other state upserts through the Save* methods, which test for an existing
 * row before choosing UPDATE or INSERT. Read methods walk cursors and copy each row into
 * PoiInformation, OfferInformation or Category objects through the Get*Detail helpers.
 */
package com.dalsavo.bilbaoinmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.OfferInformation;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MugiDatabase
{
	Context context;
	private SQLiteDatabase db;
	
	
	/**
	 * The context is only handed to MugiDatabaseHelper to open the database; it is not stored.
	 */
	public MugiDatabase(Context context)
	{
		MugiDatabaseHelper helper = new MugiDatabaseHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void Close()
	{
		db.close();
	}
	
	/**
	 * Returns public POIs first, then private ones, each row filled by GetPoiDetail; if both
	 * tables are empty the list is empty.
	 */
	public List<PoiInformation> GetPoiList()
	{
		List<PoiInformation> list = new ArrayList<PoiInformation>();
		
		String sql = "SELECT id,title,address,summary,latitude,longitude,thumbnail,phone,email,url,timetable,speechValue,top,isPrivate FROM POIS";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				PoiInformation poi = new PoiInformation();
				
				GetPoiDetail(c, poi);
				
				list.add(poi);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		// Private POIs have no top column, an empty one is selected instead
		 sql = "SELECT id,title,address,summary,latitude,longitude,thumbnail,phone,email,url,timetable,speechValue,'' as 'top',isPrivate FROM PRIVATE_POIS";
		
		c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				PoiInformation poi = new PoiInformation();
				
				GetPoiDetail(c, poi);
				
				list.add(poi);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		return list;
	}
	
	/**
	 * Only the public table has a top flag, so private POIs never appear here; results are sorted
	 * by title.
	 */
	public List<PoiInformation> GetTopPoisList()
	{
		List<PoiInformation> list = new ArrayList<PoiInformation>();
		
		String sql = "SELECT * FROM POIS WHERE top=1 ORDER BY title ASC";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				PoiInformation poi = new PoiInformation();
				
				GetPoiDetail(c, poi);
				
				list.add(poi);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		return list;
	}
	/**
	 * Returns false both when no POI has this id and when its top value is anything other than 1.
	 */
	public boolean checkIfPoiTop(int poiId)
	{
		boolean isTop = false;
		String sql = "SELECT top FROM POIS WHERE id=" + poiId;
		Cursor c = db.rawQuery(sql, new String[]{});
		if(c.moveToFirst())
		{
			if(c.getInt(c.getColumnIndex("top")) == 1)
			{
				isTop = true;
			}
		}
		c.close();
		return isTop;
	}


    /**
     * A missing key raises JSONException, which is logged, and the record is then skipped. The
     * title goes through Html.fromHtml so that entities and tags are stored as plain text.
     */
    public synchronized void processCategoryInfo(JSONObject obj)
    {
        try
        {
            if(obj.getString("state").equals("0"))
            {
                DeleteCategory(obj.getString("id"));
            }
            else
            {
                SaveCategory(obj.getInt("id"), Html.fromHtml(obj.getString("title"),null,new CustomTagHandler()).toString(), obj.getString("icon"));
            }
        }
        catch (JSONException e)
        {
            Log.e("Database","ProcessCategory",e);
        }

    }

    /**
     * Deletion removes only public links (isPrivate=0) before the POI row, so private links that
     * reuse the same id are kept.
     */
    public synchronized void processPoiInfo(JSONObject obj)
    {
        try
        {
            if(obj.getString("state").equals("0"))
            {
                db.execSQL("DELETE FROM CATEGORIES_POIS WHERE idPoi=? AND isPrivate=0", new Object[]{obj.getString("id")});
                db.execSQL("DELETE FROM POIS WHERE id=?", new Object[]{obj.getString("id")});
            }
            else
            {
                // location is "first,second", split into latitude and longitude: "1.5,2.5" stores
                // "1.5" and "2.5". An empty location stores empty coordinates instead.
                if(obj.getString("location") != null && !obj.getString("location").equals(""))
                {
                    String[] location = obj.getString("location").split(",");
                    // speechValue is always stored empty and isPrivate as "0"; top is copied from
                    // the record as given.
                    SavePoi(obj.getInt("id"), Html.fromHtml(obj.getString("title"),null,new CustomTagHandler()).toString(), Html.fromHtml(obj.getString("address"),null,new CustomTagHandler()).toString(),
                            Html.fromHtml(obj.getString("summary"),null,new CustomTagHandler()).toString(), location[0], location[1], obj.getString("thumbnail"), Html.fromHtml(obj.getString("phone"),null,new CustomTagHandler()).toString(), Html.fromHtml(obj.getString("email"),null,new CustomTagHandler()).toString(),
                            obj.getString("url"), Html.fromHtml(obj.getString("timetable"),null,new CustomTagHandler()).toString(), "", obj.getString("top"),"0");
                }
                else
                {
                    SavePoi(obj.getInt("id"), Html.fromHtml(obj.getString("title"),null,new CustomTagHandler()).toString(), Html.fromHtml(obj.getString("address"),null,new CustomTagHandler()).toString(),
                            Html.fromHtml(obj.getString("summary"),null,new CustomTagHandler()).toString(), "", "", obj.getString("thumbnail"), Html.fromHtml(obj.getString("phone"),null,new CustomTagHandler()).toString(), Html.fromHtml(obj.getString("email"),null,new CustomTagHandler()).toString(),
                            obj.getString("url"), Html.fromHtml(obj.getString("timetable"),null,new CustomTagHandler()).toString(), "", obj.getString("top"),"0");
                }
            }
        }
        catch (JSONException e)
        {
            Log.e("Database","ProcessPlaceInfo",e);
        }
    }
	
	/**
	 * Copies the cursor's current row into poi by column name, so the query must select every
	 * column read here. top is read only when isPrivate is not 1, so rows from a table without a
	 * top column still work, and top is left untouched for private POIs.
	 */
	public void GetPoiDetail(Cursor c, PoiInformation poi)
	{
		poi.id		    = c.getString(c.getColumnIndex("id"));
		poi.title 		= c.getString(c.getColumnIndex("title"));
		poi.address     = c.getString(c.getColumnIndex("address"));
		poi.latitude	= c.getString(c.getColumnIndex("latitude"));
		poi.longitude 	= c.getString(c.getColumnIndex("longitude"));
		poi.summary     = c.getString(c.getColumnIndex("summary"));
		poi.timetable   = c.getString(c.getColumnIndex("timetable"));
		poi.url 		= c.getString(c.getColumnIndex("url"));
		poi.email       = c.getString(c.getColumnIndex("email"));
		poi.phone 		= c.getString(c.getColumnIndex("phone"));
		poi.thumbnail	= c.getString(c.getColumnIndex("thumbnail"));
		poi.speechValue = c.getString(c.getColumnIndex("speechValue"));
        poi.isPrivate   = (short) c.getInt(c.getColumnIndex("isPrivate"));

        if(poi.isPrivate != 1)
            poi.top = (short)c.getInt(c.getColumnIndex("top"));
	}
	
	/**
	 * Runs one join per isPrivate value, so a public and a private POI sharing an id stay apart.
	 * Public results come first.
	 */
	public List<PoiInformation> GetPoisPerCategory(int categoryId)
	{
		List<PoiInformation> list = new ArrayList<PoiInformation>();
        String sql;
		
		sql = "SELECT POIS.* FROM POIS,CATEGORIES_POIS WHERE POIS.id=CATEGORIES_POIS.idPoi AND CATEGORIES_POIS.idCategory=" + categoryId + " AND CATEGORIES_POIS.isPrivate=0";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				PoiInformation poi = new PoiInformation();
				
				GetPoiDetail(c, poi);
				
				list.add(poi);
			}
			while(c.moveToNext());
		}

        c.close();

        sql = "SELECT PRIVATE_POIS.*,'' as 'top' FROM PRIVATE_POIS,CATEGORIES_POIS WHERE PRIVATE_POIS.id=CATEGORIES_POIS.idPoi AND CATEGORIES_POIS.idCategory=" + categoryId + " AND CATEGORIES_POIS.isPrivate=1";

        c = db.rawQuery(sql, new String[]{});

        if(c.moveToFirst())
        {
            do
            {
                PoiInformation poi = new PoiInformation();

                GetPoiDetail(c, poi);

                list.add(poi);
            }
            while(c.moveToNext());
        }
		
		c.close();
		
		return list;
	}

    /**
     * Only id and title are copied; the offer's other columns are not read.
     */
    public void GetOfferDetail(Cursor c, OfferInformation offer)
    {
        offer.id		    = c.getString(c.getColumnIndex("id"));
        offer.title 		= c.getString(c.getColumnIndex("title"));
    }

    /**
     * The POI id is bound as a parameter; no ordering is requested, so rows come back in whatever
     * order SQLite returns them.
     */
    public List<OfferInformation> GetPoiOffers(String selectedPoiId)
    {
        List<OfferInformation> list = new ArrayList<OfferInformation>();

        String sql = "SELECT * FROM OFFERS WHERE OFFERS.id_poi=?";
        Cursor c = db.rawQuery(sql, new String[]{selectedPoiId});

        if(c.moveToFirst())
        {
            do
            {
                OfferInformation offer = new OfferInformation();

                GetOfferDetail(c, offer);

                list.add(offer);
            }
            while(c.moveToNext());
        }

        c.close();

        return list;
    }

    /**
     * Stores a private POI that has only a title, an address and coordinates. Because the insert
     * lets the table assign the id, the id is then looked up by latitude and longitude. If several
     * private POIs share those coordinates, the first row found is returned; if none is found, the
     * result is an empty string.
     */
    public String SaveNewGoogleMapPoint(String title, String address, String latitude, String longitude)
    {
        // The id -1 makes the existence check in SavePrivatePoi find no row unless one with id -1
        // exists, so an insert follows.
        SavePrivatePoi(-1, title, address, "", latitude, longitude, "", "", "","" ,"", "", "1");

        String sql = "SELECT id FROM PRIVATE_POIS WHERE latitude=? AND longitude=?";
        String id = "";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(latitude), String.valueOf(longitude)});

        if(c.moveToFirst())
        {
            id = c.getString(c.getColumnIndex("id"));
        }

        c.close();

        return id;
    }

    /**
     * Follows the same delete-or-save pattern as categories. Only the title is converted from
     * HTML; id_poi and date are stored as given.
     */
    public synchronized void processOfferInfo(JSONObject obj)
    {
        try
        {
            if(obj.getString("state").equals("0"))
            {
                DeleteOffer(obj.getString("id"));
            }
            else
            {
                SaveOffer(obj.getInt("id"), Html.fromHtml(obj.getString("title"),null,new CustomTagHandler()).toString(), obj.getString("id_poi"), obj.getString("date"));
            }
        }
        catch (JSONException e)
        {
            Log.e("Database", "ProcessPlaceInfo", e);
        }
    }

	/**
	 * Upsert keyed on id: a matching row is updated in place, otherwise a row is inserted with
	 * that id. The cursor serves only as an existence test.
	 */
	public void SavePoi(int id, String title, String address, String summary, String latitude, String longitude, String thumbnail, String phone, String email, String url, String timetable, String speechValue, String top, String isPrivate)
	{
		String sql = "SELECT * FROM POIS WHERE id='" + id + "'";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			db.execSQL("UPDATE POIS SET title=?,address=?,summary=?,latitude=?,longitude=?,thumbnail=?,phone=?,email=?,url=?,timetable=?,speechValue=?,top=?,isPrivate=? WHERE id='" + id + "'", new Object[]{title, address, summary, latitude, longitude, thumbnail, phone, email, url, timetable, speechValue, top, isPrivate});
		}
		else
		{
			db.execSQL("INSERT INTO POIS (id,title,address,summary,latitude,longitude,thumbnail,phone,email,url,timetable,speechValue,top, isPrivate) VALUES(" + id + ",?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{title, address, summary, latitude, longitude, thumbnail, phone, email, url, timetable, speechValue, top, isPrivate});
		}
		
		c.close();
	}

    /**
     * Works like SavePoi, but the insert leaves out id so the table supplies it. Both branches
     * write isPrivate as 1 whatever the argument says.
     */
    public void SavePrivatePoi(int id, String title, String address, String summary, String latitude, String longitude, String thumbnail, String phone, String email, String url, String timetable, String speechValue, String isPrivate)
    {
        String sql = "SELECT * FROM PRIVATE_POIS WHERE id='" + id + "'";

        Cursor c = db.rawQuery(sql, new String[]{});

        if(c.moveToFirst())
        {
            db.execSQL("UPDATE PRIVATE_POIS SET title=?,address=?,summary=?,latitude=?,longitude=?,thumbnail=?,phone=?,email=?,url=?,timetable=?,speechValue=?,isPrivate=1 WHERE id='" + id + "'", new Object[]{title, address, summary, latitude, longitude, thumbnail, phone, email, url, timetable, speechValue});
        }
        else
        {
            db.execSQL("INSERT INTO PRIVATE_POIS (title,address,summary,latitude,longitude,thumbnail,phone,email,url,timetable,speechValue,isPrivate) VALUES(?,?,?,?,?,?,?,?,?,?,?,1)", new Object[]{title, address, summary, latitude, longitude, thumbnail, phone, email, url, timetable, speechValue});
        }

        c.close();
    }
	
	/**
	 * Upsert keyed on the offer id, following the same existence test as SavePoi.
	 */
	public void SaveOffer(int id, String title, String id_poi, String date)
	{
		String sql = "SELECT id FROM OFFERS WHERE id=" + id;
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			db.execSQL("UPDATE OFFERS SET title=?,date=?,id_poi=? WHERE id='" + id + "'", new Object[]{title, date, id_poi});
		}
		else
		{
			db.execSQL("INSERT INTO OFFERS (id,title,id_poi,date) VALUES(" + id + ",?,?,?)", new Object[]{title, id_poi, date});
		}
		
		c.close();
	}
	
	/**
	 * Affects only links flagged private; the POI row itself stays.
	 */
	public void DeletePoiFromCategory(String poiId, String categoryId)
	{

		db.execSQL("DELETE FROM CATEGORIES_POIS WHERE idPoi=? AND idCategory=? AND isPrivate=1", new Object[]{poiId, categoryId});
	}

    /**
     * Removes a private POI's links first and then the POI row, so no private link is left
     * pointing to a deleted id.
     */
    public void DeletePoi(String poiId)
    {
        db.execSQL("DELETE FROM CATEGORIES_POIS WHERE idPoi=? AND isPrivate=1", new Object[]{poiId});
        db.execSQL("DELETE FROM PRIVATE_POIS WHERE id=?", new Object[]{poiId});
    }
	
	public void DeleteOffer(String id)
	{
		db.execSQL("DELETE FROM OFFERS WHERE id=?", new Object[]{id});
	}
	
	/**
	 * Removes links of both kinds before the category row, leaving no link to a missing category.
	 */
	public void DeleteCategory(String id)
	{
		db.execSQL("DELETE FROM CATEGORIES_POIS WHERE idCategory=?", new Object[]{id});
		db.execSQL("DELETE FROM CATEGORIES WHERE id=?", new Object[]{id});
	}
	
	/**
	 * Returns the first stored title found inside any phrase in the list. Both sides are
	 * lower-cased and the five acute vowels folded to plain ones, so the phrase "ir a la estación"
	 * matches the title "Estacion". UNION drops duplicate titles shared by the two tables. If
	 * nothing matches, the result is an empty string.
	 */
	public String CheckPoiName(List<String> stringList)
	{
		String sql = "SELECT title FROM POIS UNION SELECT title from PRIVATE_POIS";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				String nombre = c.getString(c.getColumnIndex("title"));
				
				for(int i=0;i<stringList.size();i++)
				{
					if(stringList.get(i).toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u").contains(nombre.toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u")))
					{
						// The cursor is closed before the early return, because the close at the
						// end is skipped.
						c.close();
						return nombre;
					}
				}
			}
			while(c.moveToNext());
		}
		
		c.close();
		return "";
	}
	
	/**
	 * For example, "plaza" matches the title "Plaza Mayor", and "Plaza Mayor norte" matches it
	 * too. If nothing matches, the result is an empty string.
	 */
	public String CheckPoiName(String name)
	{
		String sql = "SELECT title FROM POIS UNION SELECT title from PRIVATE_POIS";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				String nombre = c.getString(c.getColumnIndex("title"));
				
				// Accent-insensitive match in either direction
				if((name.toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u").contains(nombre.toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u"))) || (nombre.toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u").contains(name.toLowerCase().replace("á","a").replace("é","e").replace("í", "i").replace("ó", "o").replace("ú","u"))))
				{
					c.close();
					return nombre;
				}
			}
			while(c.moveToNext());
		}
		
		c.close();
		return "";
	}
	
	/**
	 * Returns an empty PoiInformation when the id is absent. Each row overwrites the same object,
	 * so if several rows matched, the last one would win. Errors are logged, and whatever was
	 * filled so far is returned.
	 */
	public PoiInformation GetPoiInformation(int poiId)
	{
		PoiInformation poiInfo = new PoiInformation();
		
		try
		{
			String sql 	= "SELECT * FROM POIS WHERE POIS.id=" + poiId;
			
			Cursor c = db.rawQuery(sql, new String[]{});
			
			if(c.moveToFirst())
			{
				do
				{
					GetPoiDetail(c, poiInfo);
				}
				while(c.moveToNext());			
			}
			
			c.close();
		}
		catch (Exception e) 
		{
			Log.e("Error","Error",e);
		}
		
		return poiInfo;	
	}

    /**
     * Works like GetPoiInformation against PRIVATE_POIS. These rows have no top column, which
     * GetPoiDetail skips because SavePrivatePoi always stores isPrivate as 1.
     */
    public PoiInformation GetPrivatePoiInformation(int poiId)
    {
        PoiInformation poiInfo = new PoiInformation();

        try
        {
            String sql 	= "SELECT * FROM PRIVATE_POIS WHERE PRIVATE_POIS.id=" + poiId;

            Cursor c = db.rawQuery(sql, new String[]{});

            if(c.moveToFirst())
            {
                do
                {
                    GetPoiDetail(c, poiInfo);
                }
                while(c.moveToNext());
            }

            c.close();
        }
        catch (Exception e)
        {
            Log.e("Error","Error",e);
        }

        return poiInfo;
    }
	
	/**
	 * Matches the exact title among public POIs only and returns [latitude, longitude]. If no
	 * title matches, both entries are null.
	 */
	public String[] GetPoiCoordinates(String poiName)
	{
		String[] coordinates = new String[2];
		
		String sql = "SELECT latitude,longitude FROM POIS WHERE title=?";
		
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(poiName)});
		
		if(c.moveToFirst())
		{
			coordinates[0] =  c.getString(c.getColumnIndex("latitude"));
			coordinates[1] =  c.getString(c.getColumnIndex("longitude"));
		}
		
		c.close();
		
		return coordinates;
	}

	/**
	 * Returns every category sorted by title, each row filled by GetCategoryDetail.
	 */
	public List<Category> GetCategoriesList() 
	{
		List<Category> list = new ArrayList<Category>();
		
		String sql = "SELECT * FROM CATEGORIES ORDER BY title ASC";
		
		Cursor c = db.rawQuery(sql, new String[]{});
		
		if(c.moveToFirst())
		{
			do
			{
				Category category = new Category();
				
				GetCategoryDetail(c, category);
				
				list.add(category);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		return list;
	}
	
	public void GetCategoryDetail(Cursor c, Category category)
	{
		category.id 	= c.getString(c.getColumnIndex("id"));
		category.title 	= c.getString(c.getColumnIndex("title"));
		category.icon 	= c.getString(c.getColumnIndex("icon"));
	}
	
	/**
	 * The join ignores isPrivate, so a public and a private POI with the same id both contribute
	 * category titles. Only titles are returned.
	 */
	public List<String> GetCategoriesNamePerPois(int poiId)
	{
		List<String> list = new ArrayList<String>();
		
		try
		{
			String sql 		= "SELECT CATEGORIES.id, CATEGORIES.title FROM CATEGORIES,CATEGORIES_POIS WHERE CATEGORIES.id=CATEGORIES_POIS.idCategory AND CATEGORIES_POIS.idPoi = " + poiId;
			
			Cursor c = db.rawQuery(sql, new String[]{});
			
			if(c.moveToFirst())
			{
				do
				{
					list.add(c.getString(c.getColumnIndex("title")));
				}
				while(c.moveToNext());			
			}
		
			c.close();			
		}
		catch (Exception e) 
		{
			Log.e("Error","Error",e);
		}
		
		return list;
	}

	/**
	 * Inserts the link only when that category, POI and privacy flag are not linked yet, so
	 * repeated calls leave a single row.
	 */
	public void InsertPoiInCategory(String idCategory, String idPoi,int isPrivate)
	{
		String sql = "SELECT id FROM CATEGORIES_POIS WHERE idCategory=? AND idPoi=? AND isPrivate=" + isPrivate;
		
		Cursor c = db.rawQuery(sql, new String []{idCategory, idPoi});
		
		if(!c.moveToFirst())
		{
			db.execSQL("INSERT INTO CATEGORIES_POIS (idCategory,idPoi,isPrivate) VALUES (?,?," + isPrivate + ")", new Object[]{idCategory, idPoi});
		}
		
		c.close();
	}

    /**
     * Upsert keyed on the category id: an existing row has its title and icon updated, otherwise a
     * row is inserted with that id.
     */
    public void SaveCategory(int id, String title, String icon)
    {
        String sql = "SELECT * FROM CATEGORIES WHERE id='" + id + "'";

        Cursor c = db.rawQuery(sql, new String[]{});

        if(c.moveToFirst())
        {
            db.execSQL("UPDATE CATEGORIES SET title=?,icon=? WHERE id='" + id + "'", new Object[]{title, icon});
        }
        else
        {
            db.execSQL("INSERT INTO CATEGORIES (id,title,icon) VALUES(" + id + ",?,?)", new Object[]{title, icon});
        }

        c.close();
    }
}
