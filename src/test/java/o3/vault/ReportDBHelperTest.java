/*
 * Builds SQLite controller databases in the FTP chroot folder from stubs/controller/schema.sql and
 * checks ReportDBHelper's daily combined report over them. FalcoWeb.sqlite holds cards,
 * departments, late reasons, manual entries and working times, and each month's punches go in a
 * file named MM-yyyy-FalcoWeb.sqlite. The helper is built with one month's path, and each test
 * calls PrepareExitEntryTSTable before GenerateCombineAllReport. One test spans November and
 * December with the default time zone moved east of UTC; the other checks that a preparation
 * failing on a December file without the transaction table still lets a later one succeed.
 */
package o3.vault;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import o3.vault.database.ReportDBHelper;
import o3.vault.database.model.DailyCombineAllReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ReportDBHelperTest {

    /** A controller database from the stand-in's schema, in the FTP folder where the report reads it. */
    private static String database(String name, int part, String... rows) throws Exception {
        String path = App.getChrootDir().getPath() + "/" + name;
        // An old file is removed first, so rows left by an earlier test cannot reach this one.
        new File(path).delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        String schema = new String(Files.readAllBytes(Paths.get("stubs/controller/schema.sql")), StandardCharsets.UTF_8);
        // The schema is split at its '-- @month' markers. Part 0 gives the main tables, part 1 the
        // monthly transaction table. The rows are joined onto the chosen part with ';', so one
        // split on ';' yields every statement.
        for (String statement : (schema.split("-- @month")[part] + String.join(";", rows)).split(";")) {
            // Pieces that are empty or hold only comment lines after the split are skipped, and
            // the rest run one statement per execSQL call.
            if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
        return path;
    }

    /**
     * Parses the text as UTC and returns whole seconds since the epoch, the form the punch and
     * manual-entry rows store.
     */
    private static long at(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(time).getTime() / 1000;
    }

    private static String punch(String time) throws Exception {
        // Every punch is for card 1001 at Main Door; only the time varies.
        return "INSERT INTO TransactionLiveEntry VALUES (" + at(time) + ", '1001', 1, '127.0.0.1', 'Main Door', 1)";
    }

    @Test
    public void workOvertimeShortManualEntriesAndEmptyDaysAcrossTwoMonths() throws Exception {
        database("FalcoWeb.sqlite", 0,
                "INSERT INTO Department VALUES (1, 'ENG', 'Engineering')",
                "INSERT INTO CardDB VALUES (1, '1001', 'Alice', 1, 1, 0)",
                "INSERT INTO CardDB VALUES (2, '1002', 'Bob', 1, 1, 0)",
                "INSERT INTO LateReason VALUES (1, 'TR', 'Traffic')",
                "INSERT INTO ManualEntry VALUES (1, 1, " + at("2026-12-02 09:30") + ", 'C0', 1, 'Forgot card')",
                "INSERT INTO ManualEntry VALUES (2, 1, " + at("2026-12-02 17:15") + ", 'CI', 1, 'Forgot card')",
                "INSERT INTO WorkingTime SELECT 1, N, 'Day' || N, N BETWEEN 1 AND 5, '09:00:00', '18:00:00' FROM numbers WHERE N < 7");
        String november = database("11-2026-FalcoWeb.sqlite", 1, punch("2026-11-30 09:00"), punch("2026-11-30 18:00"));
        database("12-2026-FalcoWeb.sqlite", 1, punch("2026-12-01 08:00"), punch("2026-12-01 12:00"), punch("2026-12-01 19:30"));

        // a phone east of UTC, where the range's last second is already the next month
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        // The range runs from 2026-11-30 00:00 to 2026-12-31 23:59:59 UTC, 1 day of November plus
        // 31 of December, hence 32 rows below.
        Date from = new Date(at("2026-11-30 00:00") * 1000), to = new Date(at("2026-12-31 23:59") * 1000 + 59000);
        ReportDBHelper report = new ReportDBHelper(Host.app(), november);
        List<DailyCombineAllReport> rows;
        try {
            report.PrepareExitEntryTSTable(from, to, 1001, 1001, null, null, true);
            rows = report.GenerateCombineAllReport(true, from, to, null, 1001, 1001);
        } finally {
            // The default zone is restored in finally so a failure cannot leave later tests in
            // another zone.
            TimeZone.setDefault(phone);
        }

        assertEquals(32, rows.size());
        // With a 09:00 to 18:00 day, Nov 30 is 9:00 worked with no overtime. Dec 1 runs 08:00 to
        // 19:30, 11:30 worked and 1:30 past 18:00. Dec 2 comes from the manual entries: 09:30 to
        // 17:15 is 7:45, 1:15 short of nine hours.
        assertEquals("2026-11-30 09:00:00 18:00:00 09:00 00:00  ", row(rows.get(0)));
        assertEquals("2026-12-01 08:00:00 19:30:00 11:30 01:30  ", row(rows.get(1)));
        assertEquals("2026-12-02 09:30:00 17:15:00 07:45 00:00 01:15", row(rows.get(2)));
        assertEquals("Traffic", rows.get(2).getReason());
        assertEquals("Forgot card", rows.get(2).getRemarks());
        // Dec 3 has no punches, so its time in is null, yet its day type and card name are still
        // filled.
        assertNull(rows.get(3).getTimeIn());
        assertEquals("Workday", rows.get(3).getDayType());
        assertEquals("Alice", rows.get(3).getCardName());
    }

    @Test
    public void aFailedPreparationLeavesTheConnectionReadyForTheNext() throws Exception {
        database("FalcoWeb.sqlite", 0, "INSERT INTO CardDB VALUES (1, '1001', 'Alice', 1, 1, 0)");
        String november = database("11-2026-FalcoWeb.sqlite", 1, punch("2026-11-30 09:00"));
        // December's file holds no transaction table
        database("12-2026-FalcoWeb.sqlite", 0);
        ReportDBHelper report = new ReportDBHelper(Host.app(), november);
        Date from = new Date(at("2026-11-30 00:00") * 1000);
        try {
            // This range reaches into December, whose file lacks the transaction table, so
            // preparing must throw SQLiteException.
            report.PrepareExitEntryTSTable(from, new Date(at("2026-12-01 23:59") * 1000), 1001, 1001, null, null, true);
            fail();
        } catch (SQLiteException expected) {
        }
        Date to = new Date(at("2026-11-30 23:59") * 1000);
        // The same helper, given a range inside November only, must still prepare and then report
        // one row.
        report.PrepareExitEntryTSTable(from, to, 1001, 1001, null, null, true);
        assertEquals(1, report.GenerateCombineAllReport(true, from, to, null, 1001, 1001).size());
    }

    /**
     * Joins date, time in, time out, work, overtime and short with single spaces. An empty value
     * leaves a doubled space, as at the end of the first two expected strings.
     */
    private static String row(DailyCombineAllReport r) {
        return r.getDate() + " " + r.getTimeIn() + " " + r.getTimeOut() + " " + r.getWork() + " " + r.getOt() + " " + r.getTimeShort();
    }
}
