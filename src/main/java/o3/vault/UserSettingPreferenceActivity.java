package o3.vault;

import android.preference.PreferenceActivity;

import o3.vault.Fragment.UserSettingPreferenceDialogFragment;

/**
 * Hosts the settings fragment that MainActivity names in EXTRA_SHOW_FRAGMENT.
 */
public class UserSettingPreferenceActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return UserSettingPreferenceDialogFragment.class.getName().equals(fragmentName);
    }
}
