/*
 * Publishes a door-open request over MQTT for a beacon the user has shaken or tapped, and turns
 * the controller's reply into a notification or a sound. The constructor picks the default key
 * from the stored users and, only if one exists, sets up the client whose connect callback
 * subscribes to that key's reply topic. Callers must run checkSetting before checkNetwork, because
 * checkSetting stores the beacon and shake log that checkNetwork publishes and saves. The
 * connection flag written by the callbacks decides whether checkNetwork publishes at all, and
 * connects, replies and publishes are recorded in the service log.
 */
package o3.vault.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import o3.vault.R;
import o3.vault.database.ServiceLogDBHelper;
import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.Beacon;
import o3.vault.database.model.ServiceLog;
import o3.vault.database.model.ShakeLog;
import o3.vault.database.model.User;

/**
 * Sends the open request for a shaken or tapped beacon to the controller over MQTT, for the
 * default key, and gives the controller's reply back as a notification or a sound.
 */
public class WSAction {
    /**
     * One string serves as both the id and the visible name of the reply notification channel on
     * Android 8 and later.
     */
    private static final String CHANNEL_ID = "VAULT_SHAKE_CHANNEL";

    private Context context;
    private SettingUtil preferences;
    private SettingPreferences effect;
    private MqttHelper mqttHelper = new MqttHelper();
    private MqttAndroidClient mqttClient = null;
    private User mqttUser = null;
    private String android_id;
    private Random random = new Random();
    /**
     * Set true only in connectComplete after the subscribe succeeds, and cleared on a lost
     * connection or in disconnectMQTT; checkNetwork publishes only while it is true.
     */
    private boolean isConnectingMQTT = false;
    /**
     * Stored by checkSetting for the following checkNetwork call; both stay null until
     * checkSetting has run.
     */
    private Beacon beacon;
    private ShakeLog shakeLog;

    public WSAction(Context context) {
        this.context = context;
        preferences = new SettingUtil(context);
        effect = new SettingPreferences(context);
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        List<User> userList = new UserdataDBHelper().getUser();
        // The stored default key is an index into the user list; when it is past the end there is
        // no key, no client is created, and checkSetting reports status_no_key.
        int defaultKey = preferences.getInt(context.getString(R.string.share_pref_default_key));
        if (defaultKey < userList.size()) {
            mqttUser = userList.get(defaultKey);
            connectMQTT();
        }
    }

    private String getReplyTopic() {
        // One reply topic per key, e.g. card 1001 and serial SN1 give
        // /sbox/EntryExitDoor/Reply/1001/SN1, while requests go to /sbox/EntryExitDoor/SN1 in
        // checkNetwork.
        return "/sbox/EntryExitDoor/Reply/" + mqttUser.getCardNo() + "/" + mqttUser.getSerialNo();
    }

