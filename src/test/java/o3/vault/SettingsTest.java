/*
 * Drives the user settings screen through Robolectric and checks what its entries do. setUp opens
 * UserSettingPreferenceActivity showing UserSettingPreferenceDialogFragment and keeps that
 * fragment. click turns a preference key into a list position and clicks it. The tests then read
 * back what SettingUtil stored, or which screen each entry's intent names.
 */
package o3.vault;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o3.vault.Fragment.UserSettingPreferenceDialogFragment;
import o3.vault.util.SettingUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads the stored settings that the settings dialogs write, so each assertion sees the value
     * left by the seek bar or list change before it.
     */
    private SettingUtil settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        Host.db();
        settings = new SettingUtil(Host.app());
        Intent intent = new Intent(Host.app(), UserSettingPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, UserSettingPreferenceDialogFragment.class.getName());
        PreferenceActivity activity = Robolectric.buildActivity(UserSettingPreferenceActivity.class, intent).setup().get();
        // Runs the queued main-thread work so the fragment named in the intent is attached before
        // getFragments() is read; get(0) assumes it is the only fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private void click(String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Preference preference = fragment.findPreference(key);
        // onItemClick looks the preference up by this position in the root adapter and performs
        // its click, so this opens the same dialog a tap would.
        screen.onItemClick(null, null, indexOf(screen, preference), 0);
    }

    /**
     * Compares by identity to find the exact Preference object; a key not on the top-level screen
     * fails the test with that key as the message.
     */
    private static int indexOf(PreferenceScreen screen, Preference preference) {
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError(preference.getKey());
    }

    @Test
    public void seekBarsStoreOneToTenAndTheNetworkOptionItsIndex() {
        click("ShakeSensitivity");
        SeekBar bar = (SeekBar) Host.dialog().findViewById(R.id.single_dialog_seekbar);
        // The bar runs from 0 to 10 and, within that range, stores the progress as it is, so
        // progress 8 stores 8.
        assertEquals(10, bar.getMax());
        bar.setProgress(8);
        assertEquals(8, settings.getInt("sensitivity"));
        // Progress 0 still stores 1, so the lowest sensitivity kept is 1 even though the bar
        // reaches 0.
        bar.setProgress(0);
        assertEquals(1, settings.getInt("sensitivity"));

        click("BLERange");
        ((SeekBar) Host.dialog().findViewById(R.id.single_dialog_seekbar)).setProgress(4);
        assertEquals(4, settings.getInt("bleRange"));

        click("NetworkOption");
        AlertDialog options = Host.dialog();
        // The network option offers three choices, and clicking position 1 stores the position
        // itself, 1, under the share_pref_network key that WSActionTest sets to choose networks.
        assertEquals(3, options.getListView().getAdapter().getCount());
        options.getListView().performItemClick(null, 1, 1);
        assertEquals(1, settings.getInt(Host.app().getString(R.string.share_pref_network)));
    }

    @Test
    public void theEntriesOpenTheScreensNothingElseStarts() {
        // These are the expected targets, in the order their entries appear; entries without an
        // intent are skipped, and exactly these five may carry one.
        Class<?>[] screens = {RemoteLoginActivity.class, ReportSearchActivity.class, ServiceLogActivity.class,
                BeaconLogActivity.class, FaceRecognizeActivity.class};
        PreferenceScreen screen = fragment.getPreferenceScreen();
        int found = 0;
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Intent intent = ((Preference) screen.getRootAdapter().getItem(i)).getIntent();
            if (intent != null) {
                // found++ both picks the next expected screen and counts the matches; a sixth
                // intent would run past the array and fail.
                assertEquals(screens[found++].getName(), intent.getComponent().getClassName());
            }
        }
        assertEquals(screens.length, found);
        // The last entry must carry an intent with register set to true; since intents match in
        // order, it is the FaceRecognizeActivity entry.
        assertTrue(((Preference) screen.getRootAdapter().getItem(screen.getRootAdapter().getCount() - 1))
                .getIntent().getBooleanExtra("register", false));
    }
}
