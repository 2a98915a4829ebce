/*
 * Scans for beacons only between onResume and onPause. Each ranging callback writes one BeaconLog
 * row per beacon, sorts the list with UserRssi and passes it to the list adapter. onCreate
 * initializes the shared DbManager with a new DbHelper before the first log access, and seeds the
 * log through insertEmpty when it has no rows.
 */
package o3.vault;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.MinewBeacon;
import com.minew.beaconset.MinewBeaconManager;
import com.minew.beaconset.MinewBeaconManagerListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import o3.vault.MinewBeacon.CustBeaconListAdapter;
import o3.vault.MinewBeacon.RecycleViewDivider;
import o3.vault.MinewBeacon.UserRssi;
import o3.vault.database.BeaconLogDBHelper;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.model.BeaconLog;

/**
 * Lists the nearby beacons, strongest first, while open, and records each reading in the BLE log.
 */
public class BeaconSearchActivity extends AppCompatActivity {
    private static DbHelper dbHelper;
    private MinewBeaconManager mMinewBeaconManager;
    private CustBeaconListAdapter mAdapter;
    private UserRssi comp = new UserRssi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_search);
        getSupportActionBar().setTitle(getString(R.string.title_beacon_search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DbHelper(this);
        DbManager.initializeInstance(dbHelper);
        // insertEmpty is called only when the log has no rows, and a log that already has rows is
        // left as it is.
        if (new BeaconLogDBHelper().getBeaconLog().size() == 0) {
            BeaconLogDBHelper.insertEmpty();
        }

        RecyclerView recycle = (RecyclerView) findViewById(R.id.beacon_search_list);
        recycle.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustBeaconListAdapter();
        recycle.setAdapter(mAdapter);
        recycle.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, before startScan, and only onRangeBeacons
        // acts on the callbacks.
        mMinewBeaconManager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            @Override
            public void onUpdateBluetoothState(BluetoothState bluetoothState) {
            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> beacons) {
                // One timestamp is taken per batch, so all beacons from one ranging pass share the
                // same dateTime.
                long now = Calendar.getInstance().getTimeInMillis();
                for (MinewBeacon beacon : beacons) {
                    BeaconLog log = new BeaconLog();
                    log.setMac(beacon.getMacAddress());
                    log.setRssi(beacon.getRssi());
                    log.setDateTime(now);
                    BeaconLogDBHelper.insert(log);
                }
                // Sorting runs after logging and works in place on the list the manager passed in,
                // so the log keeps the manager's order.
                Collections.sort(beacons, comp);
                mAdapter.setData(beacons);
            }

            @Override
            public void onAppearBeacons(List<MinewBeacon> beacons) {
            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> beacons) {
            }
        });
        mMinewBeaconManager.startScan();
    }

    @Override
    protected void onPause() {
        // Stopping here pairs with startScan in onResume, so no ranging or logging happens while
        // the screen is hidden.
        mMinewBeaconManager.stopScan();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
