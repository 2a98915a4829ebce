/*
 * Tests the two remote login screens. Opened first, RemoteLoginActivity starts
 * RemoteFirstTimeLoginActivity and finishes itself. That screen takes a user ID and a confirmed
 * password, then starts RemoteLoginActivity again, whose correct login opens
 * RemoteDoorListActivity. The type helper fills the three text fields and presses OK, and refusal
 * reads the message of the dialog a bad entry shows.
 */
package o3.vault;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13's way in: the first time sets a user ID and password, then the login checks them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginTest {

    @Before
    public void setUp() {
        Host.db();
    }

    /**
     * Both screens are filled through the same three fields. The login tests pass an empty
     * confirmation, so one helper serves both.
     */
    private static void type(android.app.Activity activity, String id, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.txtUserID)).setText(id);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        activity.findViewById(R.id.btnOk).performClick();
    }

    private static String refusal() {
        return Host.message(Host.dialog());
    }

    @Test
    public void firstTimeSetsTheLoginThenLoginOpensTheDoorList() {
        RemoteLoginActivity login = Robolectric.buildActivity(RemoteLoginActivity.class).setup().get();
        // The first login screen redirects at once, before any input, and finishes itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RemoteFirstTimeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        RemoteFirstTimeLoginActivity first = Robolectric.buildActivity(RemoteFirstTimeLoginActivity.class, next).setup().get();
        type(first, "admin", "secret", "secret");
        next = shadowOf(first).getNextStartedActivity();
        assertEquals(RemoteLoginActivity.class.getName(), next.getComponent().getClassName());

        login = Robolectric.buildActivity(RemoteLoginActivity.class, next).setup().get();
        type(login, "admin", "secret", "");
        assertEquals(RemoteDoorListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsMismatchesAndWrongPasswordsAreRefused() {
        RemoteFirstTimeLoginActivity first = Robolectric.buildActivity(RemoteFirstTimeLoginActivity.class).setup().get();
        // Refusals come in the order tested: an empty user ID, then an empty password, then a
        // confirmation that differs from the password only in letter case. Each has its own
        // message, and only the fourth, matching entry moves on.
        type(first, "", "secret", "secret");
        assertEquals(first.getString(R.string.dialog_remote_login_user_ID_error), refusal());
        type(first, "admin", "", "");
        assertEquals(first.getString(R.string.dialog_remote_login_password_error), refusal());
        type(first, "admin", "secret", "secreT");
        assertEquals(first.getString(R.string.dialog_remote_login_confirm_password_error), refusal());
        type(first, "admin", "secret", "secret");
        assertEquals(RemoteLoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Built afresh after the login was set just above, this screen stays open and checks what
        // is typed.
        RemoteLoginActivity login = Robolectric.buildActivity(RemoteLoginActivity.class).setup().get();
        type(login, "admin", "wrong", "");
        assertEquals(login.getString(R.string.dialog_remote_login_wrong), refusal());
        // An empty user ID is refused with the same message as on the first-time screen.
        type(login, "", "secret", "");
        assertEquals(login.getString(R.string.dialog_remote_login_user_ID_error), refusal());
        // Neither refusal may start another activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
