/*
 * Checks the beacon list's ordering and in-range marking. range feeds RSSI readings through the
 * beacon SDK's scan and sorts the reported list with UserRssi, and marks binds each row through
 * the adapter and reads back its background resource. The test then changes the stored BLE range
 * and compares which rows get the in-range selector.
 */
package o3.vault;

import android.widget.FrameLayout;

import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.MinewBeacon;
import com.minew.beaconset.MinewBeaconManager;
import com.minew.beaconset.MinewBeaconManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o3.vault.MinewBeacon.CustBeaconListAdapter;
import o3.vault.MinewBeacon.UserRssi;
import o3.vault.util.SettingUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconListRulesTest {

    /** Ranges beacons through the SDK as MainActivity does, and sorts them with UserRssi. */
    private static List<MinewBeacon> range(int... rssi) {
        final List<MinewBeacon> ranged = new ArrayList<>();
        Host.bluetoothOn();
        MinewBeaconManager manager = MinewBeaconManager.getInstance(Host.app());
        // The listener keeps only the latest ranged report, replacing rather than adding, so
        // repeated reports in one period do not duplicate beacons.
        manager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            public void onUpdateBluetoothState(BluetoothState state) {
            }

            public void onRangeBeacons(List<MinewBeacon> beacons) {
                ranged.clear();
                ranged.addAll(beacons);
            }

            public void onAppearBeacons(List<MinewBeacon> beacons) {
            }

            public void onDisappearBeacons(List<MinewBeacon> beacons) {
            }
        });
        manager.startScan();
        // Each MAC ends in the reading's index, so the first reading is AC:23:3F:00:00:00; the
        // single-digit suffix fits indices 0..9.
        for (int i = 0; i < rssi.length; i++) {
            Host.beacon("AC:23:3F:00:00:0" + i, rssi[i]);
        }
        // Advancing one ranging period makes the SDK report the fed beacons to the listener before
        // scanning stops.
        Host.ranged();
        manager.stopScan();
        Collections.sort(ranged, new UserRssi());
        return ranged;
    }

    /** The background drawable of each row, as the adapter binds it. */
    private static List<Integer> marks(List<MinewBeacon> beacons) {
        CustBeaconListAdapter adapter = new CustBeaconListAdapter();
        adapter.setData(beacons);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < beacons.size(); i++) {
            // A fresh holder per row, so each background comes only from that row's bind.
            CustBeaconListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(Host.app()), 0);
            adapter.onBindViewHolder(holder, i);
            marks.add(shadowOf(holder.itemView.getBackground()).getCreatedFromResId());
        }
        return marks;
    }

    @Test
    public void strongestFirstAndOnlyTheFirstRowInRangeIsMarked() {
        List<MinewBeacon> beacons = range(-70, -40, -70, -55);
        // Strongest first: -40, -55, then both -70 readings; index 2 is the first fed reading, so
        // the tied -70 rows keep their feed order.
        assertEquals("[-40, -55, -70, -70]", rssiOf(beacons));
        assertEquals("AC:23:3F:00:00:00", beacons.get(2).getMacAddress());

        int in = R.drawable.beacon_list_selector, out = R.drawable.beacon_list_wb_selector;
        SettingUtil settings = new SettingUtil(Host.app());
        // Range 1 maps to -30 dBm, which no row reaches, so every row is marked out; range 2 maps
        // to -40, which only the top row reaches.
        settings.putInt("bleRange", 1);
        assertEquals(Collections.nCopies(4, out), marks(beacons));
        settings.putInt("bleRange", 2);
        assertEquals(asList(in, out, out, out), marks(beacons));
        // Range 0 is outside 1..10 and falls back to -60: -60 is in and -61 is out.
        settings.putInt("bleRange", 0);
        assertEquals(asList(in, out), marks(range(-60, -70)));
        assertEquals(asList(out, out), marks(range(-61, -70)));
        // Range 10 maps to -120: -120 is in and -121 is out.
        settings.putInt("bleRange", 10);
        assertEquals(asList(in, out), marks(range(-120, -121)));
    }

    private static List<Integer> asList(Integer... values) {
        List<Integer> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }

    private static String rssiOf(List<MinewBeacon> beacons) {
        List<Integer> rssi = new ArrayList<>();
        for (MinewBeacon beacon : beacons) {
            rssi.add(beacon.getRssi());
        }
        return rssi.toString();
    }
}
