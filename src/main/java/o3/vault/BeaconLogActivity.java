/*
 * Shows stored beacon scan entries as rows in a table and lets the user clear them after
 * confirming in a dialog. onCreate creates the database helper and passes it to DbManager before
 * logDBHelper reads the log, then refreshList inflates one row per entry with its address, signal
 * strength and formatted time. The delete menu item opens UserActionDialogFragment, whose answer
 * returns through onReturnUserActionDialogStatus.
 */
package o3.vault;

import android.app.DialogFragment;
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
import o3.vault.database.BeaconLogDBHelper;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.model.BeaconLog;

public class BeaconLogActivity extends AppCompatActivity implements UserActionDialogFragment.UserActionDialogListener
{
    private List<BeaconLog> beaconLogs;
    private TableLayout list;
    /**
     * Static, so it is shared by every instance of this activity and replaced on each onCreate.
     */
    private static DbHelper dbHelper;
    private BeaconLogDBHelper logDBHelper = new BeaconLogDBHelper();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_beacon_log );

        getSupportActionBar().setTitle( getString( R.string.title_ble_log ) );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        list = (TableLayout)findViewById( R.id.tlScannedBeaconLog );

        dbHelper = new DbHelper( this );
        // Set up before getBeaconLog runs below, keeping that order on every create.
        DbManager.initializeInstance( dbHelper );
        // Loaded once per create; nothing here reloads it after a delete, since the activity
        // closes instead.
        beaconLogs = logDBHelper.getBeaconLog();

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.beacon_log_menu, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:

                finish();

                return true;

            case R.id.beacon_log_delete:

                DialogFragment deleteLogDialogMessage = UserActionDialogFragment.newInstance(
                    getString( R.string.dialog_confirm_delete_log ), "", "Ok" );
                deleteLogDialogMessage.show( getFragmentManager(), "Confirm" );
                // Falls through to the superclass call, whereas the home case returns true
                // directly.
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    public void refreshList()
    {
        // A null or empty log adds no rows, leaving the table as the layout defines it.
        if( beaconLogs == null|| beaconLogs.size() == 0 )
            return;

        for (int i =0; i<beaconLogs.size(); i++)
        {
            BeaconLog beaconLog = beaconLogs.get( i );
            View listItem = getLayoutInflater().inflate( R.layout.beacon_log_list_item, null );
            TextView itemScannedBeaconMac = (TextView)listItem.findViewById( R.id.lblScannedBeaconMac );
            itemScannedBeaconMac.setText( beaconLog.getMac() );
            TextView itemScannedBeaconRssi = (TextView)listItem.findViewById( R.id.lblScannedBeaconRssi );
            itemScannedBeaconRssi.setText( Integer.toString( beaconLog.getRssi() ) );
            TextView itemScannedBeaconDateTime = (TextView)listItem.findViewById( R.id.lblScannedBeaconDateTime );
            itemScannedBeaconDateTime.setText( convertDateTime( beaconLog.getDateTime() ) );

            // Rows are only appended and the table is never cleared, so a second call would show
            // every entry twice.
            list.addView( listItem );
        }
    }

    public String convertDateTime( long dateTime )
    {
        // A zero time shows as empty text instead of the epoch start.
        if( dateTime == 0 )
            return "";

        Date date = new Date( dateTime );
        // Day-month-year with 24-hour time and milliseconds, in the default locale and time zone;
        // a new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy HH:mm:ss.SSS" );

        return sdf.format( date );
    }

    @Override
    public void onReturnUserActionDialogStatus( String status )
    {
        // Only the exact status "Ok" clears the log and closes the activity; any other value,
        // including null, leaves it open, since equals is called on the literal.
        if( "Ok".equals( status ) )
        {
            logDBHelper.delete();
            finish();
        }
    }
}
