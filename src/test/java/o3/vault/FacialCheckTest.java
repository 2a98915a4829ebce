/*
 * Drives the facial check end to end. Faces are taken through FaceRecognizeActivity with a
 * synthetic camera photo, the facial switch is flipped through its change listener, and the door
 * is opened by a shake through SshakeServices or by a tap on MainActivity's list. In each path a
 * stranger's photo must leave the shake log empty, while the registered face adds one row that is
 * published, shown by the entry-access reply notification and the row's server status.
 */
package o3.vault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import o3.vault.Face.FaceServer.FaceServer;
import o3.vault.Fragment.UserSettingPreferenceDialogFragment;
import o3.vault.database.ShakeLogDBHelper;
import o3.vault.services.SshakeServices;
import o3.vault.util.SettingUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a registered face turns the facial switch on; then a shake or a tap opens only for a matching face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacialCheckTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with the controller and broker up, a fresh database holding the key
        // 1001/SN1 named Alice, the phone on its Wi-Fi, and no stored face images, so no face is
        // registered.
        Host.keyOnWifi();
        File[] faces = new File(FaceServer.ROOT_PATH + File.separator + FaceServer.SAVE_IMG_DIR).listFiles();
        for (int i = 0; faces != null && i < faces.length; i++) {
            faces[i].delete();
        }
        // Range 7 (-90 dBm) puts the -50 beacons used below in range, and replies arrive as
        // notifications because the notification setting is on.
        Host.doorSettings();
    }

    /** A face: dark on the left, light on the right; its negative is a stranger. */
    private static Bitmap photo(boolean stranger) {
        // Every pixel is set: left half dark and right half light for the face, and the halves
        // swapped for a stranger, so the two photos are exact opposites.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                boolean dark = (x < 32) != stranger;
                bitmap.setPixel(x, y, dark ? Color.rgb(40, 30, 30) : Color.rgb(230, 200, 180));
            }
        }
        return bitmap;
    }

    /** Runs FaceRecognizeActivity as started and gives it the camera's photo. */
    private static void takePhoto(Intent start, Bitmap photo) {
        FaceRecognizeActivity face = Robolectric.buildActivity(FaceRecognizeActivity.class, start).setup().get();
        // The activity must open the camera first; the photo comes back in the "data" extra, as
        // the camera's thumbnail result does, and idling the looper lets the activity finish
        // handling it.
        Intent camera = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(face.getMainLooper()).idle();
    }

    private static SwitchPreference facialSwitch() {
        // Opens the settings activity straight on the user settings fragment so its facial
        // preference can be read.
        Intent intent = new Intent(Host.app(), UserSettingPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, UserSettingPreferenceDialogFragment.class.getName());
        PreferenceActivity settings = Robolectric.buildActivity(UserSettingPreferenceActivity.class, intent).setup().get();
        shadowOf(settings.getMainLooper()).idle();
        return (SwitchPreference) ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("facial");
    }

    private static void flip(SwitchPreference facial) {
        // Calls the change listener directly with the toggled value, so the listener alone decides
        // whether the switch changes.
        facial.getOnPreferenceChangeListener().onPreferenceChange(facial, !facial.isChecked());
    }

    @Test
    public void onlyARegisteredFaceLetsTheShakeOpen() throws Exception {
        SwitchPreference facial = facialSwitch();
        // With no face stored, turning the switch on is refused with a dialog and the switch stays
        // off.
        flip(facial);
        assertFalse(facial.isChecked());
        AlertDialog refused = Host.dialog();
        assertEquals(Host.app().getString(R.string.dialog_face_not_registered), Host.message(refused));

        // Registering saves the photo under the key's name, Alice, after which the switch turns on
        // and stores true.
        takePhoto(new Intent(Host.app(), FaceRecognizeActivity.class).putExtra("register", true), photo(false));
        assertTrue(new File(FaceServer.ROOT_PATH + "/" + FaceServer.SAVE_IMG_DIR + "/Alice.jpg").exists());
        flip(facial);
        assertTrue(new SettingUtil(Host.app()).getBoolean("facial"));

        ServiceController<SshakeServices> service = Host.shakeService();
        Host.beacon("AC:23:3F:00:00:01", -50);
        Host.ranged();
        // The stranger goes first, so the shake log stays empty until the matching face is shown;
        // each shake must open FaceRecognizeActivity instead of publishing at once.
        for (boolean stranger : new boolean[]{true, false}) {
            shadowOf(Host.app()).clearNextStartedActivities();
            Host.shake(stranger ? 1000 : 5000);
            Intent check = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(FaceRecognizeActivity.class.getName(), check.getComponent().getClassName());
            takePhoto(check, photo(stranger));
            shadowOf(Host.app().getMainLooper()).idle();
            // A refused face writes no shake log row; the matching face adds exactly one.
            assertEquals(stranger ? 0 : 1, new ShakeLogDBHelper().getShakeLog().size());
        }
        Host.waitForReply(R.string.transaction_valid_entry_access);
        // WSAction sets the server status only after a successful publish.
        assertTrue(new ShakeLogDBHelper().getShakeLog().get(0).getServerStatus());
        service.destroy();
    }

    @Test
    public void onlyARegisteredFaceLetsTheTapOpen() throws Exception {
        takePhoto(new Intent(Host.app(), FaceRecognizeActivity.class).putExtra("register", true), photo(false));
        SettingUtil settings = new SettingUtil(Host.app());
        settings.putBoolean(Host.app().getString(R.string.share_pref_facial), true);
        // The tap path is run with the facial check on and shake-and-go off.
        settings.putBoolean(Host.app().getString(R.string.share_pref_shake_n_go), false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's WSAction must have logged its broker connection before a tap can publish.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Host.mqttConnected();
            }
        });
        Host.beacon("AC:23:3F:00:00:01", -50);
        Host.ranged();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.main_recyeler);
        for (boolean stranger : new boolean[]{true, false}) {
            shadowOf(Host.app()).clearNextStartedActivities();
            // Tapping the first row, the -50 beacon, must start the face check.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent check = shadowOf(Host.app()).getNextStartedActivity();
            // the face screen covers the list while it checks
            controller.pause();
            takePhoto(check, photo(stranger));
            shadowOf(Host.app().getMainLooper()).idle();
            assertEquals(stranger ? 0 : 1, new ShakeLogDBHelper().getShakeLog().size());
            // Resuming brings the list back for the next tap.
            controller.resume();
        }
        Host.waitForReply(R.string.transaction_valid_entry_access);
        assertTrue(new ShakeLogDBHelper().getShakeLog().get(0).getServerStatus());
        controller.pause().stop().destroy();
    }
}
