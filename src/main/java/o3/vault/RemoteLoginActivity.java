/*
 * Redirects to the first-time screen when no user ID is stored. Otherwise it reuses that screen's
 * layout with the confirm field hidden and checks the typed values on OK. An empty field or a
 * mismatch shows an error dialog and leaves the screen open, while a full match opens the door
 * list and closes this screen.
 */
package o3.vault;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import o3.vault.Fragment.InformationDialogFragment;
import o3.vault.util.SettingUtil;

/**
 * Checks the remote user ID and password against the stored ones before the door list opens. With
 * none stored yet, the first-time screen sets them.
 */
public class RemoteLoginActivity extends AppCompatActivity
{
    private EditText txtUserID = null;
    private EditText txtPassword = null;
    private SettingUtil settingUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingUtil = new SettingUtil(this);
        // An unset key reads as "", so an empty stored ID means first use, and the return stops
        // the rest of onCreate from running.
        if (settingUtil.getString(getString(R.string.share_pref_remote_user_id)).equals("")) {
            startActivity(new Intent(this, RemoteFirstTimeLoginActivity.class));
            finish();
            return;
        }

        // The layout is shared with the first-time screen, which is why the confirm field is
        // hidden below.
        setContentView(R.layout.activity_remote_first_time_login);
        getSupportActionBar().setTitle(getString(R.string.title_remote_access));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUserID = (EditText)findViewById(R.id.txtUserID);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        findViewById(R.id.txtConfirmPassword).setVisibility(View.GONE);

        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty ID, then empty password, then an exact,
                // case-sensitive comparison of both values with the stored ones. Only the first
                // failing check shows its dialog.
                if(txtUserID.getText().toString().equals(""))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_user_ID_error),false).show(getFragmentManager(),"Error");
                else if(txtPassword.getText().toString().equals(""))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_password_error),false).show(getFragmentManager(),"Error");
                else if(!txtUserID.getText().toString().equals(settingUtil.getString(getString(R.string.share_pref_remote_user_id)))
                        || !txtPassword.getText().toString().equals(settingUtil.getString(getString(R.string.share_pref_remote_password))))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_wrong),false).show(getFragmentManager(),"Error");
                else
                {
                    // Finishing takes the login off the back stack, so Back from the door list
                    // does not return here.
                    startActivity(new Intent(RemoteLoginActivity.this, RemoteDoorListActivity.class));
                    finish();
                }
            }
        });

        // Cancel and the up arrow both just close the screen.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
