/*
 * Creates the app database's five tables from each helper's createTable statement. On any version
 * change, up or down, it drops them all and recreates them, so stored rows are lost whenever
 * DATABASE_VERSION changes.
 */
package o3.vault.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Userdata.db";
	/**
	 * Changing this number makes SQLiteOpenHelper run onUpgrade or onDowngrade on the next open.
	 */
	public static final int DATABASE_VERSION = 8;

	public DbHelper(Context context) {
		// the application context, so a helper kept in a static field holds no activity
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(UserdataDBHelper.createTable());
		db.execSQL(ShakeLogDBHelper.createTable());
		db.execSQL(DoorDBHelper.createTable());
		db.execSQL(BeaconLogDBHelper.createTable());
		db.execSQL(ServiceLogDBHelper.createTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These names must match the tables onCreate builds, or a surviving table makes its CREATE
		// fail.
		db.execSQL("DROP TABLE IF EXISTS UserData");
		db.execSQL("DROP TABLE IF EXISTS AccessLog");
		db.execSQL("DROP TABLE IF EXISTS BeaconLog");
		db.execSQL("DROP TABLE IF EXISTS ServiceLog");
		db.execSQL("DROP TABLE IF EXISTS DoorData");
		onCreate(db);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

}
