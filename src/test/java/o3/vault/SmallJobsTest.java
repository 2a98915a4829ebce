/*
 * Covers two small features: the exact About screen text, and the broadcasts that start and stop
 * FsService.
 */
package o3.vault;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import o3.vault.services.FsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {

    /** Job 12. */
    @Test
    public void aboutUsShowsTheNameAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label joins the name and the version with a newline, and the match is exact.
        assertEquals("Vault Pro Mobile\nVersion 1.0", ((TextView) about.findViewById(R.id.lblAbout)).getText().toString());
    }

    /** Job 15: the broadcasts start and stop the FTP server. */
    @Test
    public void ftpBroadcastsStartAndStopTheServer() {
        Host.app().sendBroadcast(new Intent("o3.SboxX.ACTION_START_FTPSERVER"));
        shadowOf(Host.app().getMainLooper()).idle();
        // Robolectric only records started services, so the test builds FsService from the
        // recorded intent and runs create and startCommand itself.
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FsService.class.getName(), start.getComponent().getClassName());
        ServiceController<FsService> ftp = Robolectric.buildService(FsService.class, start).create().startCommand(0, 1);
        assertTrue(FsService.isRunning());

        Host.app().sendBroadcast(new Intent("o3.SboxX.ACTION_STOP_FTPSERVER"));
        shadowOf(Host.app().getMainLooper()).idle();
        // The stop is likewise only recorded; destroy runs the service's teardown, after which
        // isRunning reads false.
        assertEquals(FsService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        ftp.destroy();
        assertFalse(FsService.isRunning());
    }
}
