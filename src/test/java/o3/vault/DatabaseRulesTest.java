/*
 * Checks database rules through the real helpers on a fresh database per test: the BLE log stores
 * nothing until it is seeded and then keeps the newest twenty readings, and the tables the helpers
 * use survive an upgrade with none added.
 */
package o3.vault;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.BeaconLogDBHelper;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.model.BeaconLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    @Before
    public void setUp() {
        Host.db();
    }

    private static void log(int rssi) {
        BeaconLog log = new BeaconLog();
        log.setMac("AC:23:3F:00:00:01");
        log.setRssi(rssi);
        BeaconLogDBHelper.insert(log);
    }

    @Test
    public void theBleLogKeepsAWindowOfTwentyOnlyOnceSeeded() {
        log(-1);
        // Before insertEmpty seeds the log, an insert stores nothing.
        assertEquals(0, new BeaconLogDBHelper().getBeaconLog().size());
        BeaconLogDBHelper.insertEmpty();
        // 25 readings, -1 to -25, after seeding; the window of twenty keeps the newest, -6 through
        // -25, so the seed rows and -1 to -5 are gone.
        for (int i = 1; i <= 25; i++) {
            log(-i);
        }
        List<BeaconLog> window = new BeaconLogDBHelper().getBeaconLog();
        assertEquals(20, window.size());
        assertEquals(-6, window.get(0).getRssi());
        assertEquals(-25, window.get(19).getRssi());
    }

    @Test
    public void everyTableItsHelpersUseIsCreatedAndRecreatedOnUpgrade() {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        assertTrue(tables(db).containsAll(java.util.Arrays.asList("UserData", "AccessLog", "DoorData", "BeaconLog", "ServiceLog")));
        // Upgrading from 7 to 8 must leave exactly the five tables, none lost and none extra.
        new DbHelper(Host.app()).onUpgrade(db, 7, 8);
        assertEquals(5, tables(db).size());
        DbManager.getInstance().closeDatabase();
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // Leaves out SQLite's own tables and android_metadata so only the app's tables are
        // counted.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
