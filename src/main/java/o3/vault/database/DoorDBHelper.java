/*
 * Stores door records in the DoorData table, one row per ControllerID, with insert, update by
 * ControllerID, read-all and delete-all operations. Each call opens the shared connection through
 * DbManager and closes it before returning.
 */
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
	 * Returns the new row id cast to int. That id equals ControllerID because the column is the
	 * INTEGER PRIMARY KEY. SQLiteDatabase.insert gives -1 when the row can't be added, such as
	 * when the ControllerID already exists.
	 */
	public static int insert(Door door) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("ControllerID", door.getControllerID());
		values.put("TagName", door.getTagName());
		values.put("Desc", door.getDesc());
		values.put("EntryBeaconMAC",door.getEntryBeaconMac());
		values.put("ExitBeaconMAC", door.getExitBeaconMac());
		int rows = 0;
		// Insert the row.

		rows = (int) db.insert("DoorData", null, values);
		DbManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Overwrites all five columns of the row with the door's ControllerID. If no row has that ID,
	 * nothing is changed and no row is added.
	 */
	public static void update(Door door) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("ControllerID", door.getControllerID());
		values.put("TagName", door.getTagName());
		values.put("Desc", door.getDesc());
		values.put("EntryBeaconMAC",door.getEntryBeaconMac());
		values.put("ExitBeaconMAC", door.getExitBeaconMac());

		db.update("DoorData", values, "ControllerID = '"
				+ door.getControllerID() + "'", null);

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Removes every door row, not a single door.
	 */
	public void deleteDoor() {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		db.delete("DoorData", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Builds a new Door for each row; an empty table gives an empty list.
	 */
	public ArrayList<Door> getDoor() {

		Door d = new Door();
		ArrayList<Door> dList = new ArrayList<Door>();

		String selectQuery = "SELECT * FROM DoorData";
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				d = new Door();
				d.setControllerID(cursor.getInt(cursor
						.getColumnIndex("ControllerID")));
				d.setTagName(cursor.getString(cursor.getColumnIndex("TagName")));
				d.setDesc(cursor.getString(cursor.getColumnIndex("Desc")));
				d.setEntryBeaconMac(cursor.getString(cursor.getColumnIndex("EntryBeaconMAC")));
				d.setExitBeaconMac(cursor.getString(cursor.getColumnIndex("ExitBeaconMAC")));

				dList.add(d);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DbManager.getInstance().closeDatabase();

		return dList;
	}

	public static String createTable() {
		return "CREATE TABLE DoorData (" + "ControllerID INTEGER PRIMARY KEY,"
				+ "TagName TEXT," + "Desc TEXT,"
				+ "EntryBeaconMAC TEXT," + "ExitBeaconMAC TEXT)";
	}
}
