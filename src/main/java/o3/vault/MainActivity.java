/*
 * Main screen: on launch it sets up crash reporting, the database, default preferences, the
 * navigation drawer, a beacon list and a toggle for a background service, then loads stored users
 * and starts a QR scan when there are none. A shake-n-go preference picks one of two modes. When
 * it is true, the toggle starts or stops SshakeServices after Bluetooth and coarse-location
 * checks. When it is false, the activity scans beacons itself while resumed and lists them sorted.
 * A tap on a beacon builds a ShakeLog and a Beacon and passes them to WSAction.checkSetting,
 * either directly or after a face-recognition activity answers by broadcast. The fields action,
 * beacon, shakeLog and isRecognizingFace are shared between the tap handler, the face receiver and
 * onPause.
 */
package o3.vault;

import android.Manifest;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.minew.beaconset.BluetoothState;
import com.minew.beaconset.MinewBeacon;
import com.minew.beaconset.MinewBeaconManager;
import com.minew.beaconset.MinewBeaconManagerListener;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import o3.vault.Fragment.InformationDialogFragment;
import o3.vault.Fragment.SingleEditTextDialogFragment;
import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.Fragment.UserSettingPreferenceDialogFragment;
import o3.vault.MinewBeacon.CustBeaconListAdapter;
import o3.vault.MinewBeacon.RecycleViewDivider;
import o3.vault.MinewBeacon.UserRssi;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.Beacon;
import o3.vault.database.model.ShakeLog;
import o3.vault.database.model.User;
import o3.vault.services.SshakeServices;
import o3.vault.util.SettingPreferences;
import o3.vault.util.SettingUtil;
import o3.vault.util.WSAction;

