/*
 * Shows one saved device passed in from the list screen and lets the user mark it as the default
 * key or delete it. The default key is stored in preferences as the device's list position, the
 * same Position extra the list screen sends, so both the checkbox and the delete handler compare
 * against that index. Deleting removes the record by serial number, shifts the stored default to
 * match the shorter list, and closes the screen.
 */
package o3.vault;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.util.SettingUtil;

public class MultipleKeyDetailActivity extends AppCompatActivity implements UserActionDialogFragment.UserActionDialogListener {

    private User user;
    private CheckBox chkDefaultKey;
    private SettingUtil settingUtil;
    private EditText devName;
    private EditText Ssid;
    private UserdataDBHelper userdataDBHelper = new UserdataDBHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_key_detail);

        //Setting Title Bar
        getSupportActionBar().setTitle(getString(R.string.title_device_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Init and Get intent extra
        settingUtil = new SettingUtil(this);
        // Defaults to 0 when the extra is absent, which refers to the first key.
        final int position = getIntent().getIntExtra("Position", 0);
        devName = (EditText) findViewById(R.id.txtDevName);
        Ssid = (EditText) findViewById(R.id.txtSsid);
        chkDefaultKey = (CheckBox) findViewById(R.id.chkDefault);
        // Unchecking does nothing, so the stored default stays until another key is checked.
        chkDefaultKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    settingUtil.putInt(getString(R.string.share_pref_default_key), position);
                }
            }
        });
        // Placeholder so that user is non-null when the extra is missing.
        user = new User();

        if (getIntent().getSerializableExtra("SelectedKey") != null){
            user = (User) getIntent().getSerializableExtra("SelectedKey");
            devName.setText(user.getDeviceName());
            // The field named Ssid is given the serial number here.
            Ssid.setText(user.getSerialNo());
        }else {
            Toast.makeText(this, getString(R.string.dialog_error_retrieve_data), Toast.LENGTH_SHORT).show();
        }

        // The listener is already attached, so checking the box here writes the same position back
        // to preferences.
        if (settingUtil.getInt(getString(R.string.share_pref_default_key))==position){
            chkDefaultKey.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_bar_delete_key:
                String tagHead = getString(R.string.dialog_confirm_delete_key);
                String tagSO = "DeleteKey";
                String tagLO = "Delete";

                // The confirm dialog reports tag DeleteKey to onReturnUserActionDialogStatus.
                UserActionDialogFragment.newInstance(tagHead, tagSO, tagLO).show(getFragmentManager(), "");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReturnUserActionDialogStatus(String TAG) {
        if (TAG.equals("DeleteKey")){
            // Deletes by serial number, which the list screen keeps unique when adding.
            userdataDBHelper.deleteUser(user.getSerialNo());
            // The keys after this one move up a row, so the stored default position follows its
            // key; when the default itself is deleted, the first key becomes the default.
            int position = getIntent().getIntExtra("Position", 0);
            int defaultKey = settingUtil.getInt(getString(R.string.share_pref_default_key));
            // Example with default 2: deleting position 1 stores 1, deleting 2 stores 0, and
            // deleting 3 leaves 2 unchanged.
            if (position <= defaultKey)
                settingUtil.putInt(getString(R.string.share_pref_default_key), position < defaultKey ? defaultKey - 1 : 0);
            // Returning to the list runs its onResume reload, so the deleted key drops out of the
            // rows.
            finish();
        }
    }
}
