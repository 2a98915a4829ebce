/*
 * Renders MainActivity once and writes the image, with no assertions.
 */
package o3.vault;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches MainActivity on a phone-sized screen and saves what it
 * shows as a PNG (system property screen.png, else target/main-activity.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void saveScreen() throws Exception {
        // visible() attaches the window so the decor view is laid out and has a size; at zero
        // width or height, createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView().getRootView();
        // At xhdpi, two pixels per dp, the 360 by 640 dp screen gives a 720 by 1280 bitmap; NATIVE
        // graphics mode makes draw fill it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(System.getProperty("screen.png", "target/main-activity.png"));
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
