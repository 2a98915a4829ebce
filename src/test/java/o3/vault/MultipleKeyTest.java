/*
 * Tests the multiple-key screen against one stored key with serial SN1. setUp builds
 * MultipleKeyActivity through a controller kept in a field, so a test can pause and resume it and
 * then read the list again. The add helper walks the add-key menu, the name dialog and the QR
 * result in that order. The tests then check the list, the default-key value read through
 * SettingUtil, deletion, and the dialogs that refuse bad codes or a serial already stored.
 */
package o3.vault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import o3.vault.database.UserdataDBHelper;
import o3.vault.util.SettingUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultipleKeyTest {
    /**
     * Kept so a test can drive the activity's lifecycle after setUp, not only read the activity.
     */
    private ActivityController<MultipleKeyActivity> controller;

    @Before
    public void setUp() {
        Host.db();
        Host.key("1001", "SN1", "VaultNet", 0);
        controller = Robolectric.buildActivity(MultipleKeyActivity.class).setup();
    }

    /** Adds a key as a user does: the name first, then the QR scan. */
    private void add(String name, String qr) {
        MultipleKeyActivity activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_multiple_key));
        AlertDialog dialog = Host.dialog();
        ((EditText) dialog.findViewById(R.id.txtFaceName)).setText(name);
        Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The scan intent is read only after the name dialog is confirmed, and the QR text is
        // returned to it as a successful result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
    }

    @Test
    public void addMakeDefaultAndDeleteAKey() {
        add("Office", "VaultPro,2002,0123,127.0.0.1:8443,Office,0,SN2,Bob,1,1");
        // The list is read only after a pause and resume. It must then hold the setUp key at
        // position 0 and the new key, shown by its name, at position 1.
        controller.pause().resume();
        ListView list = (ListView) controller.get().findViewById(R.id.multi_key_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Office", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        MultipleKeyDetailActivity key = Robolectric.buildActivity(MultipleKeyDetailActivity.class, detail).setup().get();
        ((CheckBox) key.findViewById(R.id.chkDefault)).setChecked(true);
        // Ticking the checkbox on the second key's detail screen stores its list position, 1, as
        // the default key.
        assertEquals(1, new SettingUtil(key).getInt(key.getString(R.string.share_pref_default_key)));

        key.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_delete_key));
        Host.click(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(key.isFinishing());
        // Deleting the second key must leave only SN1 stored.
        assertEquals("SN1", new UserdataDBHelper().getUser().get(0).getSerialNo());
        assertEquals(1, new UserdataDBHelper().getUser().size());
        // the default key was deleted, so the first key is the default now
        assertEquals(0, new SettingUtil(key).getInt(key.getString(R.string.share_pref_default_key)));
    }

    @Test
    public void aWrongMarkerOrAStoredSerialIsRefused() {
        // Each code breaks one rule in turn: the first field is not VaultPro, the code stops after
        // four fields, the lock field holds 'on' instead of a digit, and the last reuses SN1,
        // which setUp stored. After all four only the setUp key remains.
        add("Other", "Vault,2002,0123,ip,Office,0,SN2,Bob,1,1");
        assertEquals(Host.app().getString(R.string.dialog_wrong_qr_format), Host.message(Host.dialog()));
        add("Short", "VaultPro,2002,0123,ip");
        assertEquals(Host.app().getString(R.string.dialog_wrong_qr_format), Host.message(Host.dialog()));
        add("Lock", "VaultPro,2002,0123,ip,Office,on,SN2,Bob,1,1");
        assertEquals(Host.app().getString(R.string.dialog_wrong_qr_format), Host.message(Host.dialog()));
        add("Again", "VaultPro,2002,0123,ip,Office,0,SN1,Bob,1,1");
        assertEquals(Host.app().getString(R.string.dialog_same_serial_no), Host.message(Host.dialog()));
        assertEquals(1, new UserdataDBHelper().getUser().size());
    }
}
