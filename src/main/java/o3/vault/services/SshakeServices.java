/*
 * Runs as a foreground service that ties phone shakes to nearby Bluetooth beacons. A repeating
 * handler task switches beacon scanning on and off. Each ranging callback pushes the first beacon
 * of the sorted result into a five-slot queue of recent readings and puts that beacon's name in
 * the ongoing notification. When the accelerometer listener reports a shake,
 * BeaconAlgorithmCalculation averages the queued readings per MAC, picks the best average and
 * fills a ShakeLog. It then starts face recognition, posts a verification notification, or goes
 * straight to the network action. A face-result broadcast clears the recognizing flag and, on a
 * match, reruns the calculation with fromFace set so the face step is skipped.
 */
package o3.vault.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.BluetoothState;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import o3.vault.FaceRecognizeActivity;
import o3.vault.MainActivity;
import o3.vault.MinewBeacon.UserRssiScan;
import o3.vault.R;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.model.Beacon;
import o3.vault.database.model.ShakeLog;
import o3.vault.util.SettingPreferences;
import o3.vault.util.SettingUtil;
import o3.vault.util.ShakeDetector;
import o3.vault.util.WSAction;

public class SshakeServices extends Service {
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;
    private Context context;
    private SettingUtil preferences;
    private SettingPreferences settingPreferences;
    /**
     * Shared by the foreground notification built in onCreate and the ones rebuilt in
     * onRangeBeacons, so tapping any of them opens MainActivity.
     */
    PendingIntent pendingIntent;
    NotificationManager mNotificationManager;
    /**
     * Static, so the DbHelper made by each onCreate replaces the one held for the whole process.
     */
    private static DbHelper dbHelper = null;
    private WSAction action;

    //BLE Declare
    private MinewBeaconManager mMinewBeaconManager;

    UserRssiScan comp = new UserRssiScan();

    /**
     * Name of the first beacon in the latest non-empty ranging result, shown in the foreground
     * notification title.
     */
    private String detectedBeacon = "";

    /**
     * Set just before FaceRecognizeActivity is launched and cleared when the face response
     * broadcast arrives; while it is set, shakes are ignored so a second recognition is not
     * started.
     */
    private Boolean isRecognizingFace = false;
    private Handler scanHandler = new Handler();

    /**
     * Tracks which half of the scan cycle scanRunnable is in; it starts false, so the first run
     * starts a scan.
     */
    private boolean isScanning = false;

    /**
     * Delay before the next scanRunnable run: 5000 after starting a scan, 0 after stopping one.
     */
    private int scan_interval_ms = 5000;
    /**
     * Holds at most five of the latest ranging readings, oldest at the head; onRangeBeacons evicts
     * the head when the queue is full and clears it when no beacon is seen.
     */
    BlockingQueue<Beacon> queue = new ArrayBlockingQueue<>(5);

