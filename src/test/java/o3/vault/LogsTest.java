/*
 * Each test stores one log row through that log's DB helper, opens the log's activity under
 * Robolectric and checks the table shows it. It then selects the menu's delete entry, confirms the
 * dialog, and requires the activity to be finishing and the helper to return no rows. The open and
 * delete helpers hold the shared steps, so a test only supplies the activity class, view ids, menu
 * id and expected text. The beacon log test builds its activity itself because its table holds
 * many rows.
 */
package o3.vault;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import o3.vault.database.BeaconLogDBHelper;
import o3.vault.database.ServiceLogDBHelper;
import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.model.BeaconLog;
import o3.vault.database.model.ServiceLog;
import o3.vault.database.model.ShakeLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 8, 9 and 10: each log screen shows its rows; the menu's delete asks, then clears and closes. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Before
    public void setUp() {
        Host.db();
    }

    /**
     * Builds and sets up the activity, then requires its table to hold exactly one row whose given
     * cell shows the text. The activity is returned so the caller can go on to delete.
     */
    private <T extends Activity> T open(Class<T> screen, int table, int cell, String text) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        TableLayout rows = (TableLayout) activity.findViewById(table);
        assertEquals(1, rows.getChildCount());
        assertEquals(text, ((TextView) rows.getChildAt(0).findViewById(cell)).getText().toString());
        return activity;
    }

    /**
     * The menu item is selected directly on the activity. The dialog that appears must carry the
     * delete-confirmation string, and after its positive button the activity must be finishing;
     * the caller then checks the table is empty.
     */
    private void delete(Activity activity, int item) {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        assertEquals(activity.getString(R.string.dialog_confirm_delete_log), Host.message(Host.dialog()));
        Host.click(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shakeLog() {
        ShakeLog log = new ShakeLog();
        log.setBeaconMac1("AC:23:3F:00:00:01");
        log.setBeaconChoosen("AC:23:3F:00:00:01");
        log.setStatus("Published");
        ShakeLogDBHelper.insert(log);
        ShakeLogActivity activity = open(ShakeLogActivity.class, R.id.tlLog, R.id.lblChoosenBeacon, "AC:23:3F:00:00:01");
        delete(activity, R.id.shake_log_delete);
        assertEquals(0, new ShakeLogDBHelper().getShakeLog().size());
    }

    @Test
    public void bleLog() {
        BeaconLog log = new BeaconLog();
        log.setMac("AC:23:3F:00:00:01");
        log.setRssi(-60);
        // insertEmpty is called before the real row, and the screen is then expected to show 20
        // rows with the inserted RSSI in the last one, index 19. The one-row check in open
        // therefore cannot be used here.
        BeaconLogDBHelper.insertEmpty();
        BeaconLogDBHelper.insert(log);
        BeaconLogActivity activity = Robolectric.buildActivity(BeaconLogActivity.class).setup().get();
        TableLayout rows = (TableLayout) activity.findViewById(R.id.tlScannedBeaconLog);
        assertEquals(20, rows.getChildCount());
        assertEquals("-60", ((TextView) rows.getChildAt(19).findViewById(R.id.lblScannedBeaconRssi)).getText().toString());
        delete(activity, R.id.beacon_log_delete);
        assertEquals(0, new BeaconLogDBHelper().getBeaconLog().size());
    }

    @Test
    public void serviceLog() {
        ServiceLog log = new ServiceLog();
        log.setAction("Publish");
        log.setStatus(1);
        ServiceLogDBHelper.insert(log);
        ServiceLogActivity activity = open(ServiceLogActivity.class, R.id.tlServiceLog, R.id.lblAction, "Publish");
        delete(activity, R.id.service_log_delete);
        assertEquals(0, new ServiceLogDBHelper().getServiceLog().size());
    }
}
