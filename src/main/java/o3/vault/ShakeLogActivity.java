/*
 * Shows the shake log as a table in which each entry fills one row. A row holds five beacon
 * readings, each with a time, MAC and RSSI, then the chosen beacon and its RSSI, the shake time,
 * the status, the server status and the message id. onCreate prepares the database access, loads
 * the entries through ShakeLogDBHelper and hands them to refreshList. The delete menu item opens a
 * confirmation dialog, and this activity is also that dialog's listener. An "Ok" answer clears the
 * log through the same helper and closes the activity.
 */
package o3.vault;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.ShakeLogDBHelper;
import o3.vault.database.model.ShakeLog;

public class ShakeLogActivity extends AppCompatActivity implements UserActionDialogFragment.UserActionDialogListener {

    private TableLayout list;
    /**
     * Used both to read the entries in onCreate and to clear them after a confirmed delete.
     */
    private ShakeLogDBHelper logDBHelper = new ShakeLogDBHelper();
    private List<ShakeLog> shakeLogs;
    /**
     * Static, so it is shared across instances of this activity and replaced by a new helper on
     * every onCreate.
     */
    private static DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_log);
        getSupportActionBar().setTitle(getString(R.string.title_shake_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = (TableLayout) findViewById(R.id.tlLog);
        dbHelper = new DbHelper(this);
        // The shared DbManager is given this activity's DbHelper before the shake log is queried
        // on the next line.
        DbManager.initializeInstance(dbHelper);
        // Loaded only here, so later changes to the log do not appear until the activity is
        // created again.
        shakeLogs = logDBHelper.getShakeLog();
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shake_log_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.shake_log_delete:
                // The third argument is the label the dialog reports back, and the callback below
                // acts only on "Ok".
                UserActionDialogFragment dialog =  UserActionDialogFragment.newInstance(getString(R.string.dialog_confirm_delete_log),"","Ok");
                dialog.show(getFragmentManager(),"Confirm");
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Appends one row per entry and never clears the table first, so each call adds every entry
     * again; a null or empty list leaves the table as it is.
     */
    public void refreshList()
    {
        if(shakeLogs == null || shakeLogs.size() == 0) {
            return;
        }
        for (int i=0;i < shakeLogs.size(); ++i) {
            ShakeLog shakeLog = shakeLogs.get(i);
            // Inflated without a parent, so the row joins the table only through addView at the
            // end of the loop.
            View row = getLayoutInflater().inflate(R.layout.shake_log_list_item, null);
            ((TextView) row.findViewById(R.id.lblDate1)).setText(convertDateTime(shakeLog.getDateTime1()));
            ((TextView) row.findViewById(R.id.lblMac1)).setText(shakeLog.getBeaconMac1());
            ((TextView) row.findViewById(R.id.lblRssi1)).setText(Integer.toString(shakeLog.getBeaconRSSI1()));
            ((TextView) row.findViewById(R.id.lblDate2)).setText(convertDateTime(shakeLog.getDateTime2()));
            ((TextView) row.findViewById(R.id.lblMac2)).setText(shakeLog.getBeaconMac2());
            ((TextView) row.findViewById(R.id.lblRssi2)).setText(Integer.toString(shakeLog.getBeaconRSSI2()));
            ((TextView) row.findViewById(R.id.lblDate3)).setText(convertDateTime(shakeLog.getDateTime3()));
            ((TextView) row.findViewById(R.id.lblMac3)).setText(shakeLog.getBeaconMac3());
            ((TextView) row.findViewById(R.id.lblRssi3)).setText(Integer.toString(shakeLog.getBeaconRSSI3()));
            ((TextView) row.findViewById(R.id.lblDate4)).setText(convertDateTime(shakeLog.getDateTime4()));
            ((TextView) row.findViewById(R.id.lblMac4)).setText(shakeLog.getBeaconMac4());
            ((TextView) row.findViewById(R.id.lblRssi4)).setText(Integer.toString(shakeLog.getBeaconRSSI4()));
            ((TextView) row.findViewById(R.id.lblDate5)).setText(convertDateTime(shakeLog.getDateTime5()));
            ((TextView) row.findViewById(R.id.lblMac5)).setText(shakeLog.getBeaconMac5());
            ((TextView) row.findViewById(R.id.lblRssi5)).setText(Integer.toString(shakeLog.getBeaconRSSI5()));
            ((TextView) row.findViewById(R.id.lblChoosenBeacon)).setText(shakeLog.getBeaconChoosen());
            ((TextView) row.findViewById(R.id.lblChoosenBeaconRssi)).setText(Integer.toString(shakeLog.getBeaconChoosenRSSI()));
            ((TextView) row.findViewById(R.id.lblShakenDateTime)).setText(convertDateTime(shakeLog.shakenDateTime));
            ((TextView) row.findViewById(R.id.lblStatus)).setText(shakeLog.getStatus());
            ((TextView) row.findViewById(R.id.lblServerStatus)).setText(shakeLog.getServerStatus().toString());
            ((TextView) row.findViewById(R.id.lblMsgID)).setText(shakeLog.getMsgId().toString());
            list.addView(row);
        }

    }

    /**
     * Treats the value as milliseconds since the epoch and formats it in the device's default time
     * zone, so 1500 in a UTC zone gives 01-01-1970 00:00:01.500; zero yields an empty string.
     */
    public String convertDateTime(long datetimeInLong)
    {
        if(datetimeInLong != 0) {
            Date date = new Date(datetimeInLong);
            return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(date);
        }
        return "";
    }

    @Override
    public void onReturnUserActionDialogStatus(String action) {
        // Comparing from the literal makes a null action a no-op; only the confirm label deletes
        // the whole shake log and closes the screen.
        if("Ok".equals(action)){
            logDBHelper.delete();
            finish();
        }
    }
}
