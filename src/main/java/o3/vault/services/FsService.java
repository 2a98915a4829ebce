/*
 * Builds and starts the FTP server in onCreate and stops it in onDestroy, keeping it in a static
 * field that isRunning reads. One anonymous user, with write permission and the chroot folder as
 * home, is added to the user manager. onStartCommand does no work, so starting an already running
 * service does not restart the server.
 */
package o3.vault.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

import o3.vault.App;

/**
 * FTP server on port 2100 that lets the controller upload its report databases into
 * App.getChrootDir(). The controller logs in anonymously.
 */
public class FsService extends Service {
    final static String TAG = FsService.class.getSimpleName();
    public static final int PORT = 2100;
    private static FtpServer server = null;

    public static boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(PORT);
            serverFactory.addListener("default", listenerFactory.createListener());

            ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
            // Without this, the server would refuse the anonymous user saved below.
            connectionConfig.setAnonymousLoginEnabled(true);
            serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());

            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(App.getChrootDir().getPath());
            // WritePermission with no path allows writes anywhere under the home folder, and
            // uploads need it.
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);
            serverFactory.setUserManager(userManager);

            server = serverFactory.createServer();
            server.start();
        } catch (FtpException e) {
            Log.e(TAG, "FTP server not started: " + e.getMessage());
            // A failed start leaves server null, so isRunning reports false, and the service stops
            // itself.
            server = null;
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it is killed, and onCreate
        // then starts the server again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