    private void connectMQTT() {
        mqttClient = mqttHelper.getMqttClient(context, MqttHelper.DEFAULT_SERVER_URI, android_id);
        mqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    // Subscribing on every connectComplete, reconnects included, restores the
                    // reply subscription; the flag is set only after the subscribe returns, so a
                    // failed subscribe leaves publishing off and logs the connect with status 0.
                    mqttHelper.subscribe(mqttClient, getReplyTopic(), 0);
                    isConnectingMQTT = true;
                    logService("Connect " + serverURI, 1);
                } catch (MqttException e) {
                    e.printStackTrace();
                    logService("Connect " + serverURI, 0);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                isConnectingMQTT = false;
                logService("Connection lost", 0);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Replies are pipe-separated: a first field of C0 means entry, CI means exit, and
                // anything else is treated as a refusal. For example C0|A|B gives the entry-access
                // title with the text "A - B".
                String[] result = String.valueOf(message).split("\\|");
                boolean valid = result[0].equals("C0") || result[0].equals("CI");
                logService("Reply " + message, valid ? 1 : 0);
                // A refusal plays the wrong sound; a valid reply shows a notification when the
                // notification setting is on and otherwise plays the send sound.
                if (!valid) {
                    effect.wrongSound();
                    effect.vibrate();
                } else if (preferences.getBoolean(context.getString(R.string.share_pref_notification))) {
                    sendNotification(context.getString(result[0].equals("C0")
                            ? R.string.transaction_valid_entry_access : R.string.transaction_valid_exit_access),
                            result[1] + " - " + result[2]);
                } else {
                    effect.sendSound();
                    effect.vibrate();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.d("Mqtt", "Deliver complete");
            }
        });
    }

    public void disconnectMQTT() {
        isConnectingMQTT = false;
        // mqttClient is set only when a key was found, so a non-null client also means mqttUser is
        // set and the reply topic can be built; the flag is cleared first so checkNetwork stops
        // publishing even if the unsubscribe throws.
        if (mqttClient == null) {
            return;
        }
        try {
            mqttHelper.unSubscribe(mqttClient, getReplyTopic());
            mqttHelper.disconnect(mqttClient);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the beacon and the log for checkNetwork. Returns false, and logs the shake with the
     * reason, when there is no key, the beacon is out of the BLE range, or the key is locked to a
     * Wi-Fi the phone is not on.
     */
    public boolean checkSetting(Beacon beacon, ShakeLog shakeLog) {
        this.beacon = beacon;
        this.shakeLog = shakeLog;

        // BLE range 1..10 maps to -30..-120 dBm, as the beacon list marks it
        int range = preferences.getInt(context.getString(R.string.share_pref_bleRange));
        // Example: range 7 gives -90, so a beacon at -95 dBm is out of range and one at -50 is in;
        // 0 or any value outside 1..10 falls back to -60.
        int threshold = range >= 1 && range <= 10 ? -20 - 10 * range : -60;

        // 0 means no failure found; the checks run in order, so a missing key is reported ahead of
        // range and range ahead of the Wi-Fi lock, which applies only when getWifiLock is 1.
        int status = 0;
        if (mqttUser == null)
            status = R.string.status_no_key;
        else if (beacon.getRssi() < threshold)
            status = R.string.status_out_of_range;
        else if (mqttUser.getWifiLock() == 1 && !mqttUser.getSsid().equals(getCurrentSsid()))
            status = R.string.status_wrong_wifi;

        // On success nothing is logged here; checkNetwork writes the shake log.
        if (status == 0)
            return true;
        shakeLog.setStatus(context.getString(status));
        ShakeLogDBHelper.insert(shakeLog);
        return false;
    }

    /**
     * Publishes the open request when the network option allows the current network: 0 Wi-Fi only,
     * 1 mobile data only, 2 either. The shake is logged either way.
     */
    public void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both flags are false when there is no active network, so option 2 then refuses too.
        boolean wifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        boolean mobile = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        int option = preferences.getInt(context.getString(R.string.share_pref_network));
        // Any option other than 0 or 1 behaves as 2.
        boolean allowed = option == 0 ? wifi : option == 1 ? mobile : wifi || mobile;

        if (!allowed) {
            shakeLog.setStatus(context.getString(R.string.status_no_network));
        } else if (!isConnectingMQTT) {
            shakeLog.setStatus(context.getString(R.string.dialog_connection_cloud_fail));
            logService("Publish", 0);
        } else {
            // A random id in 0..999,999,999, sent as the last field and stored on the shake log.
            int msgId = random.nextInt(1000000000);
            // Example: card 1001, serial SN1 and beacon AC:23:3F:00:00:01 give 1001|SN1|<android
            // id>|AC:23:3F:00:00:01|<msgId>, published to /sbox/EntryExitDoor/SN1.
            String message = mqttUser.getCardNo() + "|" + mqttUser.getSerialNo() + "|" + android_id + "|"
                    + beacon.getDeviceMac() + "|" + msgId;
            try {
                mqttHelper.publishMessage(mqttClient, message, 0, "/sbox/EntryExitDoor/" + mqttUser.getSerialNo());
                shakeLog.setMsgId(msgId);
                shakeLog.setServerStatus(true);
                shakeLog.setStatus(context.getString(R.string.status_published));
                ShakeLogDBHelper.insert(shakeLog);
                logService("Publish " + message, 1);
                effect.sendSound();
                effect.vibrate();
                // Returning here keeps the success path out of the shared failure tail, so each
                // call inserts the shake log exactly once.
                return;
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
                shakeLog.setStatus(context.getString(R.string.dialog_connection_cloud_fail));
                logService("Publish " + message, 0);
            }
        }
        // Shared end for no network, no connection and a failed publish: saves the status set
        // above and plays the failure sound.
        ShakeLogDBHelper.insert(shakeLog);
        effect.wrongSound();
        effect.vibrate();
    }

    private String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // Android reports the SSID wrapped in quotes, so they are stripped to compare with the
        // stored plain SSID; no connection info gives an empty string, which does not match a
        // stored non-empty SSID.
        return connectionInfo == null || connectionInfo.getSSID() == null ? "" : connectionInfo.getSSID().replace("\"", "");
    }

    /**
     * Status 1 marks success and 0 failure; each entry carries the current time in milliseconds.
     */
    private void logService(String action, int status) {
        ServiceLog log = new ServiceLog();
        log.setAction(action);
        log.setStatus(status);
        log.setDateTime(Calendar.getInstance().getTimeInMillis());
        ServiceLogDBHelper.insert(log);
    }

    private void sendNotification(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); the channel is created on every call before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 2 makes each reply replace the previous notification rather than add
        // another.
        notificationManager.notify(2, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .build());
    }
}
