/*
 * Broadcast receiver that starts or stops FsService according to the intent's action string. A
 * start action starts the service only when FsService reports it is not running, first showing a
 * centered toast if external storage is not mounted; a stop action asks the system to stop the
 * service whether or not it runs. Any other action is ignored, and any exception during handling
 * is logged rather than rethrown.
 */
package o3.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import o3.vault.App;
import o3.vault.R;
import o3.vault.services.FsService;

/**
 * Receive an FTP intent and assess it. We expect to see:
 * <ul>
 * <li> o3.SboxX.ACTION_START_FTPSERVER
 * <li> o3.SboxX.ACTION_STOP_FTPSERVER
 * </ul>
 */
public class FtpStartStopReceiver extends BroadcastReceiver {
    final static String TAG = FtpStartStopReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Received: " + intent.getAction());
        try {
            // A null action makes equals throw NullPointerException, which the catch below logs.
            if (intent.getAction().equals("o3.SboxX.ACTION_START_FTPSERVER")) {
                Intent serverService = new Intent(context, FsService.class);
                if (!FsService.isRunning()) {
                    warnIfNoExternalStorage();

                    // Start the service
                    context.startService(serverService);
                }
            } else if (intent.getAction().equals("o3.SboxX.ACTION_STOP_FTPSERVER")) {
                Intent serverService = new Intent(context, FsService.class);
                context.stopService(serverService);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start/stop on intent " + e.getMessage());
        }
    }

    /**
     * Shows a toast if external storage is not mounted.
     */
    private void warnIfNoExternalStorage() {
        // Any state other than MEDIA_MOUNTED, such as a read-only or removed card, shows the
        // warning, yet the service still starts afterwards.
        String storageState = Environment.getExternalStorageState();

        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.v(TAG, "Warning due to storage state " + storageState);
            Toast toast = Toast.makeText(App.getAppContext(), R.string.toast_storage_warning, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
