/*
 * Lists saved devices by device name and adds new ones. A menu action asks for a name, then a QR
 * scan supplies the rest of the record, which is stored unless its serial number is already saved.
 * The name dialog's callback creates newUser and starts the scanner, and onActivityResult fills in
 * and inserts that same object, so the name must be entered before the scan result arrives.
 * UserList and the adapter's strings share indexes, so a tapped row's position picks the matching
 * User for the detail screen. onResume reloads both from the database, which also shows any record
 * inserted after a scan.
 */
package o3.vault;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import o3.vault.Fragment.InformationDialogFragment;
import o3.vault.Fragment.SingleEditTextDialogFragment;
import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.util.SettingPreferences;

public class MultipleKeyActivity extends AppCompatActivity implements UserActionDialogFragment.UserActionDialogListener, SingleEditTextDialogFragment.SingleEditTextDialogListener{

    //Database
    static private DbHelper dbHelper;
    private UserdataDBHelper userDataDBHelper = new UserdataDBHelper();
    /**
     * Loaded in onCreate and reloaded in onResume; its order matches the adapter rows, so a list
     * position indexes straight into it.
     */
    private List<User> UserList;

    //List Adapter
    private int counter;
    private ListView mList;
    private ArrayAdapter<String> mStringAdaptor;

    //Object
    private ProgressDialog progressDialog;
    private SettingPreferences effect;
    /**
     * Created with the entered device name when the name dialog returns, then completed from the
     * scan in onActivityResult.
     */
    private User newUser;
    private IntentIntegrator qrScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_key);

        //Setting Title Bar
        getSupportActionBar().setTitle(getString(R.string.title_device_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DbHelper(this);
        // Set up here, ahead of the first user query below.
        DbManager.initializeInstance(dbHelper);
        UserList = userDataDBHelper.getUser();
        effect = new SettingPreferences(this);

        //Initialize QR-Scanner
        qrScan = new IntentIntegrator(this);

        // One name per user, in the same order as UserList.
        List<String> listItems = new ArrayList<String>();
        for (int a = 0; a<UserList.size(); a++){
            listItems.add(UserList.get(a).getDeviceName());
        }

        //Setting Item Data
        mList = (ListView) findViewById(R.id.multi_key_list_view);
        // onResume later clears and refills this adapter in place rather than creating a new one.
        mStringAdaptor = new ArrayAdapter<String>(this, R.layout.drawer_list_item, listItems);
        mList.setAdapter(mStringAdaptor);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent keyDetailIntent = new Intent(MultipleKeyActivity.this, MultipleKeyDetailActivity.class);

                //Pass Data
                keyDetailIntent.putExtra("SelectedKey", UserList.get(position));
                keyDetailIntent.putExtra("Position", position);

                startActivity(keyDetailIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Refresh data upon activity resume
        UserList = userDataDBHelper.getUser();

        List<String> listItems = new ArrayList<String>();
        for (int a = 0; a<UserList.size(); a++){
            listItems.add(UserList.get(a).getDeviceName());
        }

        // Clearing and refilling in place keeps the adapter attached to mList, and
        // notifyDataSetChanged then redraws the rows.
        mStringAdaptor.clear();
        mStringAdaptor.addAll(listItems);
        mStringAdaptor.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                return true;
            // Asks for a device name. The dialog reports tag AdditionalDev to
            // onReturnSingleEditTextDialogStatus, which starts the scan.
            case R.id.action_bar_multiple_key:
                String tagHead = "Device Name";
                String tagSO = "AdditionalDev";
                String tagLO = "OK";

                SingleEditTextDialogFragment.newInstance(tagHead, tagSO, tagLO).show(getFragmentManager(),"");
        }
        // The add case has no return or break, so it also reaches this line and the superclass
        // decides its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that do not come from the scanner, and those go to the
        // superclass below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            // Null contents means no code was read. The dialog's Rescan2 tag leads back to
            // onReturnUserActionDialogStatus, which scans again.
            if (scanningResult.getContents() == null){
                String tagHead = getString(R.string.dialog_result_not_found);
                String tagSO = "Rescan2";
                String tagLO = "Rescan";

                UserActionDialogFragment.newInstance(tagHead, tagSO, tagLO).show(getFragmentManager(), "Error");
            }else {
                String scanContent = scanningResult.getContents();
                // The code expects at least 10 comma-separated fields: the marker, card no, mobile
                // no, IP, SSID, wifi lock, serial no, name, GPS lng and GPS lat. For example,
                // "VaultPro,c,m,ip,s,1,SN1,n,lng,lat" splits into 10 fields. Fewer fields, or a
                // wifi lock that is not an integer, is a wrong format.
                String[] scanArr = scanContent.split(",");
                // scanArr[0] can be tested first because split always returns at least one
                // element.
                if (!scanArr[0].equals("VaultPro") || scanArr.length < 10 || !scanArr[5].matches("-?\\d+")) {
                    InformationDialogFragment.newInstance(getString(R.string.dialog_wrong_qr_format), false).show(getFragmentManager(), "Error");
                } else {
                    // Counts saved users whose serial number equals field 6; any match means the
                    // device is already stored.
                    counter = 0;

                    for (int a = 0;a<UserList.size();a++){
                        if (UserList.get(a).getSerialNo().equals(scanArr[6])){
                            counter++;
                        }
                    }

                    if (counter==0) {
                        // newUser already holds the device name entered before the scan. The scan
                        // fills in the remaining fields.
                        newUser.setCardNo(scanArr[1]);
                        newUser.setMobileNo(scanArr[2]);
                        newUser.setIp(scanArr[3]);
                        newUser.setSsid(scanArr[4]);
                        newUser.setWifiLock(Integer.parseInt(scanArr[5]));
                        newUser.setSerialNo(scanArr[6]);
                        newUser.setName(scanArr[7]);
                        newUser.setGpsLng(scanArr[8]);
                        newUser.setGpsLat(scanArr[9]);

                        // Inserted through the static method. The list shows the new device once
                        // onResume reloads UserList.
                        UserdataDBHelper.insert(newUser);

                    }else {
                        InformationDialogFragment.newInstance(getString(R.string.dialog_same_serial_no), false).show(getFragmentManager(),"Error");
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns the SSID when Wi-Fi is connected and the SSID is non-empty. Returns an empty string
     * after a sound, vibration and toast when Wi-Fi is not connected, and null when connected but
     * no SSID is available.
     */
    public String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !(TextUtils.isEmpty(connectionInfo.getSSID()))) {
                return connectionInfo.getSSID();
            }
        }else {
            effect.wrongSound();
            effect.vibrate();

            Toast.makeText(context, getString(R.string.dialog_connect_wifi_first), Toast.LENGTH_LONG).show();
            return "";
        }
        return null;
    }

    @Override
    public void onReturnUserActionDialogStatus(String TAG) {
        // Only the Rescan2 tag from the not-found dialog restarts the scan, and the newUser from
        // the earlier name entry is reused.
        if (TAG.equals("Rescan2")){
            qrScan.initiateScan();
        }
    }

    @Override
    public void onReturnSingleEditTextDialogStatus(String TAG, String DATA) {
        if (TAG.equals("AdditionalDev")){
            // A fresh User for each added device, so no fields from an earlier scan are carried
            // over; only the name is set until the scan returns.
            newUser = new User();
            newUser.setDeviceName(DATA);

            qrScan.initiateScan();
        }
    }
}
