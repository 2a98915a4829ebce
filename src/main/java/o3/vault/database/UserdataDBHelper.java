/*
 * Stores user and device settings in the UserData table. insert adds a row, udpate rewrites the
 * rows matching an Ssid, delete removes all rows, deleteUser removes those with one SerialNo, and
 * getUser reads everything back. Each call takes the shared connection from DbManager and releases
 * it before returning, so the open count stays balanced.
 */
package o3.vault.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.model.User;

public class UserdataDBHelper {

	private User user = new User();

	public UserdataDBHelper() {

	}

	/**
	 * Returns the generated UserID as an int, or -1 when SQLiteDatabase.insert fails. Nothing
	 * stops two rows having the same Ssid or SerialNo.
	 */
	public static int insert(User user) {
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("CardNo", user.getCardNo());
		values.put("MobileNo", user.getMobileNo());
		values.put("Ip", user.getIp());
		values.put("Ssid", user.getSsid());
		values.put("WifiLock", user.getWifiLock());
		values.put("SerialNo", user.getSerialNo());
		values.put("Name", user.getName());
		values.put("GpsLng", user.getGpsLng());
		values.put("GpsLat", user.getGpsLat());
		values.put("DeviceName", user.getDeviceName());

		int rows = 0;
		// Insert the row.

		rows = (int) db.insert("UserData", null, values);
		DbManager.getInstance().closeDatabase();
		return rows;
	}

	/**
	 * Rows are found by the Ssid being written, so a row changes only when its stored Ssid already
	 * equals user.getSsid(). Every row sharing that Ssid gets the same ten values; with no match,
	 * nothing is written or added.
	 */
	public static void udpate(User user) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		ContentValues values = new ContentValues();

		values.put("CardNo", user.getCardNo());
		values.put("MobileNo", user.getMobileNo());
		values.put("Ip", user.getIp());
		values.put("Ssid", user.getSsid());
		values.put("WifiLock", user.getWifiLock());
		values.put("SerialNo", user.getSerialNo());
		values.put("Name", user.getName());
		values.put("GpsLng", user.getGpsLng());
		values.put("GpsLat", user.getGpsLat());
		values.put("DeviceName", user.getDeviceName());

		db.update("UserData", values, "Ssid = ?", new String[] { String.valueOf(user.getSsid()) });
		DbManager.getInstance().closeDatabase();
	}

	public void delete() {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		db.delete("UserData", null, null);
		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Deletes only rows whose SerialNo equals did; with no match the table is unchanged.
	 */
	public void deleteUser(String did) {
		// Get the instance of the database
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		db.delete("UserData", "SerialNo=?", new String[] { String.valueOf(did) });

		DbManager.getInstance().closeDatabase();
	}

	/**
	 * Builds one User per row, copying every column except UserID. WifiLock is read as an int and
	 * the rest as strings. An empty table gives an empty list.
	 */
	public List<User> getUser() {

		User u = new User();
		List<User> uList = new ArrayList<User>();

		String selectQuery = "SELECT * FROM UserData";
		SQLiteDatabase db = DbManager.getInstance().openDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				u = new User();
				u.setCardNo(cursor.getString(cursor.getColumnIndex("CardNo")));
				u.setMobileNo(cursor.getString(cursor.getColumnIndex("MobileNo")));
				
				u.setIp(cursor.getString(cursor.getColumnIndex("Ip")));
				u.setSsid(cursor.getString(cursor.getColumnIndex("Ssid")));
				u.setWifiLock(cursor.getInt(cursor.getColumnIndex("WifiLock")));
				
				u.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
				u.setName(cursor.getString(cursor.getColumnIndex("Name")));
				u.setGpsLng(cursor.getString(cursor.getColumnIndex("GpsLng")));
				u.setGpsLat(cursor.getString(cursor.getColumnIndex("GpsLat")));
				u.setDeviceName(cursor.getString(cursor.getColumnIndex("DeviceName")));
				uList.add(u);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DbManager.getInstance().closeDatabase();
		return uList;
	}

	/**
	 * UserID is the AUTOINCREMENT key that insert returns. It is the only column that insert and
	 * udpate don't write.
	 */
	public static String createTable() {
		return "CREATE TABLE UserData ("
				+ "UserID INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "CardNo TEXT,"
				+ "MobileNo TEXT,"
				+ "Ip TEXT,"
				+ "Ssid TEXT," 
				+ "WifiLock INTEGER," 
				+ "SerialNo TEXT,"
				+ "Name TEXT," 
				+ "GpsLng TEXT," 
				+ "GpsLat TEXT,"
				+ "DeviceName TEXT)";
	}
}
