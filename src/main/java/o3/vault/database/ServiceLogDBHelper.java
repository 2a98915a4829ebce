/*
 * Records service actions with a status and a time in the ServiceLog table, and reads or clears
 * them. Unlike the beacon log, insert never removes rows, so the table grows until delete is
 * called. Each call pairs DbManager's openDatabase with closeDatabase.
 */
package o3.vault.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.model.ServiceLog;

public class ServiceLogDBHelper {
	public ServiceLogDBHelper() {

	}

	public static void insert(ServiceLog log) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("Action", log.getAction());
		values.put("Status", log.getStatus());
		values.put("DateTime", log.getDateTime());

		// Insert the row.

		db.insert("ServiceLog", null, values);

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Returns every row as a ServiceLog with Action, Status and DateTime set. LogId is not copied,
	 * and an empty table gives an empty list.
	 */
	public List<ServiceLog> getServiceLog() {
		ServiceLog s = new ServiceLog();
		List<ServiceLog> sList = new ArrayList<ServiceLog>();

		String selectQuery = "SELECT * FROM ServiceLog";

		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				s = new ServiceLog();
				s.setAction(cursor.getString(cursor.getColumnIndex("Action")));
				s.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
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
		db.delete("ServiceLog", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Called from DbHelper.onCreate. SQLite fills in LogId, so insert leaves it out.
	 */
	public static String createTable() {
		return "CREATE TABLE ServiceLog (" + "LogId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Action TEXT," + "Status INTEGER,"+ "DateTime LONG)";
	}
}
