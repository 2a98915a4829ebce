/*
 * Keeps a fixed-size rolling log of beacon sightings in the BeaconLog table. insertEmpty seeds the
 * table with placeholder rows. After that, each insert adds one row and removes the oldest, so the
 * row count set by the seed holds. getBeaconLog reads every row back and delete clears the table.
 * Each method opens the connection through DbManager and closes it before returning, so calls keep
 * the shared open counter balanced.
 */
package o3.vault.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.model.BeaconLog;

public class BeaconLogDBHelper {
	private BeaconLog beaconLog = new BeaconLog();
	
	public BeaconLogDBHelper() {

	}

	/**
	 * Seeds 20 rows whose columns hold empty strings. Run it before insert is used: on an empty
	 * table, insert's delete removes the row it just added.
	 */
	public static void insertEmpty() {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("Mac", "");
		values.put("Rssi", "");
		values.put("DateTime", "");

		// Fill the log with 20 placeholder rows
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);
		db.insert("BeaconLog", null, values);

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Appends one sighting, then deletes the row with the smallest rowid, which LogId aliases.
	 * With rows 1 to 20, the new row gets 21 and row 1 is removed, leaving 2 to 21.
	 */
	public static void insert(BeaconLog log) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("Mac", log.getMac());
		values.put("Rssi", log.getRssi());
		values.put("DateTime", log.getDateTime());

		// Insert the row.

		db.insert("BeaconLog", null, values);

		// Drop the oldest row so the row count stays constant
		db.execSQL("DELETE FROM BeaconLog where rowid in (Select rowid FROM BeaconLog order by rowid LIMIT 1)");
		
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Returns all rows as new BeaconLog objects, placeholder rows included, or an empty list when
	 * the table has no rows.
	 */
	public List<BeaconLog> getBeaconLog() {
		BeaconLog s = new BeaconLog();
		List<BeaconLog> sList = new ArrayList<BeaconLog>();

		String selectQuery = "SELECT * FROM BeaconLog";

		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				s = new BeaconLog();
				s.setLogId(cursor.getInt(cursor.getColumnIndex("LogId")));
				s.setMac(cursor.getString(cursor.getColumnIndex("Mac")));
				s.setRssi(cursor.getInt(cursor.getColumnIndex("Rssi")));
				s.setDateTime(cursor.getLong(cursor.getColumnIndex("DateTime")));

				sList.add(s);
			} while (cursor.moveToNext());
		}
		cursor.close();

		DbManager.getInstance().closeDatabase();
		
		return sList;
	}

	public void delete() {
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		db.delete("BeaconLog", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * AUTOINCREMENT makes every new LogId larger than any used before, so the smallest rowid is
	 * always the oldest row.
	 */
	public static String createTable() {
		return "CREATE TABLE BeaconLog (" + "LogId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Mac TEXT," + "Rssi INTEGER,"+ "DateTime LONG)";
	}
}
