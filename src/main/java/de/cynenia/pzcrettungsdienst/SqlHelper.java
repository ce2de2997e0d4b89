/*
 * Owns the app's SQLite database. On first open it builds seven tables and fills them by running
 * each line of the bundled asset "pzc_code" as a SQL statement; on upgrade it patches older
 * schemas. The other methods read and write data for the screens. Regions own sections and main
 * groups, and a main group holds codes either directly (sub flag 0) or through sub groups, a tree
 * that getAllCode walks. Code rows become HashMaps whose prio flags turn into a bullet or an empty
 * string and whose code "0" is shown as "000". Each data method opens the database through
 * getWritableDatabase and closes the cursors it opens.
 */
package de.cynenia.pzcrettungsdienst;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHelper extends SQLiteOpenHelper {
	private static final String DATABASE_FILE_NAME = "pzc";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version; the branches
	 * there are keyed to 8 and 10, so a new version needs its own branch.
	 */
	private static final int SCHEMA_VERSION = 10;
	/**
	 * Kept so that onCreate, which only receives the database, can reach the app's assets.
	 */
	private Context mCtx = null;
	
	public SqlHelper(Context context) {
		super(context, DATABASE_FILE_NAME, null, SCHEMA_VERSION);
		mCtx = context;
	}
	
	// Datenbankaufbau
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE pzcRegion (_id INTEGER PRIMARY KEY, name TEXT, pzc INTEGER, ivena INTEGER, url TEXT);");
		db.execSQL("CREATE TABLE pzcSection (_id INTEGER PRIMARY KEY, region INTEGER, oe TEXT, name TEXT);");
		db.execSQL("CREATE TABLE pzcMain (_id INTEGER PRIMARY KEY, region INTEGER, name TEXT, sub INTEGER);");
		db.execSQL("CREATE TABLE pzcSub (_id INTEGER PRIMARY KEY, main INTEGER, name TEXT);");
		// Readers fetch columns by position after SELECT *, so prio1 to prio3 sit at indexes 5 to
		// 7 here but at 3 to 5 in pzcFav; reordering columns breaks every reader.
		db.execSQL("CREATE TABLE pzcCode (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, main INTEGER, sub INTEGER, prio1 INTEGER, prio2 INTEGER, prio3 INTEGER);");
		db.execSQL("CREATE TABLE pzcFav (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, prio1 INTEGER, prio2 INTEGER, prio3 INTEGER);");
		db.execSQL("CREATE TABLE pzcSave (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, date TEXT);");
		try {
		    // The asset is read line by line and each line is executed as one statement, so every
		    // statement in it has to fit on a single line; an IOException is only printed, which
		    // leaves the tables created but empty.
		    InputStream extractFile = mCtx.getAssets().open("pzc_code");
		    InputStreamReader extractFileReader = new InputStreamReader(extractFile);
		    final int cache = 2048;
		    BufferedReader bufferedReader = new BufferedReader(extractFileReader, cache);
		    String row;
		    while ((row = bufferedReader.readLine()) != null) {
		    	db.execSQL(row);
		    }
		    extractFile.close();
		}
		catch(IOException e)
		{
		    e.printStackTrace();
		}
	}
	
	// Datenbankupdate
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Löscht alle alten Tabellen, erstellt neuen Aufbau und importiert Pzc-Statusmeldungen neu
		if (oldVersion < 8) {
			// Below version 8 every table is dropped, including saved entries and favourites, and
			// onCreate rebuilds the schema and reimports the asset.
			db.execSQL("DROP TABLE IF EXISTS pzcRegion");
			db.execSQL("DROP TABLE IF EXISTS pzcSection");
			db.execSQL("DROP TABLE IF EXISTS pzcMain");
			db.execSQL("DROP TABLE IF EXISTS pzcSub");
			db.execSQL("DROP TABLE IF EXISTS pzcCode");
			db.execSQL("DROP TABLE IF EXISTS pzcFav");
			db.execSQL("DROP TABLE IF EXISTS pzcSave");
			
			onCreate(db);
		}
		// Also runs after the rebuild above, so a database coming from below 8 gets the reimported
		// rows plus this section row; with the fixed _id 23, insert returns -1 instead of throwing
		// if that id already exists.
		if (oldVersion < 10) {
			ContentValues regionsection = new ContentValues();
 			regionsection.put("_id", 23);
 			regionsection.put("region", 3);
 			regionsection.put("oe", 57001);
 			regionsection.put("name", "Main-Kinzig-Kreis");
 			db.insert("pzcSection", null, regionsection);
			}
	}
	
	// Methode ermittelt ausgewählte Region
	public ClassRegion getRegion(int regionId){
		// Expects the region row to exist: the result of moveToFirst is not checked, so an unknown
		// id makes the getInt calls throw.
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT * FROM pzcRegion WHERE _id = " + regionId;			
		boolean pzc;
		boolean ivena;
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String url = cursor.getString(4);
		
		// The flags are stored as integers and only 1 counts as true, so 0 or 2 both give false.
		if (cursor.getInt(2) == 1) {
			pzc = true;
		} else {
			pzc = false;
		}
		if (cursor.getInt(3) == 1) {
			ivena = true;
		} else {
			ivena = false;
		}
		
		cursor.close();
		
		// A separate count query over the same rows that sectionList collects below; both are
		// passed to ClassRegion.
		SQLiteStatement s = db.compileStatement("SELECT count(*) FROM pzcSection WHERE region = " + regionId);
		long count = s.simpleQueryForLong();
		s.close();
		
		// Erzeugt ArrayList mit Daten der ausgewählten Section
		ArrayList<HashMap<String,Object>> sectionList = new ArrayList<HashMap<String, Object>>();
		String selectQuerySection = "SELECT * FROM pzcSection WHERE region = "+ regionId + " ORDER BY _id ASC";
		Cursor cursorSection = db.rawQuery(selectQuerySection, null);
    	
    	// Sections come in _id order, each as a map keyed by column name, with oe read as a
    	// string.
    	if (cursorSection.moveToFirst()) {
    		do {
    			HashMap<String,Object> section = new HashMap<String, Object>();
    			section.put("_id", cursorSection.getInt(0));
    			section.put("region", cursorSection.getInt(1));
    			section.put("oe", cursorSection.getString(2));
    			section.put("name", cursorSection.getString(3));
    			sectionList.add(section);
    		} while (cursorSection.moveToNext());
    	}
    	cursorSection.close();
    	
    	return new ClassRegion(id, name, url, pzc, ivena, count, sectionList);
	}
	
	// Speichert PZC in Datenbank
	public boolean savePzc(String code, String name, String date) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("code", code);
		initialValues.put("name", name);
		initialValues.put("date", date);
 		// Returns true unless insert reports -1; the date is stored as the given text and getSaved
 		// later returns it under the key "time".
 		return db.insert("pzcSave", null, initialValues) != -1;
	}		
	
	// Methode liest Daten aus SQLite in die mainlvl Liste
	public ArrayList<ArrayList<String>> getMain(int regionId) {
		// Builds three parallel lists (ids, names and sub flags, all as strings) in _id order, so
		// index i of each list belongs to the same pzcMain row; callers pick a list by position 0,
		// 1 or 2.
		ArrayList<String> id = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> sub = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
    	
		String selectQuery = "SELECT * FROM pzcMain WHERE region = "+ String.valueOf(regionId) + " ORDER BY _id ASC";    	
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	
    	if (cursor.moveToFirst()) {
    		do {
    			id.add(cursor.getString(0));
    			name.add(cursor.getString(2));
    			sub.add(cursor.getString(3));
    		} while (cursor.moveToNext());
    	}
    	final ArrayList<ArrayList<String>> mainList =  new ArrayList<ArrayList<String>>();
    	mainList.add(id);
    	mainList.add(name);
    	mainList.add(sub);
    	
    	cursor.close();
    	
    	return mainList;
    }
	
	// Methode liest Daten aus SQLite in die sublvl Liste
	public ArrayList<ArrayList<String>> getSub(String mainId) {
		// Returns two parallel lists, ids at position 0 and names at position 1, filled from the
		// same rows so one index selects one sub group.
		ArrayList<String> id = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
    	
		String selectQuery = "SELECT * FROM pzcSub WHERE main = ? ORDER BY _id ASC";    	
    	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(mainId) });
    	
    	if (cursor.moveToFirst()) {
    		do {
    			id.add(cursor.getString(0));
    			name.add(cursor.getString(2));
    		} while (cursor.moveToNext());
    	}
    	
    	final ArrayList<ArrayList<String>> subList =  new ArrayList<ArrayList<String>>();
    	subList.add(id);
    	subList.add(name);
    	
    	cursor.close();
    	
    	return subList;
    }
	
	// Methode liest Daten über subId in codelvl Liste
	public ArrayList<HashMap<String,Object>> getCodeBySubId(String subId) {		
		final ArrayList<HashMap<String,Object>> codeList =  new ArrayList<HashMap<String,Object>>();

		String selectQuery = "SELECT * FROM pzcCode WHERE sub = ? ORDER BY _id ASC";
		SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(subId) });

    	if (cursor.moveToFirst()) {
    		do {
    			HashMap<String, Object> code = new HashMap<String, Object>();
    			code.put("_id", cursor.getInt(0));
    			// A stored code "0" is shown as "000" and other codes pass through; each prio flag
    			// becomes "●" when it is 1 and an empty string otherwise, ready to bind in a list
    			// row.
    			code.put("code", cursor.getString(1).equals("0") ? "000" : cursor.getString(1));
    			code.put("name", cursor.getString(2));
    			code.put("prio1", cursor.getInt(5)==1 ? "●" : "");
    			code.put("prio2", cursor.getInt(6)==1 ? "●" : "");
    			code.put("prio3", cursor.getInt(7)==1 ? "●" : "");
    			codeList.add(code);
    		} while (cursor.moveToNext());
    	}
   	
    	cursor.close();
    	
    	return codeList;
    }

	// Methode liest Daten über mainId in codelvl Liste
	public ArrayList<HashMap<String,Object>> getCodeByMainId(String mainId) {
		final ArrayList<HashMap<String,Object>> codeList =  new ArrayList<HashMap<String,Object>>();
			
		// Same mapping as getCodeBySubId, but filtered on the main column: the direct-code case
		// that getAllCode also handles when a main entry's sub flag is 0.
		String selectQuery = "SELECT * FROM pzcCode WHERE main = ? ORDER BY _id ASC";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(mainId) });
		
		if (cursor.moveToFirst()) {
	    	do {
	    		HashMap<String, Object> code = new HashMap<String, Object>();
	    		code.put("_id", cursor.getInt(0));
	    		code.put("code", cursor.getString(1).equals("0") ? "000" : cursor.getString(1));
	    		code.put("name", cursor.getString(2));
	    		code.put("prio1", cursor.getInt(5)==1 ? "●" : "");
	    		code.put("prio2", cursor.getInt(6)==1 ? "●" : "");
	    		code.put("prio3", cursor.getInt(7)==1 ? "●" : "");
	    		codeList.add(code);
	    	} while (cursor.moveToNext());
	    }
		
		cursor.close();
		
		return codeList;
	}
	
	// Methode liest Daten aus SQLite in die Favoritenliste
	public ArrayList<HashMap<String,Object>> getCodeByFav() {
		final ArrayList<HashMap<String,Object>> codeList =  new ArrayList<HashMap<String,Object>>();

    	// Descending _id puts the newest favourite first, since pzcFav ids are autoincremented.
    	String selectQuery = "SELECT * FROM pzcFav ORDER BY _id DESC";
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = db.rawQuery(selectQuery, null);

    	if (cursor.moveToFirst()) {
    		do {
    			HashMap<String, Object> code = new HashMap<String, Object>();
    			code.put("_id", cursor.getInt(0));
    			code.put("code", cursor.getString(1).equals("0") ? "000" : cursor.getString(1));
    			code.put("name", cursor.getString(2));
    			// pzcFav has no main or sub column, so its prio flags are read from indexes 3 to
    			// 5.
    			code.put("prio1", cursor.getInt(3)==1 ? "●" : "");
    			code.put("prio2", cursor.getInt(4)==1 ? "●" : "");
    			code.put("prio3", cursor.getInt(5)==1 ? "●" : "");
    			// "_id" is the favourite's own id; "pzcId" is the pzcCode row it was saved from.
    			Cursor codeCursor = db.rawQuery("SELECT _id FROM pzcCode WHERE (CASE code WHEN '0' THEN '000' ELSE code END) = ? AND name = ? ORDER BY _id ASC", new String[] { code.get("code").toString(), cursor.getString(2) });
    			// Assumes a matching pzcCode row exists; without one, getString(0) throws.
    			codeCursor.moveToFirst();
    			code.put("pzcId", codeCursor.getString(0));
    			codeCursor.close();
    			codeList.add(code);
    		} while (cursor.moveToNext());
    	}
    	
    	cursor.close();
    	
    	return codeList;
    }
	
	// Methode erzeugt ArrayList mit gespeicherten PZC
	public ArrayList<HashMap<String,Object>> getSaved() {
		final ArrayList<HashMap<String,Object>> codeList =  new ArrayList<HashMap<String,Object>>();

    	SQLiteDatabase db = this.getWritableDatabase();
    	// Newest saved entries come first; codes are returned as stored, without the "000"
    	// rewrite, because savePzc keeps whatever text it was given.
    	String selectQuery = "SELECT * FROM pzcSave ORDER BY _id DESC";
    	Cursor cursor = db.rawQuery(selectQuery, null);

    	if (cursor.moveToFirst()) {
    		do {
    			HashMap<String, Object> code = new HashMap<String, Object>();
    			code.put("_id", cursor.getInt(0));
    			code.put("code", cursor.getString(1));
    			code.put("name", cursor.getString(2));
    			code.put("time", cursor.getString(3));
    			codeList.add(code);
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	
    	return codeList;
    }
	
	// Methode liest PZC nach ID aus SQLite
	public HashMap<String,Object> getPzcCode(String _id) {
		SQLiteDatabase db = this.getWritableDatabase();    	
	    	
		String selectQuery = "SELECT * FROM pzcCode WHERE _id = ? ORDER BY _id ASC";
		HashMap<String, Object> code = new HashMap<String, Object>();
		
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(_id) });
			
	    // Expects the id to exist, as the result of moveToFirst is not checked.
	    cursor.moveToFirst();
    
    	code.put("_id", cursor.getInt(0));
    	code.put("code", cursor.getString(1).equals("0") ? "000" : cursor.getString(1));
    	code.put("name", cursor.getString(2));
    	code.put("prio1", cursor.getInt(5)==1 ? "●" : "");
    	code.put("prio2", cursor.getInt(6)==1 ? "●" : "");
    	code.put("prio3", cursor.getInt(7)==1 ? "●" : "");
    	
    	cursor.close();
    	
    	return code;
    }
	
	// Methode speichert PZC in Datenbank
	public Boolean saveFav(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Copies one pzcCode row into pzcFav with the code already rewritten and the prio flags
		// kept as raw integers, so getCodeByFav can render them the same way as code rows.
		String selectQuery = "SELECT * FROM pzcCode WHERE _id = "+_id;
		Cursor cursor = db.rawQuery(selectQuery, null);
    	
		cursor.moveToFirst();
				
   		ContentValues favcode = new ContentValues();
   		favcode.put("code", cursor.getString(1).equals("0") ? "000" : cursor.getString(1));
   		favcode.put("name", cursor.getString(2));
   		favcode.put("prio1", cursor.getInt(5));
   		favcode.put("prio2", cursor.getInt(6));
   		favcode.put("prio3", cursor.getInt(7));
   		db.insert("pzcFav", null, favcode); 
   		
   		cursor.close();
   		
   		// Returns true whatever insert reported.
   		return true;
	}
	
	// Methode löscht PZC aus Datenbank
	public Boolean delFav(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();		
		// Returns true even when no row has that id.
		db.delete("pzcFav", "_id = " + _id, null);
   		
   		return true;
	}
	
	// Methode löscht gespeicherten PZC aus Datenbank
	public Boolean delSave(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();		
		// Returns true even when no row has that id.
		db.delete("pzcSave", "_id = " + _id, null);
   		
   		return true;
	}
	
	// Methode erzeugt ArrayList mit allen PZC
	public ArrayList<HashMap<String,Object>> getAllCode(int region) {
		final ArrayList<HashMap<String,Object>> codeList =  new ArrayList<HashMap<String,Object>>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Walks the region's main entries in _id order, so the result follows the tree. Example:
		// main A with sub flag 0 and codes 1, 2, then main B with one sub group holding code 5,
		// gives 1, 2, 5.
		String selectQueryMain = "SELECT * FROM pzcMain WHERE region = " + region +" ORDER BY _id ASC";
		
		Cursor cursorMain = db.rawQuery(selectQueryMain, null);
		
		if (cursorMain.moveToFirst()) {
			do {
				// Sub flag 0 means the codes hang directly off the main entry; any other value
				// means they are reached through pzcSub rows.
				if (cursorMain.getInt(3) == 0) {
					String selectQueryMainCode = "SELECT * FROM pzcCode WHERE main = " + cursorMain.getInt(0) +" ORDER BY _id ASC";
					Cursor cursorMainCode = db.rawQuery(selectQueryMainCode, null);
					if (cursorMainCode.moveToFirst()) {
						do {
							HashMap<String, Object> code = new HashMap<String, Object>();
			    			code.put("_id", cursorMainCode.getInt(0));
			    			code.put("code", cursorMainCode.getString(1).equals("0") ? "000" : cursorMainCode.getString(1));
			    			code.put("name", cursorMainCode.getString(2));
			    			code.put("prio1", cursorMainCode.getInt(5)==1 ? "●" : "");
			    			code.put("prio2", cursorMainCode.getInt(6)==1 ? "●" : "");
			    			code.put("prio3", cursorMainCode.getInt(7)==1 ? "●" : "");
			    			codeList.add(code);
						} while (cursorMainCode.moveToNext());
					}	
					cursorMainCode.close();
				} else {
					String selectQuerySub = "SELECT * FROM pzcSub WHERE main = " + cursorMain.getInt(0) +" ORDER BY _id ASC";
					Cursor cursorSub = db.rawQuery(selectQuerySub, null);
					if (cursorSub.moveToFirst()) {
						do {
							// Each sub group's codes are appended in _id order before moving to
							// the next sub group.
							String selectQuerySubCode = "SELECT * FROM pzcCode WHERE sub = " + cursorSub.getInt(0) +" ORDER BY _id ASC";
							Cursor cursorSubCode = db.rawQuery(selectQuerySubCode, null);
							if (cursorSubCode.moveToFirst()) {
								do {
									HashMap<String, Object> code = new HashMap<String, Object>();
					    			code.put("_id", cursorSubCode.getInt(0));
					    			code.put("code", cursorSubCode.getString(1).equals("0") ? "000" : cursorSubCode.getString(1));
					    			code.put("name", cursorSubCode.getString(2));
					    			code.put("prio1", cursorSubCode.getInt(5)==1 ? "●" : "");
					    			code.put("prio2", cursorSubCode.getInt(6)==1 ? "●" : "");
					    			code.put("prio3", cursorSubCode.getInt(7)==1 ? "●" : "");
					    			codeList.add(code);
								} while (cursorSubCode.moveToNext());
							}	
							cursorSubCode.close();
						} while (cursorSub.moveToNext());
					}
					cursorSub.close();
				}
			} while (cursorMain.moveToNext());
		}
		
		cursorMain.close();
		
		return codeList;
	}
}
