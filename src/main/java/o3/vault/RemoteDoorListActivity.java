/*
 * Lists the stored doors and, when a row is tapped, publishes an open request for that door over
 * MQTT. Each reply is shown as a toast, and as a notification when that setting is on. onCreate
 * loads doors and users from the local database, picks the default user by a saved index, and
 * builds the MQTT client. The client's callback sets isConnectingMQTT once the reply topic is
 * subscribed, and publishMQTT checks that flag before it sends. The refresh menu item asks for
 * confirmation and checks that the phone is on the user's Wi-Fi. It then runs DoorListWS, which
 * fetches doors over SOAP, replaces the stored rows and refreshes the list in place.
 */
package o3.vault;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import o3.vault.Fragment.InformationDialogFragment;
import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.DoorDBHelper;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.Door;
import o3.vault.database.model.User;
import o3.vault.util.MqttHelper;
import o3.vault.util.SSL;
import o3.vault.util.SettingPreferences;
import o3.vault.util.SettingUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteDoorListActivity extends AppCompatActivity
                                    implements UserActionDialogFragment.UserActionDialogListener {
    /**
     * Static, so each onCreate replaces it with a new helper bound to this activity before it is
     * handed to DbManager.
     */
    private static DbHelper                 dbHelper = null;
    private DoorDBHelper                    doorDBHelper = null;
    /**
     * The click handler reads this list by position. After a refresh it holds the same doors, in
     * the same order, as the adapter's own list.
     */
    private ArrayList<Door>                 doorList = new ArrayList<>();
    private DoorAdapter                     mDoorAdapter = null;
    private ListView                        ltDoorList = null;
    private UserdataDBHelper                userDataDBHelper = null;
    /**
     * Its card number and serial number build both MQTT topics and the publish payload. Its SSID
     * gates the refresh, and its IP addresses the SOAP call.
     */
    private User                            mqttUser = null;
    private List<User>                      userList;
    private MqttAndroidClient               mqttClient = null;
    private MqttHelper                      mqttHelper = null;
    private Random                          random = new Random();
    private String                          android_id = null;
    private SettingUtil                     preferences = null;
    /**
     * Set to true only after the subscribe in connectComplete succeeds, and back to false on
     * connectionLost. publishMQTT sends only while it is true.
     */
    private boolean                         isConnectingMQTT = false;
    private SettingPreferences              effect = null;
    private SSL                             ssl = new SSL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_door_list);
        getSupportActionBar().setTitle(getString(R.string.title_remote_access));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DbHelper(this);
        DbManager.initializeInstance(dbHelper);

        doorDBHelper = new DoorDBHelper();
        userDataDBHelper = new UserdataDBHelper();

        doorList = doorDBHelper.getDoor();
        userList = userDataDBHelper.getUser();
        preferences = new SettingUtil(this);
        effect = new SettingPreferences(this);

        // The saved int is used directly as an index into userList, so it must be within the
        // list's range or get throws.
        mqttUser = userList.get(preferences.getInt(getString(R.string.share_pref_default_key)));
        // The device id is used as the MQTT client id and is also sent as the third field of every
        // publish payload.
        android_id = Settings.Secure.getString(RemoteDoorListActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Must come after mqttUser and android_id are set, because the topic and client id are
        // built from them. Subscribing happens later, in connectComplete.
        connectMQTT();
        mDoorAdapter = new DoorAdapter(doorList);
        ltDoorList = (ListView)findViewById(R.id.ltDoorList);
        ltDoorList.setAdapter(mDoorAdapter);
        ltDoorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Door door = doorList.get(position);
                // A blank entry MAC, or one equal to "anyType{}", falls back to the exit MAC. The
                // replace strips that marker, so a missing exit MAC is sent as an empty field.
                if(door.getEntryBeaconMac().equals("") || door.getEntryBeaconMac().equals("anyType{}"))
                    publishMQTT(door.getExitBeaconMac().replace("anyType{}",""));
                else
                    publishMQTT(door.getEntryBeaconMac().replace("anyType{}",""));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes from the reply topic and then disconnects. Any MqttException is only
        // printed.
        disconnectMQTT();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.remote_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.remote_list_refresh:
                // This only shows the confirm dialog; the refresh itself starts in
                // onReturnUserActionDialogStatus. This case has no return, so it continues to the
                // super call.
                UserActionDialogFragment.newInstance(getString(R.string.dialog_confirm_refresh_remote_list),"","Ok")
                        .show(getFragmentManager(),"Confirm");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReturnUserActionDialogStatus(String status) {
        // The door fetch starts only when the dialog reports "Ok". Any other status does nothing.
        if(status == "Ok")
        {
            String ssid = getCurrentSsid(this);
            // Quote characters are removed before comparing with the user's stored SSID.
            // getCurrentSsid returns null or "" when there is no usable Wi-Fi, and both cases fail
            // here and show the wrong-Wi-Fi dialog.
            if(ssid != null && ssid.replace("\"","").equals(this.mqttUser.getSsid())) {
                DoorListWS getDoorList = new DoorListWS();
                getDoorList.execute();
            }
            else
                InformationDialogFragment.newInstance(getString(R.string.dialog_connect_correct_wifi),false).show(getFragmentManager(),"");
        }
    }

    public void connectMQTT()
    {
        // The reply topic is specific to the user: card number, then serial number. disconnectMQTT
        // rebuilds the same string to unsubscribe.
        final String mqttSubscribeTopic = "/sbox/EntryExitDoor/Reply/" + mqttUser.getCardNo() + "/" + mqttUser.getSerialNo();
        mqttHelper = new MqttHelper();
        mqttClient = mqttHelper.getMqttClient(this,MqttHelper.DEFAULT_SERVER_URI,android_id);
        mqttClient.setCallback(new MqttCallbackExtended() {
            // Toast label, reassigned on every arriving message.
            String TrName = "";
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    // Because the subscribe sits in connectComplete, it runs again after every
                    // reconnect as well as on the first connect. The flag is set only if subscribe
                    // does not throw.
                    mqttHelper.subscribe(mqttClient, mqttSubscribeTopic, 0);
                    isConnectingMQTT = true;
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                Log.d("Mqtt","Failed");
                isConnectingMQTT = false;
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String msg = String.valueOf(message);
                // The reply is pipe-separated and field 0 is the status code. For a success code
                // with notifications on, fields 1 to 4 go to SendNotification as card, door,
                // transaction text and a timestamp in seconds. Such a reply therefore needs at
                // least five fields.
                String[] result = msg.split("\\|");
                // C0 selects the valid-entry label and CI the valid-exit label. Every other code
                // takes the failure branch.
                if(result[0].equals("C0") || result[0].equals("CI")) {
                    if(result[0].equals("C0"))
                        TrName = getString(R.string.transaction_valid_entry_access);
                    else
                        TrName = getString(R.string.transaction_valid_exit_access);

                    // With notifications on, the notification's own sound replaces the local
                    // success sound and vibration.
                    if(preferences.getBoolean(getString(R.string.share_pref_notification)))
                        SendNotification(result[1],result[2],result[3],Long.parseLong(result[4]),true);
                    else
                    {
                        effect.sendSound();
                        effect.vibrate();
                    }
                }
                else
                {
                    // Every non-success reply plays the error sound and vibrates before its label
                    // is chosen.
                    effect.wrongSound();
                    effect.vibrate();
                    // Known failure codes map to string resources. Any unknown code is shown as
                    // the raw code text.
                    if(result[0].equals("S1"))
                        TrName = getString(R.string.transaction_invalid_authentication);
                    else if(result[0].equals("S2"))
                        TrName = getString(R.string.transaction_duplicate_card);
                    else if(result[0].equals("S3"))
                        TrName = getString(R.string.transaction_reset_serial_no);
                    else if(result[0].equals("C!"))
                        TrName = getString(R.string.transaction_card_expired);
                    else if(result[0].equals("C2"))
                        TrName = getString(R.string.transaction_unknown_card);
                    else if(result[0].equals("CJ"))
                        TrName = getString(R.string.transaction_wrong_time_zone);
                    else if(result[0].equals("A6"))
                        TrName = getString(R.string.transaction_card_disabled);
                    else if(result[0].equals("C>"))
                        TrName = getString(R.string.transaction_invalid_controller);
                    else
                        TrName = result[0];
                }
                // Runs for success and failure alike, after any notification, sound or vibration.
                Toast.makeText(RemoteDoorListActivity.this, TrName, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.d("Mqtt","Deliver complete");
            }
        });
    }

    public void disconnectMQTT()
    {
        // Must match the topic subscribed in connectMQTT, or the unsubscribe targets a different
        // topic.
        final String mqttSubscribeTopic = "/sbox/EntryExitDoor/Reply/" + mqttUser.getCardNo() + "/" + mqttUser.getSerialNo();
        try {
            mqttHelper.unSubscribe(mqttClient,mqttSubscribeTopic);
            mqttHelper.disconnect(mqttClient);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void publishMQTT(String mac)
    {
        // While the subscription is not active, nothing is published. The user gets the
        // cloud-failure message instead, as a notification or a toast depending on the setting.
        if(isConnectingMQTT) {
            String publishTopic = "/sbox/EntryExitDoor/" + mqttUser.getSerialNo();
            effect.vibrate();
            effect.sendSound();
            // The payload is card|serial|device id|MAC|random. With an empty MAC there are two
            // pipes in a row, for example "card|serial|id||n".
            String message = mqttUser.getCardNo() + "|" +
                    mqttUser.getSerialNo() + "|" +
                    android_id + "|" +
                    mac + "|" +
                    generateRandomNumber();
            try {
                mqttHelper.publishMessage(mqttClient, message, 0, publishTopic);
            } catch (MqttException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else
        {
            if(preferences.getBoolean(getString(R.string.share_pref_notification)))
            {
                // Card and door are empty, so the first inbox line is " - ". The time is now in
                // seconds, and status false formats it in the default time zone.
                SendNotification("","",getString(R.string.dialog_connection_cloud_fail),
                        System.currentTimeMillis() / 1000, false);
                effect.vibrate();
            }
            else {
                effect.wrongSound();
                effect.vibrate();
                Toast.makeText(this, getString(R.string.dialog_connection_cloud_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a value from 0 to 999,999,999 inclusive. It is appended as the last field of each
     * publish payload.
     */
    public int generateRandomNumber()
    {
        Log.i("Test", String.valueOf(random.nextInt(1000000000)));
        return random.nextInt(1000000000);
    }


    /**
     * ArrayAdapter keeps a reference to the same list object that this class holds. So the
     * in-place clear and addAll in updateDoorList change the adapter's data before
     * notifyDataSetChanged.
     */
    private class DoorAdapter extends ArrayAdapter<Door> {
        private ArrayList<Door> doorList = null;
        public DoorAdapter(ArrayList<Door> doorList) {
            super(RemoteDoorListActivity.this, R.layout.remote_door_list_item, doorList);
            this.doorList = doorList;
        }

        /**
         * The argument must be a different list object from this.doorList, because clear would
         * empty it before addAll copies from it.
         */
        public void updateDoorList(ArrayList<Door> doorList) {
            this.doorList.clear();
            this.doorList.addAll(doorList);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and tags a holder only for new rows. Recycled rows reuse the holder stored
            // in the tag.
            if(convertView == null )
            {
                convertView = getLayoutInflater().inflate(R.layout.remote_door_list_item , null , false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            String lname = doorList.get(position).getTagName();
            String desc = doorList.get(position).getDesc();
            holder.getUpperText().setText(lname);

            // A description of "anyType{}" or "" is treated as absent and hides the second line.
            if (desc.equals("anyType{}") || desc.equals("")) {
                holder.getLowerText().setVisibility(View.GONE);
            } else {
                holder.getLowerText().setText(desc);
                // A recycled row may have hidden the description before
                holder.getLowerText().setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Looks up each TextView on first access and caches it, so a recycled row does not search
         * its view tree again.
         */
        public class ViewHolder{
            private View     row = null;
            private TextView upperText = null;
            private TextView lowerText = null;

            public TextView getUpperText() {
                if(upperText == null)
                    upperText = (TextView)row.findViewById(R.id.lblDoorName);
                return upperText;
            }

            public TextView getLowerText() {
                if(lowerText == null)
                    lowerText =(TextView)row.findViewById(R.id.lblDoorDesc);
                return lowerText;
            }

            public ViewHolder(View row)
            {
                this.row = row;
            }
        }
    }

    /**
     * Builds an inbox-style notification whose three lines are "card - door", the transaction text
     * and the formatted time.
     */
    private void SendNotification(String cardNo, String Door, String Tr, long timestamp,boolean status)
    {
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        String[] events = new String[3];

        inboxStyle.setBigContentTitle("Last Entry ShakeLog");

        // Moves events into the expanded layout
        events[0] = cardNo + " - " + Door;
        events[1] = Tr;
        // status true formats the time in UTC. false uses the device's default zone.
        events[2] = convertDateTime(timestamp,status);

        for (int i=0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }

        // Moves the expanded layout object into the notification object.
        inboxStyle.setSummaryText("View Transaction...");
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification n  = new Notification.Builder(this)
                .setContentTitle(Tr)
                .setContentText(convertDateTime(timestamp,status))
                .setSmallIcon(R.drawable.icon)
                .setStyle(inboxStyle)
                .setSound(alarmSound)
                .setContentInfo("More Info").build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses a fixed id of 2, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(2, n);
    }

    /**
     * dt is in epoch seconds. For example, dt 0 with status true gives "01-01-1970 00:00:00".
     */
    public String convertDateTime(long dt,boolean status)
    {
        Date date = new Date(dt*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); // the format of your date
        if(status)
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Returns "" when Wi-Fi is not connected, and null when it is connected but the SSID is
     * missing or empty. Otherwise it returns the raw SSID from WifiManager.
     */
    public String getCurrentSsid(Context context) {
        String ssid = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
            else
                ssid = null;
        }
        return ssid;
    }


    // Get Ws
    public class DoorListWS extends AsyncTask<Object, String, ArrayList<Door> > {
        /**
         * Runs on a background thread and fetches the door list with one SOAP call. It returns
         * null on an I/O or parse error, and otherwise returns a new list.
         */
        @Override
        protected ArrayList<Door>  doInBackground(Object... objects) {
            String SOAP_ACTION = "sbox/GetDoorList";
            String NAMESPACE = "uri:sbox";
            // The host is the selected user's stored IP.
            String URL = "https://" + mqttUser.getIp() + "/sbox/ws/SboxWSServer.php?wsdl";
            String FUNCTION_NAME = "GetDoorList";

            ArrayList<Door> doorList = new ArrayList<>();
            Door m;
            SoapObject request = new SoapObject(NAMESPACE, FUNCTION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            ssl.allowAllSSL();
            // The transport timeout is 10000 milliseconds.
            HttpTransportSE httpTransportSE = new HttpTransportSE(URL, 10000);
            try {
                httpTransportSE.debug = true;
                httpTransportSE.call(SOAP_ACTION, envelope);
                Log.d("Test", httpTransportSE.requestDump);
                SoapObject response_body = (SoapObject) envelope.getResponse();
                // Each top-level property is one door object. Null entries are skipped, not added.
                for (int i = 0; i < response_body.getPropertyCount(); i++) {
                    SoapObject doorObject = (SoapObject) response_body.getProperty(i);
                    m = new Door();
                    if (doorObject != null) {
                        // 0: controller id, 1: tag name, 2: description, 54: entry beacon MAC, 55: exit beacon MAC
                        m.setControllerID(Integer.valueOf(doorObject.getProperty(0).toString()));
                        m.setTagName(doorObject.getProperty(1).toString());
                        m.setDesc(doorObject.getProperty(2).toString());
                        m.setEntryBeaconMac(doorObject.getProperty(54).toString());
                        m.setExitBeaconMac(doorObject.getProperty(55).toString());
                        doorList.add(m);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // publishProgress delivers the message to onProgressUpdate on the UI thread.
                // Returning null tells onPostExecute to keep the stored doors.
                publishProgress(getResources().getString(R.string.dialog_fail_retrieve_data));
                return null;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                publishProgress(getResources().getString(R.string.dialog_fail_retrieve_data));
                return null;
            }
            return doorList;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows a toast only when the progress value equals the fetch-failure message.
            if(values[0].equals(getResources().getString(R.string.dialog_fail_retrieve_data)))
                Toast.makeText(RemoteDoorListActivity.this, getResources().getString(R.string.dialog_fail_retrieve_data), Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPostExecute(ArrayList<Door> doors) {
            // nothing was fetched: keep the stored doors
            if (doors == null)
                return;
            // All stored doors are deleted and the fetched ones inserted in order. An empty but
            // non-null result therefore clears the table.
            doorDBHelper.deleteDoor();
            for (int i = 0; i < doors.size(); i++) {
                Door m = doors.get(i);
                doorDBHelper.insert(m);
            }

            // Reloaded from the database so the list shows exactly the stored rows. The adapter
            // then copies them into its own list.
            doorList = doorDBHelper.getDoor();
            mDoorAdapter.updateDoorList(doorList);
        }
    }
}
