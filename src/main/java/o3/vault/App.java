package o3.vault;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The folder the FTP server serves, on external storage. The controller uploads its report
     * databases here.
     */
    public static File getChrootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VaultFtp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
