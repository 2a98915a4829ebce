package o3.vault;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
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

import o3.vault.database.DoorDBHelper;
import o3.vault.database.model.Door;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteDoorListActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.keyOnWifi();
    }

    @Test
    public void refreshListsTheControllersDoorsAndATapOpensOne() throws Exception {
        Door unknown = new Door();
        unknown.setControllerID(9);
        unknown.setTagName("Old Door");
        unknown.setDesc("");
        unknown.setEntryBeaconMac("AC:23:3F:00:00:99");
        unknown.setExitBeaconMac("");
        DoorDBHelper.insert(unknown);

        ActivityController<RemoteDoorListActivity> controller = Robolectric.buildActivity(RemoteDoorListActivity.class).setup();
        final RemoteDoorListActivity activity = controller.get();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(activity, "isConnectingMQTT");
            }
        });
        final ListView doors = (ListView) activity.findViewById(R.id.ltDoorList);
        doors.performItemClick(null, 0, 0);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.transaction_invalid_controller));
            }
        });

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remote_list_refresh));
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("Confirm") != null;
            }
        });
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return doors.getAdapter().getCount() == 2 && new DoorDBHelper().getDoor().size() == 2;
            }
        });
        assertEquals("Main Door", new DoorDBHelper().getDoor().get(0).getTagName());

        doors.performItemClick(null, 0, 0);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.transaction_valid_entry_access));
            }
        });
        controller.destroy();
    }
}
