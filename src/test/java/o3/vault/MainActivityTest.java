/*
 * Drives MainActivity under Robolectric from first start to key reset. QR scan results are fed
 * back as activity results, dialogs are answered through Host, and stored keys are read back
 * through UserdataDBHelper. setUp turns Bluetooth on and enables the GPS provider before every
 * test, and tests that need a stored key add one with Host.key first. The shake service's start
 * and stop are read from the application shadow's started and stopped services.
 */
package o3.vault;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.services.SshakeServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.db();
        Host.bluetoothOn();
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts MainActivity and answers its QR scan with this text (null: nothing read). */
    private MainActivity scan(String text) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity must have started the zxing SCAN intent for a result during setup; that
        // same intent is handed back so the result matches its request.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A null text gives RESULT_CANCELED, any other text RESULT_OK; the result extra is
        // attached in both cases and holds null for a cancel.
        shadowOf(activity).receiveResult(scan, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, text));
        return activity;
    }

    @Test
    public void firstStartScansTheKeyAndAsksForTheDeviceName() {
        // The assertions below tie field 2 to the card number, field 6 to the WiFi lock flag and
        // field 7 to the serial number; the device name comes from the dialog that follows the
        // scan.
        scan("VaultPro,1001,0123,127.0.0.1:8443,VaultNet,1,SN1,Alice,101.6,3.1,Door1");
        AlertDialog deviceName = Host.dialog();
        assertEquals("Device Name", Host.message(deviceName));
        ((EditText) deviceName.findViewById(R.id.txtFaceName)).setText("My phone");
        Host.click(deviceName, DialogInterface.BUTTON_POSITIVE);

        List<User> keys = new UserdataDBHelper().getUser();
        assertEquals(1, keys.size());
        assertEquals("1001", keys.get(0).getCardNo());
        assertEquals(1, keys.get(0).getWifiLock());
        assertEquals("SN1", keys.get(0).getSerialNo());
        assertEquals("My phone", keys.get(0).getDeviceName());
    }

    @Test
    public void aWrongOrEmptyScanStoresNoKey() {
        // The first field is not the VaultPro marker used above, so the wrong-format dialog
        // appears. A cancelled scan then offers a Rescan button, and neither case stores a key.
        scan("OtherApp,1001,0123,ip,ssid,1,SN1,Alice,1,1,Door1");
        assertEquals(Host.app().getString(R.string.dialog_wrong_qr_format), Host.message(Host.dialog()));

        scan(null);
        AlertDialog rescan = Host.dialog();
        assertEquals(Host.app().getString(R.string.dialog_result_not_found), Host.message(rescan));
        assertEquals("Rescan", rescan.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, new UserdataDBHelper().getUser().size());
    }

    @Test
    public void theToggleStartsTheShakeServiceAndBluetoothOffUnchecksIt() {
        Host.key("1001", "SN1", "VaultNet", 0);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tglShakeService);

        // Checking the toggle must start SshakeServices, read as the next service started on the
        // application.
        toggle.setChecked(true);
        assertEquals(SshakeServices.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // The STATE_OFF broadcast is sent through the activity, and the main looper is idled so
        // the receiver runs before the toggle state is read.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertEquals(SshakeServices.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        Host.key("1001", "SN1", "VaultNet", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Array index equals drawer position. Position 4 is null and skipped because it opens the
        // reset-key confirmation, which the next test covers, instead of a screen.
        Class<?>[] screens = {UserSettingPreferenceActivity.class, MultipleKeyActivity.class,
                BeaconSearchActivity.class, ShakeLogActivity.class, null, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) {
                continue;
            }
            // Each click must start exactly the expected activity; that intent is then used to
            // build the screen, which must not finish straight away.
            drawer.performItemClick(null, i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void resetKeyDeletesTheKeysStopsTheServiceAndCloses() {
        Host.key("1001", "SN1", "VaultNet", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        AlertDialog confirm = Host.dialog();
        assertEquals(Host.app().getString(R.string.dialog_confirm_reset_key), Host.message(confirm));
        Host.click(confirm, DialogInterface.BUTTON_POSITIVE);
        // A second dialog follows the confirmation and is accepted too. Only after both are the
        // keys gone, the shake service stopped and the activity finishing.
        Host.click(Host.dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, new UserdataDBHelper().getUser().size());
        assertEquals(SshakeServices.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
