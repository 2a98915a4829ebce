/*
 * Runs the shake service from ranging to door reply and shutdown. setUp stores a key and door
 * settings, two ranging rounds of one beacon set the notification, a shake logs the chosen beacon,
 * and a Bluetooth-off broadcast must make the service stop itself.
 */
package o3.vault;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.model.ShakeLog;
import o3.vault.services.SshakeServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the shake service ranges beacons and a shake sends the open request for the strongest. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndGoTest {

    @Before
    public void setUp() throws Exception {
        Host.keyOnWifi();
        Host.doorSettings();
    }

    @Test
    public void aShakeOpensTheStrongestBeaconsDoor() throws Exception {
        ServiceController<SshakeServices> service = Host.shakeService();
        final NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.beacon("AC:23:3F:00:00:02", -60);
        // Both rounds read the same MAC, so the shake later reports their average: (-60 + -62) / 2
        // = -61.
        Host.ranged();
        Host.beacon("AC:23:3F:00:00:02", -62);
        Host.ranged();
        // Notification 1 puts the MAC of the beacon in view after the "Vault - " prefix.
        assertEquals("Vault - AC:23:3F:00:00:02",
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        Host.shake(1000);
        // The log is read only after waiting for the transaction_valid_exit_access reply, so the
        // assertions below see the finished shake.
        Host.waitForReply(R.string.transaction_valid_exit_access);
        ShakeLog log = new ShakeLogDBHelper().getShakeLog().get(0);
        assertEquals("AC:23:3F:00:00:02", log.getBeaconChoosen());
        assertEquals(-61, (int) log.getBeaconChoosenRSSI());

        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Idling the main looper delivers the broadcast to the service, which must stop itself;
        // destroy then runs its teardown.
        shadowOf(Host.app().getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