    private final BroadcastReceiver mBluetoothReceiver = new BluetoothStateReceiver();
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default -1 matches no Bluetooth state, so an intent without the extra is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Stopping the service leads to onDestroy, which stops scanning and
                    // unregisters the receivers and the sensor listener.
                    SshakeServices.this.stopSelf();
                }
            }
        }
    }

    private final BroadcastReceiver mFaceReceiver = new FaceRecognizeBroadCastReceiver();
    private class FaceRecognizeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            final String action = intent.getAction();
            if (action == null) return;

            if (action.equalsIgnoreCase("vault_face_response")) {
                isRecognizingFace = false;

                boolean isFaceMatch = intent.getBooleanExtra("scan_face_result", false);
                // A failed match only clears the flag, so the next shake can start recognition
                // again.
                if(!isFaceMatch)
                    return;

                // Passing true makes the calculation skip the facial branch; if the setting check
                // passes, it goes to checkNetwork.
                BeaconAlgorithmCalculation(true);
            }
        }
    }

    @Override
    public void onCreate() {
        // The application context outlives this service; it is the context given to the preference
        // helpers, DbHelper and WSAction.
        context = this.getApplicationContext();
        preferences = new SettingUtil(context);
        this.settingPreferences = new SettingPreferences(this.context);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        dbHelper = new DbHelper(context);
        DbManager.initializeInstance(dbHelper);
        action = new WSAction(context);

        initManager();
        initBleListener();

        //Start Scan
        scanHandler.post(scanRunnable);

        // Only senders holding this permission can deliver the face result, so a broadcast from
        // elsewhere cannot start the post-recognition step.
        registerReceiver(mFaceReceiver, new IntentFilter("vault_face_response"), "o3.vault.permission.FACE_RESPONSE", null);

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector(this.context);
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onShake(int count) {
                // Ignores shakes while a recognition started by an earlier shake is still pending.
                if(!isRecognizingFace) {
                    BeaconAlgorithmCalculation(false);
                }
            }
        });

        // SENSOR_DELAY_UI sets the rate at which accelerometer samples reach ShakeDetector.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // Both receivers registered here are unregistered in onDestroy; they must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification;
        Toast.makeText(this, getString(R.string.dialog_service_started), Toast.LENGTH_SHORT).show();

        // On Android O and later a notification must name an existing channel, so the channel is
        // created before startForeground; older versions use NotificationCompat without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "VAULT_SHAKE_CHANNEL";
            String CHANNEL_NAME = "VAULT_SHAKE_CHANNEL";
            // IMPORTANCE_LOW posts without sound; SendNotification and onRangeBeacons reuse this
            // channel ID.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            chan.setDescription(CHANNEL_NAME);


            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Vault")
                    .setContentText("Activated")
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .build();

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(chan);
            // Id 1 is the foreground notification; onRangeBeacons reposts id 1 to change its title
            // while the service stays in the foreground.
            startForeground(1, notification);
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Vault")
                    .setContentText("Activated")
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
            startForeground(1, notification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * Works on a snapshot of the queue, so readings that arrive during the calculation do not
     * change it. With an empty queue (no beacon seen since the last clear), a shake does nothing.
     */
    private void BeaconAlgorithmCalculation(Boolean fromFace){
        Beacon[] startingBeacons = queue.toArray(new Beacon[0]);
        if(startingBeacons.length == 0)
            return;

        // Running RSSI sums and reading counts per MAC, combined below into an integer average.
        Map<String, Integer> beaconRssi = new HashMap<>();
        Map<String, Integer> beaconCount = new HashMap<>();

        for(int i = 0; i <= startingBeacons.length - 1; ++i) {
            Beacon temp = startingBeacons[i];
            Integer total = beaconRssi.get(temp.getDeviceMac());
            Integer count = beaconCount.get(temp.getDeviceMac());
            // The first reading of a MAC starts its sum and count; later readings add to them.
            if (count == null) {
                beaconCount.put(temp.getDeviceMac(), 1);
                beaconRssi.put(temp.getDeviceMac(), temp.getRssi());
            } else {
                beaconCount.put(temp.getDeviceMac(), count + 1);
                beaconRssi.put(temp.getDeviceMac(), total + temp.getRssi());
            }
        }

        Map<String, Integer> beaconAverage = new HashMap<>();
        for (Map.Entry<String, Integer> entry : beaconCount.entrySet()) {
            Integer total = beaconRssi.get(entry.getKey());
            Integer count = entry.getValue();

            // Integer division truncates toward zero. For example, readings -60 and -63 give a
            // total of -123 and an average of -61, not -62.
            Integer avg = total / count;
            beaconAverage.put(entry.getKey(), avg);
        }

        ShakeLog shakeLog = new ShakeLog();
        // Copies each reading, in queue order from oldest to newest, into one of the five log
        // slots; the queue's capacity of five keeps the default case from being reached.
        for (int i = 0; i <= startingBeacons.length - 1; ++i){
            Beacon t = startingBeacons[i];

            switch (i){
                case 0:
                    shakeLog.setBeaconMac1(t.getDeviceMac());
                    shakeLog.setBeaconRSSI1(t.getRssi());
                    shakeLog.setDateTime1(t.getTimestamp());
                    break;
                case 1:
                    shakeLog.setBeaconMac2(t.getDeviceMac());
                    shakeLog.setBeaconRSSI2(t.getRssi());
                    shakeLog.setDateTime2(t.getTimestamp());
                    break;
                case 2:
                    shakeLog.setBeaconMac3(t.getDeviceMac());
                    shakeLog.setBeaconRSSI3(t.getRssi());
                    shakeLog.setDateTime3(t.getTimestamp());
                    break;
                case 3:
                    shakeLog.setBeaconMac4(t.getDeviceMac());
                    shakeLog.setBeaconRSSI4(t.getRssi());
                    shakeLog.setDateTime4(t.getTimestamp());
                    break;
                case 4:
                    shakeLog.setBeaconMac5(t.getDeviceMac());
                    shakeLog.setBeaconRSSI5(t.getRssi());
                    shakeLog.setDateTime5(t.getTimestamp());
                    break;
                default:
                    break;
            }
        }

        // Keeps the MAC with the highest average RSSI, the one closest to zero. For example, A
        // averaging -62 and B averaging -70 gives A. The timestamp is 0 because the entry is an
        // average, not a single reading.
        Beacon chosen = null;
        for (Map.Entry<String, Integer> entry : beaconAverage.entrySet()) {
            if(chosen == null || entry.getValue() > chosen.getRssi()){
                chosen = new Beacon(entry.getKey(),entry.getValue(),0L);
            }
        }

        // chosen cannot be null here, because a non-empty queue yields at least one average.
        shakeLog.setBeaconChoosen(chosen.getDeviceMac());
        shakeLog.setBeaconChoosenRSSI(chosen.getRssi());
        shakeLog.setShakenDateTime(Calendar.getInstance().getTimeInMillis());


        // The result of WSAction's setting check for the chosen beacon and this log decides below
        // whether anything happens at all.
        boolean isSettingTurnedOn = action.checkSetting(chosen, shakeLog);

        // Face recognition is required only when the facial preference is on and this call did not
        // come from a face match; a call with fromFace true goes to checkNetwork.
        if(this.preferences.getBoolean(getString(R.string.share_pref_facial)) && !fromFace){
            if(isSettingTurnedOn) {
                // When locked, a notification is posted whose tap opens FaceRecognizeActivity with
                // the beacon and log, and the wrong sound and vibration play; otherwise the
                // activity opens right away.
                if (this.settingPreferences.isLock()) {
                    SendNotification("Double tap to verify face", chosen, shakeLog, convertDateTime(System.currentTimeMillis()/1000, false));
                    this.settingPreferences.wrongSound();
                    this.settingPreferences.vibrate();
                } else {
                    this.settingPreferences.sendSound();
                    this.settingPreferences.vibrate();

                    // Set before startActivity, so any shake before the face response arrives is
                    // ignored.
                    isRecognizingFace = true;
                    Intent intent = new Intent(this, FaceRecognizeActivity.class);
                    // A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } else {
            if(isSettingTurnedOn)
                action.checkNetwork();
        }

    }

    /**
     * Posts notification id 2, separate from foreground id 1, with the beacon and log as extras
     * for FaceRecognizeActivity; msg becomes the title and datetime the text.
     */
    private void SendNotification(String msg, Beacon beacon, ShakeLog shakeLog, String datetime){
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(this, FaceRecognizeActivity.class);
        notificationIntent.putExtra("beacon", beacon);
        notificationIntent.putExtra("shakeLog", shakeLog);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras in the
        // pending intent of an earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        // On O and later the sound follows the channel, so alarmSound is set only on the older
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "VAULT_SHAKE_CHANNEL";
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(msg)
                    .setContentText(datetime)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true) /*Dismiss the notification on click*/
                    .setContentInfo("More Info")
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(msg)
                    .setContentText(datetime)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setSound(alarmSound) /*Set the alarm sound*/
                    .setAutoCancel(true) /*Dismiss the notification on click*/
                    .setContentInfo("More Info")
                    .build();
        }

        mNotificationManager.notify(2, notification);
    }

    /**
     * Takes seconds, not milliseconds, and multiplies back; the caller divides currentTimeMillis
     * by 1000, so the sub-second part is dropped. When isUTCTime is false, the date is formatted
     * in the device's default time zone.
     */
    public String convertDateTime(long unixtimestamp, boolean isUTCTime){
        Date date = new Date(unixtimestamp*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); // the format of your date
        if(isUTCTime)
            sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    private void initManager() {
        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
    }

    /**
     * Only onRangeBeacons acts; the other callbacks are empty.
     */
    private void initBleListener(){
        mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {

            @Override
            public void onAppearBeacons(List<MinewBeacon> minewBeacons) {

            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
                // Sorting with comp decides which beacon counts as detected, since only element 0
                // is queued and named.
                Collections.sort(minewBeacons, comp);
                // With no beacon in range, clearing the queue makes a later shake return early,
                // and the foreground notification title drops the beacon name.
                if(minewBeacons.size() == 0){
                    if(queue.size() > 0)
                        queue.clear();

                    Notification notification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = "VAULT_SHAKE_CHANNEL";
                        notification = new Notification.Builder(SshakeServices.this, CHANNEL_ID)
                                .setContentTitle("Vault")
                                .setContentText("Activated")
                                .setSmallIcon(R.drawable.icon)
                                .setContentIntent(pendingIntent)
                                .setChannelId(CHANNEL_ID)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(false)
                                .build();
                    }else{
                        notification = new Notification.Builder(SshakeServices.this)
                                .setContentTitle("Vault")
                                .setContentText("Activated")
                                .setSmallIcon(R.drawable.icon)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(false)
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .build();
                    }
                    mNotificationManager.notify(1, notification);
                }else {
                    //Put in Cache
                    Beacon b = new Beacon(
                            minewBeacons.get(0).getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_MAC).getStringValue(),
                            minewBeacons.get(0).getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue(),
                            Calendar.getInstance().getTimeInMillis());

                    try {
                        // An offer with zero timeout fails only when all five slots are full.
                        // remove then drops the oldest reading and the loop retries, so the queue
                        // keeps the five newest; for example, [r1..r5] plus r6 becomes [r2..r6].
                        while (!queue.offer(b, 0L, TimeUnit.MICROSECONDS))
                            queue.remove();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(minewBeacons.size() != 0) {
                        detectedBeacon = minewBeacons.get(0).getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
                        Notification notification;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String CHANNEL_ID = "VAULT_SHAKE_CHANNEL";
                            notification = new Notification.Builder(SshakeServices.this, CHANNEL_ID)
                                    .setContentTitle("Vault - " + detectedBeacon)
                                    .setContentText("Activated")
                                    .setSmallIcon(R.drawable.icon)
                                    .setContentIntent(pendingIntent)
                                    .setChannelId(CHANNEL_ID)
                                    .setOnlyAlertOnce(true)
                                    .setAutoCancel(false)
                                    .build();
                        }else{
                            notification = new Notification.Builder(SshakeServices.this)
                                    .setContentTitle("Vault - " + detectedBeacon)
                                    .setContentText("Activated")
                                    .setSmallIcon(R.drawable.icon)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(false)
                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                    .build();
                        }
                        // Uses the same id 1 as the foreground notification, so this replaces its
                        // title with the detected beacon's name; on O and later, setOnlyAlertOnce
                        // keeps the update quiet.
                        mNotificationManager.notify(1, notification);
                    }
                }
            }

            @Override
            public void onUpdateState(BluetoothState state) {
            }
        });
    }


    /**
     * Alternates between two states. A run while idle starts scanning and comes back after 5000
     * ms; a run while scanning stops the scan and comes back at once, so scanning restarts after
     * only a brief gap.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning) {
                // stop ble scanning
                mMinewBeaconManager.stopScan();
                System.out.println("Stop Scan");
                // A 0 ms delay means the stop is followed at once by a new start.
                scan_interval_ms = 0;
            } else {
                mMinewBeaconManager.startScan();
                System.out.println("Start Scan");
                scan_interval_ms = 5000;
            }
            isScanning=!isScanning;

            // Reposts itself each time; only removeCallbacksAndMessages in onDestroy ends the
            // cycle.
            scanHandler.postDelayed(this, scan_interval_ms);
        }
    };

    @Override
    public void onDestroy() {
        // The scan is stopped and pending runs are removed first, so scanRunnable cannot start a
        // new scan after the service is gone.
        mMinewBeaconManager.stopScan();
        scanHandler.removeCallbacksAndMessages(null);
        action.disconnectMQTT();

        mSensorManager.unregisterListener(mShakeDetector);
        unregisterReceiver(mFaceReceiver);
        unregisterReceiver(mBluetoothReceiver);
        Toast.makeText(this, getString(R.string.dialog_service_destroyed), Toast.LENGTH_SHORT).show();
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent; this method does not read the intent.
        return START_STICKY;
    }
}
