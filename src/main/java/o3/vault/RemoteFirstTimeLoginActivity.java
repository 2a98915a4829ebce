/*
 * Collects a user ID and a password entered twice, and saves them to shared settings. It then
 * opens RemoteLoginActivity and closes itself. Checks run in order, so only the first failure
 * shows its error dialog: empty ID, then empty password, then a confirmation that does not match.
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

public class RemoteFirstTimeLoginActivity extends AppCompatActivity
{
    private EditText txtUserID = null;
    private EditText txtPassword = null;
    private EditText txtConfirmPassword = null;
    private Button btnOk = null;
    private Button btnCancel = null;
    private SettingUtil settingUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_first_time_login);
        getSupportActionBar().setTitle(getString(R.string.title_remote_access));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settingUtil = new SettingUtil(this);

        txtUserID = (EditText)findViewById(R.id.txtUserID);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string fails, so input made only of spaces passes.
                if(txtUserID.getText().toString().equals(""))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_user_ID_error),false).show(getFragmentManager(),"Error");
                else if(txtPassword.getText().toString().equals(""))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_password_error),false).show(getFragmentManager(),"Error");
                else if(!txtConfirmPassword.getText().toString().equals(txtPassword.getText().toString()))
                    InformationDialogFragment.newInstance(getString(R.string.dialog_remote_login_confirm_password_error),false).show(getFragmentManager(),"Error");
                else
                {
                    // Both values are saved as typed, under the remote user-id and password keys,
                    // before the login screen starts.
                    settingUtil.putString(getString(R.string.share_pref_remote_user_id),txtUserID.getText().toString());
                    settingUtil.putString(getString(R.string.share_pref_remote_password),txtPassword.getText().toString());
                    Intent intent = new Intent(RemoteFirstTimeLoginActivity.this,RemoteLoginActivity.class);
                    startActivity(intent);
                    // Calling finish removes this screen, so going back from the login screen does
                    // not return here.
                    finish();
                }
            }
        });

        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow closes the screen just as Cancel does.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
