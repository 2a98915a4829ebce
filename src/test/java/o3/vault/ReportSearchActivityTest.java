/*
 * Drives ReportSearchActivity from date choice to report. setUp stores a key through
 * Host.keyOnWifi and grants external storage write. The show helper starts FsService from the
 * intent the activity asked for, writes the two date buttons' text and presses Show. Tests then
 * poll with Host.waitFor for the PDF under Documents, or for the toast given by a month without
 * files or an answer that is not SOAP, and read the PDF back with iText. The ftp field holds the
 * service so tearDown can destroy it.
 */
package o3.vault;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.services.FsService;
import sboxstandin.SboxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportSearchActivityTest {
    private ServiceController<FsService> ftp;

    @Before
    public void setUp() throws Exception {
        Host.keyOnWifi();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Every test assigns ftp before this runs, whether or not it starts the service.
        ftp.destroy();
    }

    private ReportSearchActivity show(String from, String to) throws Exception {
        final ReportSearchActivity activity = Robolectric.buildActivity(ReportSearchActivity.class).setup().get();
        // the start broadcast asked for the FTP server; run it as the device would
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FsService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) runs the service's start command with flags 0 and start id 1, as a
        // startService call would.
        ftp = Robolectric.buildService(FsService.class, started).create().startCommand(0, 1);

        // Idling runs what setup posted to the main looper before the dates are written and Show
        // is pressed.
        shadowOf(activity.getMainLooper()).idle();
        ((Button) activity.findViewById(R.id.btnDateFrom)).setText(from);
        ((Button) activity.findViewById(R.id.btnDateTo)).setText(to);
        activity.findViewById(R.id.btnShow).performClick();
        return activity;
    }

    @Test
    public void showBuildsThePdfFromTheUploadedDatabases() throws Exception {
        show("01-11-2026", "30-11-2026");
        final File pdf = new File(Environment.getExternalStorageDirectory() + "/Documents/DailyCombineAllReport.pdf");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only when the PDF exists and some toast has been shown.
                return pdf.exists() && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        assertTrue(text.toString().contains("Name: Alice"));
        // Splitting on the month prefix gives one piece more than its occurrences, so 30 means 30
        // November dates in the text.
        assertEquals(30, text.toString().split("2026-11-").length - 1);
        // Nov 2 runs 08:55 to 18:30: 9:35 worked and 30 minutes past 18:00.
        assertTrue(text.toString().contains("2026-11-02 Monday Workday 08:55:00 18:30:00 09:35 00:30"));
    }

    @Test
    public void thePresetsSetTheDateRange() throws Exception {
        ReportSearchActivity activity = Robolectric.buildActivity(ReportSearchActivity.class).setup().get();
        // Built but not started, so tearDown has a service to destroy.
        ftp = Robolectric.buildService(FsService.class).create();
        Spinner presets = (Spinner) activity.findViewById(R.id.cboDateRange);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // Each row is {spinner position, calendar field, expected value, days from start to end}.
        // Position 2 must start on a Monday and end 6 days later. Position 4 must start on day 1,
        // and its -1 selects the check for the last day of the previous month.
        int[][] expected = {{2, Calendar.DAY_OF_WEEK, Calendar.MONDAY, 6}, {4, Calendar.DAY_OF_MONTH, 1, -1}};
        for (int[] preset : expected) {
            presets.setSelection(preset[0]);
            shadowOf(activity.getMainLooper()).idle();
            from.setTime(format.parse(((Button) activity.findViewById(R.id.btnDateFrom)).getText().toString()));
            to.setTime(format.parse(((Button) activity.findViewById(R.id.btnDateTo)).getText().toString()));
            assertEquals(preset[2], from.get(preset[1]));
            if (preset[3] > 0) {
                from.add(Calendar.DATE, preset[3]);
                assertEquals(from, to);
            } else {
                // The end must fall in the month before the current one and on its last day. The
                // modulo lets December's 11 plus 1 match January's 0.
                assertEquals(Calendar.getInstance().get(Calendar.MONTH), (to.get(Calendar.MONTH) + 1) % 12);
                assertEquals(to.getActualMaximum(Calendar.DAY_OF_MONTH), to.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    @Test
    public void aMonthWithoutFilesGivesTheNoRecordDialog() throws Exception {
        final ReportSearchActivity activity = show("01-10-2026", "31-10-2026");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.dialog_db_retrieve_norecord).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void anAnswerThatIsNoSoapGivesTheRetrieveError() throws Exception {
        // the key's address leads to the controller's web server, but to a page that is not the service
        User key = new UserdataDBHelper().getUser().get(0);
        key.setIp(SboxStandIn.HOST + ":" + Host.HTTPS_PORT + "/moved");
        UserdataDBHelper.udpate(key);
        final ReportSearchActivity activity = show("01-11-2026", "30-11-2026");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.dialog_error_retrieve_data).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
