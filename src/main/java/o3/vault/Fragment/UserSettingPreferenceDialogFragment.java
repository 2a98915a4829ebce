/*
 * Settings screen built from the user_preference_setting_layout XML resource. The shake
 * sensitivity and BLE range entries each open a SingleSeekbarDialogFragment that edits the
 * "sensitivity" or "bleRange" setting. The network option entry opens MultiOptionFragment. The
 * facial switch is toggled by hand in its change listener and turns on only when FaceServer
 * reports at least one registered face.
 */
package o3.vault.Fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import o3.vault.Face.FaceServer.FaceServer;
import o3.vault.R;

public class UserSettingPreferenceDialogFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.user_preference_setting_layout);

        // findPreference returns null when the key is absent, so these keys must match the XML
        // resource or setting the listener throws.
        final Preference pref_shake_detection = findPreference("ShakeSensitivity");
        pref_shake_detection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The second argument becomes the SettingUtil key that the seek bar dialog reads
                // and writes.
                SingleSeekbarDialogFragment shakedialog = SingleSeekbarDialogFragment.newInstance("Shake Sensitivity", "sensitivity");

                //Show Dialog
                shakedialog.show(getFragmentManager(), "");
                // Returning false means the click is not reported as handled, so the preference's
                // default click handling can still run.
                return false;
            }
        });

        final Preference pref_BLE_distance = findPreference("BLERange");
        pref_BLE_distance.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SingleSeekbarDialogFragment rangedialog = SingleSeekbarDialogFragment.newInstance("BLE Range", "bleRange");

                //Show Dialog
                rangedialog.show(getFragmentManager(), "");
                return false;
            }
        });

        final Preference pref_network_option = findPreference("NetworkOption");
        pref_network_option.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                //Show Dialog
                MultiOptionFragment.newInstance("Network Option").show(getFragmentManager(), "");
                return false;
            }
        });

        final SwitchPreference swc = (SwitchPreference)findPreference("facial");
        swc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                // isChecked still holds the old state here, because the change listener runs
                // before a new value is applied.
                if (swc.isChecked()){

                    swc.setChecked(false);

                } else {

                    // With no faces registered, an information dialog with exit false is shown;
                    // its OK only closes it, and the switch stays off.
                    if (FaceServer.getInstance().getFaceNumber(getActivity()) == 0) {
                        // no face registered yet, so facial unlock cannot be enabled
                        InformationDialogFragment.newInstance(getString(R.string.dialog_face_not_registered), false).show(getFragmentManager(), "");
                    } else {
                        swc.setChecked(true);
                    }
                }

                // Returning false rejects the framework's own change, so only the setChecked calls
                // above change the switch.
                return false;
            }
        });




    }


}
