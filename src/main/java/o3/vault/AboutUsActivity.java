/*
 * Shows the app name and the installed version name with an up arrow, and any menu item closes the
 * screen.
 */
package o3.vault;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setTitle(getString(R.string.title_about_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts empty, so the label reads "Version " with nothing after it when the package
        // lookup fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.lblAbout)).setText(getString(R.string.app_name) + "\nVersion " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow, finishes the activity and reports that it
        // was handled.
        this.finish();
        return true;
    }
}
