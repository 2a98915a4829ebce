/*
 * Shows the service log as a table of action, numeric status and timestamp, one row per entry.
 * onCreate prepares the database access, loads the entries from ServiceLogDBHelper and hands them
 * to refreshList, which inflates the rows. The delete menu item opens a confirmation dialog, and
 * this activity is also that dialog's listener, so the dialog's answer comes back through
 * onReturnUserActionDialogStatus.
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
import o3.vault.database.ServiceLogDBHelper;
import o3.vault.database.model.ServiceLog;

public class ServiceLogActivity extends AppCompatActivity implements UserActionDialogFragment.UserActionDialogListener {

    private TableLayout list;
    /**
     * Used both to read the entries in onCreate and to clear them after a confirmed delete.
     */
    private ServiceLogDBHelper logDBHelper = new ServiceLogDBHelper();
    /**
     * Static, so it is shared across instances of this activity and replaced by a new helper on
     * every onCreate.
     */
    private static DbHelper dbHelper;
    private List<ServiceLog> serviceLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_log);
        getSupportActionBar().setTitle(getString(R.string.title_service_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = (TableLayout) findViewById(R.id.tlServiceLog);
        dbHelper = new DbHelper(this);
        // The shared DbManager is given this activity's DbHelper before the log is queried on the
        // next line.
        DbManager.initializeInstance(dbHelper);
        // Loaded only here, so the table shows the log as it was when the activity was created.
        serviceLogs = logDBHelper.getServiceLog();

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_log_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.service_log_delete:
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
     * Appends one row per entry and never removes existing rows, so each call adds every entry
     * again; a null or empty list leaves the table as it is.
     */
    public void refreshList()
    {
        if(serviceLogs == null || serviceLogs.size() == 0) {
            return;
        }
        for (int i=0;i < serviceLogs.size(); ++i) {
            ServiceLog serviceLog = serviceLogs.get(i);
            View row = getLayoutInflater().inflate(R.layout.service_log_list_item, null);
            ((TextView) row.findViewById(R.id.lblAction)).setText(serviceLog.getAction());
            ((TextView) row.findViewById(R.id.lblStatus)).setText(Integer.toString(serviceLog.getStatus()));
            ((TextView) row.findViewById(R.id.lblServiceDateTime)).setText(convertDateTime(serviceLog.getDateTime()));

            list.addView(row);
        }

    }

    /**
     * Treats the value as milliseconds since the epoch and formats it in the device's default time
     * zone, so 1000 in a UTC zone gives 01-01-1970 00:00:01.000; zero means no time and yields an
     * empty string.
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
        // Comparing from the literal makes a null action a no-op; only the confirm label clears
        // the whole log and closes the screen.
        if("Ok".equals(action)){
            logDBHelper.delete();
            finish();
        }
    }
}
