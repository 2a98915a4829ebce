/*
 * Stores each shake event in the AccessLog table as one wide row. A row holds five beacon samples
 * of time, MAC and RSSI, the chosen beacon and its RSSI, the shake time, a status text, a server
 * status flag and a message id. insert writes these columns from a ShakeLog, getShakeLog rebuilds
 * one ShakeLog per row including the generated LogId, and delete clears the table. Each call opens
 * the shared connection through DbManager and closes it before returning. The column names in all
 * three must match createTable.
 */
package o3.vault.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.model.ShakeLog;

public class ShakeLogDBHelper {
	private ShakeLog shakeLog = new ShakeLog();

	public ShakeLogDBHelper() {

	}

	/**
	 * LogId is not set here; SQLite assigns it, and getShakeLog reads it back. Rows are only ever
	 * added, so the table grows until delete runs.
	 */
	public static void insert(ShakeLog log) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("DateTime1", log.getDateTime1());
		values.put("BeaconMac1", log.getBeaconMac1());
		values.put("BeaconRSSI1", log.getBeaconRSSI1());

		values.put("DateTime2", log.getDateTime2());
		values.put("BeaconMac2", log.getBeaconMac2());
		values.put("BeaconRSSI2", log.getBeaconRSSI2());

		values.put("DateTime3", log.getDateTime3());
		values.put("BeaconMac3", log.getBeaconMac3());
		values.put("BeaconRSSI3", log.getBeaconRSSI3());

		values.put("DateTime4", log.getDateTime4());
		values.put("BeaconMac4", log.getBeaconMac4());
		values.put("BeaconRSSI4", log.getBeaconRSSI4());

		values.put("DateTime5", log.getDateTime5());
		values.put("BeaconMac5", log.getBeaconMac5());
		values.put("BeaconRSSI5", log.getBeaconRSSI5());

		values.put("BeaconChoosen", log.getBeaconChoosen());
		values.put("BeaconChoosenRSSI", log.getBeaconChoosenRSSI());

		values.put("ShakenDateTime", log.getShakenDateTime());
		values.put("Status", log.getStatus());
		values.put("ServerStatus", log.getServerStatus());
		values.put("MsgId", log.getMsgId());

		// Insert the row.

		db.insert("AccessLog", null, values);

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Returns one ShakeLog per row, or an empty list when the table has no rows.
	 */
	public List<ShakeLog> getShakeLog() {
		ShakeLog s = new ShakeLog();
		List<ShakeLog> sList = new ArrayList<ShakeLog>();

		String selectQuery = "SELECT * FROM AccessLog";

		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				s = new ShakeLog();
				s.setLogId(cursor.getInt(cursor.getColumnIndex("LogId")));

				// Each of the five samples is read with the same three-column pattern. Adding a
				// sixth needs a new column in createTable, insert and here.
				s.setDateTime1(cursor.getLong(cursor.getColumnIndex("DateTime1")));
				s.setBeaconMac1(cursor.getString(cursor.getColumnIndex("BeaconMac1")));
				s.setBeaconRSSI1(cursor.getInt(cursor.getColumnIndex("BeaconRSSI1")));

				s.setDateTime2(cursor.getLong(cursor.getColumnIndex("DateTime2")));
				s.setBeaconMac2(cursor.getString(cursor.getColumnIndex("BeaconMac2")));
				s.setBeaconRSSI2(cursor.getInt(cursor.getColumnIndex("BeaconRSSI2")));

				s.setDateTime3(cursor.getLong(cursor.getColumnIndex("DateTime3")));
				s.setBeaconMac3(cursor.getString(cursor.getColumnIndex("BeaconMac3")));
				s.setBeaconRSSI3(cursor.getInt(cursor.getColumnIndex("BeaconRSSI3")));
				
				
				s.setDateTime4(cursor.getLong(cursor.getColumnIndex("DateTime4")));
				s.setBeaconMac4(cursor.getString(cursor.getColumnIndex("BeaconMac4")));
				s.setBeaconRSSI4(cursor.getInt(cursor.getColumnIndex("BeaconRSSI4")));

				
				s.setDateTime5(cursor.getLong(cursor.getColumnIndex("DateTime5")));
				s.setBeaconMac5(cursor.getString(cursor.getColumnIndex("BeaconMac5")));
				s.setBeaconRSSI5(cursor.getInt(cursor.getColumnIndex("BeaconRSSI5")));
				
				
				s.setBeaconChoosen(cursor.getString(cursor.getColumnIndex("BeaconChoosen")));
				s.setBeaconChoosenRSSI(cursor.getInt(cursor.getColumnIndex("BeaconChoosenRSSI")));
				
				s.setShakenDateTime(cursor.getLong(cursor.getColumnIndex("ShakenDateTime")));
				s.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
				// ServerStatus is stored as an INTEGER and turned back into a boolean: 1 reads as
				// true, 0 as false.
				s.setServerStatus((cursor.getInt(cursor.getColumnIndex("ServerStatus")) > 0));
				s.setMsgId(cursor.getInt(cursor.getColumnIndex("MsgId")));
				
				sList.add(s);
			} while (cursor.moveToNext());
		}
		cursor.close();

		DbManager.getInstance().closeDatabase();
		
		return sList;
	}

	/**
	 * Clears the whole access log, not a single entry.
	 */
	public void delete() {
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		db.delete("AccessLog", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * The table is named AccessLog, and DbHelper.onUpgrade drops it under that name.
	 */
	public static String createTable() {
		return "CREATE TABLE AccessLog (" + "LogId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "DateTime1 LONG," + "BeaconMac1 TEXT," + "BeaconRSSI1 INTEGER,"
				+ "DateTime2 LONG," + "BeaconMac2 TEXT," + "BeaconRSSI2 INTEGER," 
				+ "DateTime3 LONG," + "BeaconMac3 TEXT," + "BeaconRSSI3 INTEGER," 
				+ "DateTime4 LONG," + "BeaconMac4 TEXT," + "BeaconRSSI4 INTEGER,"
				+ "DateTime5 LONG," + "BeaconMac5 TEXT," + "BeaconRSSI5 INTEGER," 
				+ "BeaconChoosen TEXT,"+ "BeaconChoosenRSSI TEXT,"
				+ "ShakenDateTime LONG," + "Status TEXT,"				 
				+ "ServerStatus INTEGER,"+ "MsgId INTEGER)";
	}
}
