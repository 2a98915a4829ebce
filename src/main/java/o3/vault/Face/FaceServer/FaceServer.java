/*
 * Keeps one JPEG per registered name in a folder on external storage. It finds the best match for
 * a photo by extracting a feature from the photo and from each stored file in turn. register and
 * compare share only that folder, and getInstance lazily makes one instance, which has no fields
 * of its own.
 */
package o3.vault.Face.FaceServer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.facestandin.FaceEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registers faces as ROOT_PATH/SAVE_IMG_DIR/name.jpg and compares a photo with them.
 */
public class FaceServer {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "VaultFace";
    public static final String SAVE_IMG_DIR = "register";
    /** A photo matches a registered face from this similarity on. */
    private static final float SIMILAR_THRESHOLD = 0.9f;

    private static FaceServer faceServer = null;

    public static synchronized FaceServer getInstance() {
        if (faceServer == null) {
            faceServer = new FaceServer();
        }
        return faceServer;
    }

    private File[] getFaceFiles() {
        File[] files = new File(ROOT_PATH + File.separator + SAVE_IMG_DIR).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so callers get an empty
        // array and zero faces.
        return files == null ? new File[0] : files;
    }

    public int getFaceNumber(Context context) {
        return getFaceFiles().length;
    }

    public boolean register(Context context, Bitmap bitmap, String name) {
        File dir = new File(ROOT_PATH + File.separator + SAVE_IMG_DIR);
        dir.mkdirs();
        try {
            // Registering an existing name overwrites its file, so each name keeps a single face.
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The most similar registered face, or null when none reaches the threshold. */
    public CompareResult compare(Context context, Bitmap bitmap) {
        // The photo is extracted once, but every stored face is extracted again on each call, so
        // the cost grows with the number of files.
        byte[] feature = FaceEngine.extractFeature(bitmap);
        CompareResult best = null;
        for (File file : getFaceFiles()) {
            // Files that do not decode as images are skipped.
            Bitmap face = BitmapFactory.decodeFile(file.getPath());
            if (face == null) {
                continue;
            }
            float similar = FaceEngine.compareFeature(feature, FaceEngine.extractFeature(face));
            // Strictly greater keeps the first of equal scores: with 0.93 and then 0.93, the first
            // file's name stays, and 0.89 never counts.
            if (similar >= SIMILAR_THRESHOLD && (best == null || similar > best.getSimilar())) {
                best = new CompareResult(file.getName().replace(".jpg", ""), similar);
            }
        }
        return best;
    }
}
