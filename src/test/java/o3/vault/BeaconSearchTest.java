/*
 * Runs the beacon search screen against two fed readings and checks the list and the BLE log
 * together: the -45 reading heads the list with its RSSI text, and the log holds a window of
 * twenty rows whose last row is that reading.
 */
package o3.vault;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.minew.beaconset.MinewBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import o3.vault.MinewBeacon.CustBeaconListAdapter;
import o3.vault.database.BeaconLogDBHelper;
import o3.vault.database.model.BeaconLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the nearby beacons are listed strongest first, and each reading goes into the BLE log. */
@RunWith(RobolectricTestRunner.class)
public class BeaconSearchTest {

    @Test
    public void listsTheBeaconsAndLogsTheirReadings() {
        // A fresh database, so the log rows counted below come only from this activity.
        Host.db();
        Host.bluetoothOn();
        ActivityController<BeaconSearchActivity> controller = Robolectric.buildActivity(BeaconSearchActivity.class).setup();
        BeaconSearchActivity activity = controller.get();
        Host.beacon("AC:23:3F:00:00:01", -75);
        Host.beacon("AC:23:3F:00:00:02", -45);
        // One ranging period lets the SDK report both readings to the activity.
        Host.ranged();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.beacon_search_list);
        MinewBeacon first = ((CustBeaconListAdapter) list.getAdapter()).getData(0);
        assertEquals("AC:23:3F:00:00:02", first.getMacAddress());
        assertEquals("Rssi: -45", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.device_other)).getText().toString());

        List<BeaconLog> log = new BeaconLogDBHelper().getBeaconLog();
        assertEquals(20, log.size());
        // Rows ahead of the readings have an empty MAC, as row 17 shows, so the twenty-row window
        // is filled up before any beacon is seen.
        assertEquals("", log.get(17).getMac());
        assertEquals("AC:23:3F:00:00:02", log.get(19).getMac());
        assertEquals(-45, log.get(19).getRssi());
        controller.pause();
    }
}
