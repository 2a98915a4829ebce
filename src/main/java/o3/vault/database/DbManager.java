package o3.vault.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one database connection, opened on first use and closed when the
 * last user releases it.
 */
public class DbManager {

	private static DbManager instance;
	private static DbHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. The connection opens at 1 and
	 * closes at 0.
	 */
	private Integer mOpenCounter = 0;

	/**
	 * Only the first helper passed in is kept. Later calls are ignored.
	 */
	public static synchronized void initializeInstance(DbHelper helper) {
		if (instance == null) {
			instance = new DbManager();
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					DbManager.class.getSimpleName()
							+ " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			// Opening new database
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}

		return mDatabase;
	}

	/**
	 * Each openDatabase needs exactly one matching call here. An extra call takes the count below
	 * zero, and the next open then skips reopening the connection.
	 */
	public synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter == 0) {
			// Closing database
			mDatabase.close();

		}
	}

}
