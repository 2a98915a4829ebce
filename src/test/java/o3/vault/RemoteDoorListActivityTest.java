/*
 * Tests the remote door list against a controller reached through the key stored by
 * Host.keyOnWifi. setUp also stores one door, Old Door, that a refresh should replace. The
 * activity works on background threads and the main looper, so each step polls with Host.waitFor
 * until a field, a toast or a row count shows the result. The refresh helper selects the refresh
 * menu item, waits for the Confirm fragment, presses its positive button and idles the main
 * looper. One test expects the controller's two doors afterwards; the other points the key at port
 * 1 and expects the stored door to remain.
 */
package o3.vault;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import o3.vault.database.DoorDBHelper;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.Door;
import o3.vault.database.model.User;
import sboxstandin.SboxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteDoorListActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.keyOnWifi();
        // a door stored by an earlier refresh, whose beacon the controller does not know
        Door stored = new Door();
        stored.setControllerID(9);
        stored.setTagName("Old Door");
        stored.setDesc("");
        stored.setEntryBeaconMac("AC:23:3F:00:00:99");
        stored.setExitBeaconMac("");
        DoorDBHelper.insert(stored);
    }

    @Test
    public void refreshListsTheControllersDoorsAndATapOpensOne() throws Exception {
        ActivityController<RemoteDoorListActivity> controller = Robolectric.buildActivity(RemoteDoorListActivity.class).setup();
        final RemoteDoorListActivity activity = controller.get();
        // The first tap is made only once the activity's isConnectingMQTT field, read by
        // reflection, is true.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(activity, "isConnectingMQTT");
            }
        });
        final ListView doors = (ListView) activity.findViewById(R.id.ltDoorList);
        // Old Door is the only row, so tapping position 0 must end in the invalid-controller
        // toast.
        doors.performItemClick(null, 0, 0);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.transaction_invalid_controller));
            }
        });

        refresh(activity);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the adapter and the door table must reach two rows; the first stored door
                // is then Main Door rather than Old Door.
                return doors.getAdapter().getCount() == 2 && new DoorDBHelper().getDoor().size() == 2;
            }
        });
        assertEquals("Main Door", new DoorDBHelper().getDoor().get(0).getTagName());

        // The same tap on the refreshed first row must now end in the valid-entry toast.
        doors.performItemClick(null, 0, 0);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.transaction_valid_entry_access));
            }
        });
        // Destroying the controller ends the activity, and with it the work it started, before the
        // next test.
        controller.destroy();
    }

    @Test
    public void aFailedRefreshKeepsTheStoredDoors() throws Exception {
        User key = new UserdataDBHelper().getUser().get(0);
        // The same host on port 1, so the refresh cannot retrieve the door list.
        key.setIp(SboxStandIn.HOST + ":1");
        UserdataDBHelper.udpate(key);

        ActivityController<RemoteDoorListActivity> controller = Robolectric.buildActivity(RemoteDoorListActivity.class).setup();
        final RemoteDoorListActivity activity = controller.get();
        refresh(activity);
        // the serial executor runs this once the refresh task has posted its result
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The await blocks the test thread until the serial executor has reached this runnable.
        // Idling the main looper then runs what the refresh posted there, including the failure
        // toast.
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.dialog_fail_retrieve_data)));
        // One row, and Old Door still first in the table: the failed refresh changed neither the
        // list nor the stored doors.
        assertEquals(1, ((ListView) activity.findViewById(R.id.ltDoorList)).getAdapter().getCount());
        assertEquals("Old Door", new DoorDBHelper().getDoor().get(0).getTagName());
        controller.destroy();
    }

    /** The refresh menu entry, confirmed, and the refresh started. */
    private static void refresh(final RemoteDoorListActivity activity) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remote_list_refresh));
        // The confirmation is a DialogFragment tagged Confirm that may appear only after the main
        // thread has run, so it is polled for instead of read at once.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("Confirm") != null;
            }
        });
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper, so the refresh has started
        // when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