public class MainActivity extends AppCompatActivity implements
        UserActionDialogFragment.UserActionDialogListener,
        InformationDialogFragment.InfomationDialogFragmentListener,
        SingleEditTextDialogFragment.SingleEditTextDialogListener {

    /**
     * Request code for the Bluetooth enable prompt; onActivityResult matches it to update
     * isBluetoothEnabled.
     */
    private static final int REQUEST_ENABLE_BT = 20;
    /**
     * Request code for the coarse location request made from the toggle;
     * onRequestPermissionsResult matches it before starting the service.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private CustBeaconListAdapter mAdapter;
    private MinewBeaconManager mMinewBeaconManager;
    private Context context;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mStringOfNaviMenu;
    private ListView mDrawerList;
    private ArrayAdapter mStringAdaptor;
    private RecyclerView mRecycle;
    private SettingUtil preferences;
    private IntentIntegrator qrScan;
    private List<User> UserList;
    /**
     * User parsed from a scanned QR code; it is held here until the device-name dialog returns and
     * only then inserted.
     */
    private User user;
    private UserdataDBHelper userDataDBHelper;
    private ProgressDialog progressDialog;
    /**
     * Static, so it is shared by all instances and replaced on every onCreate before DbManager is
     * initialised with it.
     */
    private static DbHelper dbHelper;
    private ToggleButton toggle;
    private SettingPreferences settingPreferences;
    /**
     * Exists only in list mode: it is created in onCreate or onResume and set to null in onPause
     * unless face recognition is pending.
     */
    private WSAction action;
    /**
     * True from launching the face activity until its broadcast arrives; it keeps onPause from
     * dropping action while the face screen covers this one.
     */
    private Boolean isRecognizingFace = false;
    /**
     * Log and beacon of the last tapped list item; the face receiver reuses them once recognition
     * succeeds.
     */
    private ShakeLog shakeLog = null;
    private Beacon beacon;
    private final BroadcastReceiver mBluetoothReceiver = new BluetoothStateReceiver();
    private final BroadcastReceiver mFaceReceiver = new FaceRecognizeBroadCastReceiver();

    /**
     * Set by checkBluetooth, onActivityResult and BluetoothStateReceiver; the toggle listener
     * reads it to decide whether to go on.
     */
    private boolean isBluetoothEnabled = false;
    private LocationManager lm;
    private boolean gps_enabled = false;


    /**
     * Comparator that orders each ranged beacon list before it reaches the adapter.
     */
    UserRssi comp = new UserRssi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        getSupportActionBar().setTitle("Vault Pro Mobile");

        userDataDBHelper = new UserdataDBHelper();

        context = getApplicationContext();
        preferences = new SettingUtil(context);
        settingPreferences = new SettingPreferences(this.getApplicationContext());

        //Database prepration
        dbHelper = new DbHelper(context);
        DbManager.initializeInstance(dbHelper);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //ProgressDialog preparation for searching
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage(getString(R.string.dialog_loading)); // set message
        progressDialog.setIndeterminate(true);
        //get String array of Navigation Menu
        mStringOfNaviMenu = getResources().getStringArray(R.array.navi_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        //Initialize the setting preferences
        if (preferences.getInt(getString(R.string.share_pref_sensitivity)) == 0) {
            preferences.putInt(getString(R.string.share_pref_sensitivity), 5);
            preferences.putInt(getString(R.string.share_pref_bleRange), 7);
            preferences.putBoolean(getString(R.string.share_pref_screen_on), true);
            preferences.putBoolean(getString(R.string.share_pref_shake_n_go), true);
            preferences.putBoolean(getString(R.string.share_pref_sound), true);
            preferences.putBoolean(getString(R.string.share_pref_vibrate), true);
            preferences.putBoolean(getString(R.string.share_pref_notification), true);
            preferences.putInt(getString(R.string.share_pref_network), 2);
        }

        // Screen-on is forced back to true on every launch, whatever the user saved.
        if (preferences.getBoolean(getString(R.string.share_pref_screen_on)) == false) {
            preferences.putBoolean(getString(R.string.share_pref_screen_on), true);
        }

        //Prepare the Manager
        initManager();
        //Prepare the RecycleView for Beacons
        initBeaconView();
        //Drawer List View Prepration
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle("Vault Pro Mobile");
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle("Vault Pro Mobile");
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //Set up the Adaptor
        mStringAdaptor = new ArrayAdapter<>(getApplicationContext(), R.layout.drawer_list_item, mStringOfNaviMenu);
        mDrawerList.setAdapter(mStringAdaptor);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });


        toggle = (ToggleButton) findViewById(R.id.tglShakeService);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service starts right away only when Bluetooth is already on and the
                // permission is granted. If the enable prompt is shown, its result only updates
                // the flag and does not start the service. A missing permission defers the start
                // to onRequestPermissionsResult.
                if (isChecked) {
                    checkBluetooth();
                    if (isBluetoothEnabled) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                        } else {
                            startService();
                        }
                    }
                } else {
                    stopServices();
                }
            }
        });

        // In list mode the WSAction is created up front; onResume creates it again only when
        // onPause has cleared it.
        if (!preferences.getBoolean(context.getString(R.string.share_pref_shake_n_go))) {
            action = new WSAction(context);
        }
        //Get the User Information from the Device
        UserList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBluetooth();
        checkLocation();
        // Registered on every resume and unregistered in onPause, so each registration has a
        // matching removal.
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Shake-n-go mode shows only the service toggle; list mode hides it and shows the live
        // beacon list.
        if (preferences.getBoolean(context.getString(R.string.share_pref_shake_n_go))) {
            toggle.setVisibility(View.VISIBLE);
            mRecycle.setVisibility(View.INVISIBLE);

        } else {
            if (action == null) {
                action = new WSAction(context);
            }
            // Scanning is started on each resume and stopped in onPause; the listener is attached
            // again each time.
            mMinewBeaconManager.startScan();
            initListener();
            //stop service if it is running
            stopServices();
            toggle.setVisibility(View.GONE);
            toggle.setChecked(false);
            mRecycle.setVisibility(View.VISIBLE);
        }
        // The toggle is set to the real service state. A change here fires the check listener, so
        // checking it can run the Bluetooth check and start the service again.
        if(isMyServiceRunning()){
            toggle.setChecked(true);
        }else{
            toggle.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        if(isMyServiceRunning()){
            toggle.setChecked(true);
        } else{
            toggle.setChecked(false);
        }

        unregisterReceiver(mBluetoothReceiver);
        // In list mode scanning stops. The MQTT link and action are dropped only when no face
        // recognition is pending, because that flow still needs action when its broadcast arrives.
        if (!preferences.getBoolean(context.getString(R.string.share_pref_shake_n_go))) {
            mMinewBeaconManager.stopScan();
            if (!isRecognizingFace) {
                action.disconnectMQTT();
                action = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(isMyServiceRunning()){
            toggle.setChecked(true);
        } else{
            toggle.setChecked(false);
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void startService() {

        // In list mode the activity's own MQTT connection is closed before the service starts.
        if (!preferences.getBoolean(context.getString(R.string.share_pref_shake_n_go))) {
            action.disconnectMQTT();
        }

        Intent startIntent = new Intent(MainActivity.this, SshakeServices.class);
        // From Android O the service must be started with startForegroundService; older versions
        // use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(MainActivity.this, startIntent);
        } else {
            startService(startIntent);
        }
    }

    private void stopServices(){
        Intent stopIntent = new Intent(MainActivity.this, SshakeServices.class);
        stopService(stopIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],@NonNull int[] grantResults) {
        // The permission is checked again instead of reading grantResults; a denial shows a
        // dialog, and its false flag means that dialog's OK does not reset data.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0) {

            // Permission Granted
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                startService();
            } else {
                DialogFragment newFragment = InformationDialogFragment.newInstance(getString(R.string.dialog_permission_not_granted),false);
                newFragment.show(getFragmentManager(), "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //function when the QR Code im scanned
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_ENABLE_BT){
            if(resultCode == RESULT_OK){
                isBluetoothEnabled = true;
            }else{
                isBluetoothEnabled = false;
            }
        }


        if (result != null) {
            // Null contents means the scan gave no result, so a dialog tagged "Rescan" offers to
            // scan again through onReturnUserActionDialogStatus.
            if (result.getContents() == null) {
                UserActionDialogFragment newFragment = UserActionDialogFragment.newInstance(getString(R.string.dialog_result_not_found), "Rescan", "Rescan");
                newFragment.show(getFragmentManager(), "Error");
            } else {

                String[] items;

                items = result.getContents().split(",");

                // The payload must be comma-separated, begin with the literal marker, have at
                // least 11 fields and an integer (optionally negative) in field 5. For example
                // "VaultPro,a,b,c,d,-1,f,g,h,i,j" gives wifiLock -1 and device name "j".
                if (!items[0].equals("VaultPro") || items.length < 11 || !items[5].matches("-?\\d+")) {
                    InformationDialogFragment newFragment = InformationDialogFragment.newInstance(getString(R.string.dialog_wrong_qr_format),false);
                    newFragment.show(getFragmentManager(), "Error");
                } else {
                    user = new User();
                    user.setCardNo(items[1]);
                    user.setMobileNo(items[2]);
                    user.setIp(items[3]);
                    user.setSsid(items[4]);
                    user.setWifiLock(Integer.parseInt(items[5]));
                    user.setSerialNo(items[6]);
                    user.setName(items[7]);
                    user.setGpsLng(items[8]);
                    user.setGpsLat(items[9]);
                    user.setDeviceName(items[10]);
                    // Saving is deferred: the "FirstTime" tag routes the typed name to
                    // onReturnSingleEditTextDialogStatus, which replaces the device name from the
                    // QR code and inserts the user.
                    SingleEditTextDialogFragment newFragment = SingleEditTextDialogFragment.newInstance("Device Name", "FirstTime", "OK");
                    newFragment.show(getFragmentManager(), "");
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An empty user table starts a QR scan whose result comes back through onActivityResult; it is
     * called at creation and again on "Rescan".
     */
    public void UserList() {
        UserList = userDataDBHelper.getUser();
        if (UserList.size() == 0) {
            qrScan = new IntentIntegrator(this);
            qrScan.initiateScan();
        }
    }


    @Override
    public void onReturnUserActionDialogStatus(String tag) {


        if (tag.equals("Rescan")) {
            UserList();
        } else if (tag.equals("Reset")) {
            DialogFragment newFragment2 = InformationDialogFragment.newInstance(getString(R.string.dialog_reset_key_successful), true);
            newFragment2.setCancelable(false);
            newFragment2.show(getFragmentManager(), "");
        }
    }


    @Override
    public void onReturnInformationDialogStatus(String tag) {
        // On OK every stored user is deleted and the service is stopped before the activity
        // closes, so no service keeps running after the reset.
        if (tag.equals("OK")) {
            userDataDBHelper.delete();

            stopServices();

            finish();
        }
    }

    @Override
    public void onReturnSingleEditTextDialogStatus(String tag, String value) {
        // Only the first-time tag saves, using the user field filled in by the last valid QR scan.
        if (tag.equals("FirstTime")) {
            user.setDeviceName(value);
            UserdataDBHelper.insert(user);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. The match is on the service class name as a
        // literal string, so renaming the service class would break it.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("o3.vault.services.SshakeServices".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    private void selectItem(int position) {

        // The positions follow the order of the navi_menu string array; every handled item closes
        // the drawer after acting.
        switch (position) {
            case 0:
                Intent intent = new Intent(this, UserSettingPreferenceActivity.class);
                // The preference activity is started with an explicit class name plus
                // EXTRA_SHOW_FRAGMENT, so it opens directly on the user settings fragment.
                intent.setClassName(this, "o3.vault.UserSettingPreferenceActivity");
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        UserSettingPreferenceDialogFragment.class.getName());
                startActivity(intent);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case 1:
                Intent intMultipleKey = new Intent(this, MultipleKeyActivity.class);
                startActivity(intMultipleKey);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case 2:
                // The service is stopped before the search screen opens.
                if (isMyServiceRunning()) {
                    Intent stopIntent = new Intent(MainActivity.this, SshakeServices.class);
                    MainActivity.this.stopService(stopIntent);
                }
                Intent intentSearching = new Intent(this, BeaconSearchActivity.class);
                startActivity(intentSearching);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case 3:
                Intent intentShakeLog = new Intent(this, ShakeLogActivity.class);
                startActivity(intentShakeLog);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case 4:
                UserActionDialogFragment newFragment = UserActionDialogFragment.newInstance(getString(R.string.dialog_confirm_reset_key), "Reset", "Reset");
                newFragment.show(getFragmentManager(), "");
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case 5:
                Intent intentAbout = new Intent(this, AboutUsActivity.class);
                startActivity(intentAbout);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            default:
                break;
        }


    }

    private void showBLEDialog() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back in onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    private void initBeaconView() {
        mRecycle = (RecyclerView) findViewById(R.id.main_recyeler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecycle.setLayoutManager(manager);
        mAdapter = new CustBeaconListAdapter();
        mRecycle.setAdapter(mAdapter);
        // Adds a divider between list rows.
        RecycleViewDivider itemDecoration = new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL);
        mRecycle.addItemDecoration(itemDecoration);
    }

    private void initManager() {
        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
    }

    //Check the Bluetooth Status
    private void checkBluetooth() {
        BluetoothState bluetoothState = mMinewBeaconManager.checkBluetoothState();
        // Unsupported Bluetooth closes the activity and power-off opens the enable prompt. Only
        // power-on changes the flag here, so this method never sets it false.
        switch (bluetoothState) {
            case BluetoothStateNotSupported:
                Toast.makeText(this, "Not Support BLE", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BluetoothStatePowerOff:
                showBLEDialog();
                break;
            case BluetoothStatePowerOn:
                    isBluetoothEnabled = true;
                break;
        }
    }

    //Open the location settings when the GPS provider is disabled
    private void checkLocation(){
        // If the query throws, gps_enabled keeps its previous value.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        // While GPS is off, the location settings screen opens on every resume.
        if (!gps_enabled) {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(locationIntent);
        }

    }

    private void initListener() {
        mMinewBeaconManager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
            @Override
            public void onUpdateBluetoothState(BluetoothState bluetoothState) {
                switch (bluetoothState) {
                    case BluetoothStatePowerOff:
                        Toast.makeText(getApplicationContext(), "bluetooth off", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothStatePowerOn:
                        Toast.makeText(getApplicationContext(), "bluetooth on", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onRangeBeacons(final List<MinewBeacon> beacons) {
                // The list is sorted in place with UserRssi before the adapter gets it, so the
                // adapter's row order follows that comparator.
                Collections.sort(beacons, comp);
                mAdapter.setData(beacons);
            }
            @Override
            public void onAppearBeacons(List<MinewBeacon> list) {

            }
            @Override
            public void onDisappearBeacons(List<MinewBeacon> list) {

            }
        });

        mAdapter.setOnItemClickLitener(new CustBeaconListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // The log records the tapped beacon's MAC address, its RSSI at tap time and the
                // time of the tap.
                shakeLog = new ShakeLog();
                shakeLog.setBeaconChoosen(mAdapter.getData(position).getMacAddress());
                shakeLog.setBeaconChoosenRSSI(mAdapter.getData(position).getRssi());

                Long eventTime = Calendar.getInstance().getTimeInMillis();

                shakeLog.setShakenDateTime(eventTime);

                MinewBeacon myBeacon = mAdapter.getData(position);
                // The timestamp comes from a second Calendar call, so it can differ slightly from
                // the log's time.
                beacon = new Beacon(myBeacon.getMacAddress(), myBeacon.getRssi(),  Calendar.getInstance().getTimeInMillis());

                //Use it to investigate settings
                boolean isCompleted = action.checkSetting(beacon, shakeLog);

                // With facial recognition on, checkSetting's result is ignored here. A receiver is
                // registered that only accepts broadcasts from holders of the named permission,
                // the pending flag is set, and the network check moves to
                // FaceRecognizeBroadCastReceiver.
                if (preferences.getBoolean(getString(R.string.share_pref_facial))) {
                    settingPreferences.sendSound();
                    settingPreferences.vibrate();
                    registerReceiver(mFaceReceiver, new IntentFilter("vault_face_response"), "o3.vault.permission.FACE_RESPONSE", null);
                    isRecognizingFace = true;
                    Intent activity_face = new Intent(MainActivity.this, FaceRecognizeActivity.class);
                    // NEW_TASK is added to the face activity's intent.
                    activity_face.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activity_face);
                } else if (isCompleted) {
                    // Without face recognition, the network check runs only when checkSetting
                    // reports completion.
                    action.checkNetwork();
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the move to STATE_OFF is handled. Shake mode unchecks the toggle, which fires
            // its listener and stops the service; list mode prompts to turn Bluetooth back on.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                isBluetoothEnabled = false;
                if (preferences.getBoolean(context.getString(R.string.share_pref_shake_n_go))) {
                    toggle.setChecked(false);
                } else {
                    //ensure BLE is turn on
                    checkBluetooth();
                }
            }
        }
    }


    private class FaceRecognizeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered once per tap, so it clears the pending flag and
            // unregisters itself on the first matching broadcast.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("vault_face_response")) {
                isRecognizingFace = false;
                //should unregister
                unregisterReceiver(mFaceReceiver);
                // A false or missing scan_face_result ends the flow, and no network check runs for
                // that tap.
                if (!intent.getBooleanExtra("scan_face_result", false))
                    return;

                //Use it to investigate settings
                boolean isCompleted = action.checkSetting(beacon, shakeLog);


                if (isCompleted) {
                    action.checkNetwork();
                }
            }
        }
    }

}
