package o3.vault.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import o3.vault.database.model.Door;

public class DoorDBHelper {

	private Door door = new Door();

	public DoorDBHelper() {

	}

	/**
	 * Returns the new row id cast to int, or -1 if the insert fails, for example on a ControllerID
	 * that already exists.
	 */
	public static int insert(Door Door) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("ControllerID", Door.getControllerID());
		values.put("TagName", Door.getTagName());
		values.put("Desc", Door.getDesc());
		values.put("EntryBeaconMAC",Door.getEntryBeaconMac());
		values.put("ExitBeaconMAC", Door.getExitBeaconMac());
		int rows = 0;
		// Insert the row.

		rows = (int) db.insert("DoorData", null, values);
		DbManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Matches the row by ControllerID and rewrites every column. If no row has that ID, nothing
	 * changes and no row is added.
	 */
	public static void update(Door Door) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("ControllerID", Door.getControllerID());
		values.put("TagName", Door.getTagName());
		values.put("Desc", Door.getDesc());
		values.put("EntryBeaconMAC",Door.getEntryBeaconMac());
		values.put("ExitBeaconMAC", Door.getExitBeaconMac());

		db.update("DoorData", values, "ControllerID = '"
				+ Door.getControllerID() + "'", null);

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * A null where clause removes every door row.
	 */
	public void deleteDoor() {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		db.delete("DoorData", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public ArrayList<Door> getDoor() {

		Door u = new Door();
		ArrayList<Door> uList = new ArrayList<Door>();

		String selectQuery = "SELECT * FROM DoorData";
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				u = new Door();
				u.setControllerID(cursor.getInt(cursor
						.getColumnIndex("ControllerID")));
				u.setTagName(cursor.getString(cursor.getColumnIndex("TagName")));
				u.setDesc(cursor.getString(cursor.getColumnIndex("Desc")));
				u.setEntryBeaconMac(cursor.getString(cursor.getColumnIndex("EntryBeaconMAC")));
				u.setExitBeaconMac(cursor.getString(cursor.getColumnIndex("ExitBeaconMAC")));

				uList.add(u);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DbManager.getInstance().closeDatabase();

		return uList;
	}

	public static String createTable() {
		// ControllerID has no AUTOINCREMENT, so the caller supplies it. It is also the key
		// update() matches on.
		return "CREATE TABLE DoorData (" + "ControllerID INTEGER PRIMARY KEY,"
				+ "TagName TEXT," + "Desc TEXT,"
				+ "EntryBeaconMAC TEXT," + "ExitBeaconMAC TEXT)";
	}
}
