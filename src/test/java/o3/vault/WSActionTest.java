/*
 * Tests WSAction's checks before a door request. checkSetting refuses a missing key, a key bound
 * to another Wi-Fi network, and a beacon too weak for bleRange, writing each refusal's status to
 * the shake log. checkNetwork publishes only when the network option allows the current network
 * type. setUp joins VaultNet and sets bleRange to 7, and lastStatus reads the newest log row.
 */
package o3.vault;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.model.Beacon;
import o3.vault.database.model.ShakeLog;
import o3.vault.util.SettingUtil;
import o3.vault.util.WSAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WSActionTest {
    private SettingUtil settings;

    @Before
    public void setUp() throws Exception {
        Host.startController();
        Host.mqtt();
        Host.db();
        Host.wifi("VaultNet");
        settings = new SettingUtil(Host.app());
        settings.putInt("bleRange", 7);
    }

    private static boolean check(WSAction action, int rssi) {
        // Every check uses the same MAC and a fresh ShakeLog, so only the RSSI and the stored
        // settings change the result.
        return action.checkSetting(new Beacon("AC:23:3F:00:00:01", rssi, 0L), new ShakeLog());
    }

    private static String lastStatus() {
        List<ShakeLog> logs = new ShakeLogDBHelper().getShakeLog();
        // Throws when the log is empty, so call it only after a check that writes a row.
        return logs.get(logs.size() - 1).getStatus();
    }

    @Test
    public void checkSettingRefusesNoKeyOutOfRangeAndTheWrongWifi() throws Exception {
        assertFalse(check(new WSAction(Host.app()), -40));
        assertEquals(Host.app().getString(R.string.status_no_key), lastStatus());

        // The key is bound to OtherNet while the phone is on VaultNet, hence wrong_wifi; this
        // WSAction is built after the key is stored.
        Host.key("1001", "SN1", "OtherNet", 1);
        WSAction action = new WSAction(Host.app());
        assertFalse(check(action, -40));
        assertEquals(Host.app().getString(R.string.status_wrong_wifi), lastStatus());
        Host.wifi("OtherNet");
        assertFalse(check(action, -91));
        assertEquals(Host.app().getString(R.string.status_out_of_range), lastStatus());
        // At bleRange 7 the limit falls between -91 and -90: -90 passes and -91 is out of range.
        assertTrue(check(action, -90));
        settings.putInt("bleRange", 1);
        // At bleRange 1 even -31 is refused, so a lower range demands a stronger signal.
        assertFalse(check(action, -31));
        // The five checks leave four log rows in all, so one of them writes none.
        assertEquals(3, new ShakeLogDBHelper().getShakeLog().size() - 1);
        action.disconnectMQTT();
    }

    @Test
    public void checkNetworkPublishesOnlyOnTheNetworksTheOptionAllows() throws Exception {
        Host.key("1001", "SN1", "VaultNet", 0);
        WSAction action = new WSAction(Host.app());
        // Waits for WSAction's MQTT connection before any checkNetwork call.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Host.mqttConnected();
            }
        });
        String published = Host.app().getString(R.string.status_published);
        String refused = Host.app().getString(R.string.status_no_network);
        String network = Host.app().getString(R.string.share_pref_network);
        // On Wi-Fi, option 1 is refused while 0 and 2 publish. On mobile, below, 0 is refused and
        // 1 publishes. So 0 allows Wi-Fi only, 1 allows mobile only, and 2 allows at least Wi-Fi.
        int[] options = {1, 0, 2};
        String[] onWifi = {refused, published, published};
        for (int i = 0; i < options.length; i++) {
            settings.putInt(network, options[i]);
            assertTrue(check(action, -40));
            action.checkNetwork();
            assertEquals(onWifi[i], lastStatus());
        }
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected mobile network the shadow ConnectivityManager's active network for the
        // rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String[] onMobile = {refused, published};
        for (int i = 0; i < onMobile.length; i++) {
            settings.putInt(network, i);
            // checkSetting still runs first in each round, although its result is not asserted
            // here.
            check(action, -40);
            action.checkNetwork();
            assertEquals(onMobile[i], lastStatus());
        }
        action.disconnectMQTT();
    }
}
