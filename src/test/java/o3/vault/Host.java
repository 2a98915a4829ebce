package o3.vault;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.ServiceLogDBHelper;
import o3.vault.database.model.ServiceLog;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.services.SshakeServices;
import o3.vault.util.SettingUtil;
import sboxstandin.SboxStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device and the controller give the app in tests. */
class Host {
    static final int MQTT_PORT = 1884;
    static final int HTTPS_PORT = 8443;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The controller stand-in on 127.0.0.1, started once for the test run. */
    static void startController() throws Exception {
        try (Socket ignored = new Socket(SboxStandIn.HOST, HTTPS_PORT)) {
            return;
        } catch (IOException notRunning) {
            new SboxStandIn(new File("stubs/controller/data"), MQTT_PORT, HTTPS_PORT).start();
        }
    }

    /** The controller and its broker reachable, a fresh database with the key 1001/SN1, on its Wi-Fi. */
    static void keyOnWifi() throws Exception {
        startController();
        mqtt();
        db();
        key("1001", "SN1", "VaultNet", 0);
        wifi("VaultNet");
    }

    /** Bluetooth on and the settings MainActivity starts with, replies shown as notifications. */
    static void doorSettings() {
        bluetoothOn();
        SettingUtil settings = new SettingUtil(app());
        settings.putInt(app().getString(R.string.share_pref_sensitivity), 5);
        settings.putInt(app().getString(R.string.share_pref_bleRange), 7);
        settings.putInt(app().getString(R.string.share_pref_network), 2);
        settings.putBoolean(app().getString(R.string.share_pref_screen_on), true);
        settings.putBoolean(app().getString(R.string.share_pref_shake_n_go), true);
        settings.putBoolean(app().getString(R.string.share_pref_notification), true);
    }

    /** Paho's MqttService bound as the device would, and the broker setting pointed at 127.0.0.1. */
    static void mqtt() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone" + System.nanoTime());
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MqttService.class), service.onBind(new Intent()));
        new SettingUtil(app()).putString(app().getString(R.string.share_pref_broker), "tcp://" + SboxStandIn.HOST + ":" + MQTT_PORT);
    }

    static void bluetoothOn() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** A reading of the beacon with this MAC fed to every LE scan that runs. */
    static void beacon(String mac, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), null, rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** One ranging period: the beacon SDK reports the beacons read in the last second. */
    static void ranged() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** WSAction has logged its connection to the broker. */
    static boolean mqttConnected() {
        for (ServiceLog log : new ServiceLogDBHelper().getServiceLog()) {
            if (log.getAction().startsWith("Connect") && log.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /** A fresh database for this test: the manager keeps the first helper it gets in a run. */
    static void db() {
        ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
        DbManager.initializeInstance(new DbHelper(app()));
    }

    /** Stores a key as the first-start QR scan does. */
    static User key(String card, String serial, String ssid, int wifiLock) {
        User user = new User();
        user.setCardNo(card);
        user.setMobileNo("0123");
        user.setIp(SboxStandIn.HOST + ":" + HTTPS_PORT);
        user.setSsid(ssid);
        user.setWifiLock(wifiLock);
        user.setSerialNo(serial);
        user.setName("Alice");
        user.setGpsLng("0");
        user.setGpsLat("0");
        user.setDeviceName("Phone");
        UserdataDBHelper.insert(user);
        return user;
    }

    /** The phone on a Wi-Fi network with this SSID and the address 127.0.0.1. */
    static void wifi(String ssid) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(SboxStandIn.HOST));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The shake service on a phone with an accelerometer, once it has reached the broker. */
    static ServiceController<SshakeServices> shakeService() throws Exception {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<SshakeServices> service = Robolectric.buildService(SshakeServices.class).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mqttConnected();
            }
        });
        return service;
    }

    /** A 4 g shake at this sensor time. */
    static void shake(long millis) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{40f, 0f, 0f})
                .setTimestamp(millis * 1000000L).build());
    }

    /** Waits for the controller's reply notification with this title. */
    static void waitForReply(final int title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Notification reply = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(2);
                return reply != null && app().getString(title).equals(reply.extras.getString(Notification.EXTRA_TITLE));
            }
        });
    }

    /** The dialog shown last, once the main looper has run. */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
