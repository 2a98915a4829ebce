/*
 * Opens the camera as soon as it is created and does all its work in onActivityResult, where the
 * camera's returned bitmap is either registered or compared. Registration closes at once.
 * Comparison shows the match, if any, as a one-row list, broadcasts whether one was found and
 * closes after 1.5 seconds.
 */
package o3.vault;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import o3.vault.Face.FaceServer.CompareResult;
import o3.vault.Face.FaceServer.FaceServer;
import o3.vault.Face.widget.ShowFaceInfoAdapter;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.User;
import o3.vault.util.SettingUtil;

/**
 * Takes a photo with the camera. With the extra "register" it registers the face for the default
 * key's user; else it compares the face with the registered ones and broadcasts the result under
 * the app's signature permission, so no other app can send or read it.
 */
public class FaceRecognizeActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static DbHelper dbHelper;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognize);
        getSupportActionBar().setTitle(getString(R.string.title_face_recognize));

        // DbManager must be initialized before UserdataDBHelper is used in the registration path.
        dbHelper = new DbHelper(this);
        DbManager.initializeInstance(dbHelper);

        recyclerView = (RecyclerView) findViewById(R.id.face_result_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // A cancelled capture, or a result with no intent, gives a null photo, and both paths then
        // treat it as no face.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;

        if (getIntent().getBooleanExtra("register", false)) {
            List<User> userList = new UserdataDBHelper().getUser();
            // An unset key reads as 0, so the first user is the default, and an index at or past
            // the list size skips registration.
            int defaultKey = new SettingUtil(this).getInt(getString(R.string.share_pref_default_key));
            // Short-circuiting means the file is written only for a present photo and an in-range
            // index, and the toast shows only when the write succeeded.
            if (photo != null && defaultKey < userList.size()
                    && FaceServer.getInstance().register(this, photo, userList.get(defaultKey).getName())) {
                Toast.makeText(this, userList.get(defaultKey).getName(), Toast.LENGTH_SHORT).show();
            }
            // The screen closes whether registration worked or not, and no result code is set for
            // the caller.
            finish();
            return;
        }

        // compare returns at most one result, so the list gets zero or one row.
        CompareResult result = photo == null ? null : FaceServer.getInstance().compare(this, photo);
        List<CompareResult> compareResults = new ArrayList<>();
        if (result != null) {
            compareResults.add(result);
        }
        recyclerView.setAdapter(new ShowFaceInfoAdapter(compareResults, this));

        Intent response = new Intent("vault_face_response");
        // True only when some registered face reached the similarity threshold.
        response.putExtra("scan_face_result", result != null);
        sendBroadcast(response, "o3.vault.permission.FACE_RESPONSE");

        // leave the match on screen for a moment
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
