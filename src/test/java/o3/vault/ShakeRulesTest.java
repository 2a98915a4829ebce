/*
 * Checks the rules behind a shake: ShakeDetector's force threshold and counting under the
 * sensitivity setting, and SshakeServices' choice of beacon from recent ranging readings, as
 * written to the shake log. setUp registers a shadow accelerometer so events can be built for it.
 * The shake helper feeds the detector one event directly rather than through the sensor manager.
 */
package o3.vault;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.model.ShakeLog;
import o3.vault.services.SshakeServices;
import o3.vault.util.SettingUtil;
import o3.vault.util.ShakeDetector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeRulesTest {
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        Host.db();
        sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void shake(ShakeDetector detector, float g, long millis) {
        // The force lies on x only, in multiples of gravity; event timestamps are in nanoseconds,
        // so milliseconds are multiplied by 1,000,000.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{g * SensorManager.GRAVITY_EARTH, 0f, 0f}).setTimestamp(millis * 1000000L).build());
    }

    @Test
    public void sensitivitySetsTheForceAndCloseShakesCount() {
        SettingUtil settings = new SettingUtil(Host.app());
        final List<Integer> counts = new ArrayList<>();
        ShakeDetector detector = new ShakeDetector(Host.app());
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            public void onShake(int count) {
                counts.add(count);
            }
        });
        // At sensitivity 1 a 2 g reading never reaches the listener. The detector picks up the
        // later change to 10 without being rebuilt.
        settings.putInt("sensitivity", 1);
        shake(detector, 2f, 10000);
        assertEquals(0, counts.size());
        settings.putInt("sensitivity", 10);
        shake(detector, 2f, 10000);
        shake(detector, 2f, 10100);
        shake(detector, 2f, 10700);
        shake(detector, 1.1f, 11400);
        // Three of the five readings at sensitivity 10 reach the listener. The counts show two
        // shakes close enough to form one run, then one that starts a new run at 1.
        shake(detector, 2f, 15000);
        assertEquals("[1, 2, 1]", counts.toString());
    }

    @Test
    public void theShakeChoosesTheStrongestAverageOfTheLastFiveReadings() {
        Host.bluetoothOn();
        // The service is only created, not started; idling lets its setup on the main looper
        // finish before any beacons are fed.
        Robolectric.buildService(SshakeServices.class).create();
        shadowOf(Host.app().getMainLooper()).idle();
        String a = "AC:23:3F:00:00:0A", b = "AC:23:3F:00:00:0B";
        Host.beacon(a, -10);
        Host.ranged();
        Host.beacon(a, -90);
        Host.ranged();
        Host.beacon(b, -60);
        Host.ranged();
        Host.beacon(b, -62);
        Host.ranged();
        // the service restarts its scan in the fifth second
        Host.ranged();
        Host.beacon(a, -70);
        Host.ranged();
        Host.beacon(b, -64);
        Host.ranged();
        // The five readings kept are a -90, b -60, b -62, a -70, b -64: a's first -10 is pushed
        // out and the empty round adds none. Averaged per beacon, a gives (-90 + -70) / 2 = -80
        // and b gives (-60 + -62 + -64) / 3 = -62, so b wins even though a once read -10.
        Host.shake(1000);

        ShakeLog log = new ShakeLogDBHelper().getShakeLog().get(0);
        assertEquals(b, log.getBeaconChoosen());
        assertEquals(-62, (int) log.getBeaconChoosenRSSI());
        // The log stores the five readings oldest first, so slot 1 holds a at -90 and slot 5 holds
        // b at -64.
        assertEquals(a, log.getBeaconMac1());
        assertEquals(-90, (int) log.getBeaconRSSI1());
        assertEquals(b, log.getBeaconMac5());
        assertEquals(-64, (int) log.getBeaconRSSI5());
        // The chosen beacon is logged with the status_no_key status, so the row is written even
        // when the shake is refused.
        assertEquals(Host.app().getString(R.string.status_no_key), log.getStatus());
    }

    @Test
    public void aBeaconNoLongerReadDropsOutOfTheQueue() {
        Host.bluetoothOn();
        Robolectric.buildService(SshakeServices.class).create();
        shadowOf(Host.app().getMainLooper()).idle();
        Host.beacon("AC:23:3F:00:00:0A", -50);
        Host.ranged();
        // A second round without the beacon drops it, so the shake finds none: no log row is
        // written and notification 1 shows the bare title with no MAC.
        Host.ranged();
        Host.shake(1000);

        assertEquals(0, new ShakeLogDBHelper().getShakeLog().size());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Vault", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
