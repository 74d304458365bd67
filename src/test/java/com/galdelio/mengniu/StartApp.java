/*
 * Starts the launcher screen with the real application and waits for the sign-in control to become
 * visible. It prints the screen's text, draws the window into a PNG under target/screenshots and
 * asserts that the sign-in label appears among the printed text.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galdelio.mengniu.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the back-end stand-in and the launcher screen with the real MyApplication. Prints what
 * the screen shows and writes target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Permissions are granted before the screen is built, so any permission check it makes
        // during setup passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.tvLogin);
        // The login view is shown only after the screen's start-up work, so the test polls for it.
        waitUntil(() -> login.getVisibility() == View.VISIBLE);

        String text = screenText(main);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":\n" + text);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; under the native graphics mode,
        // draw fills it with real pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File("target/screenshots/main.png");
        // Creates target/screenshots when it is missing, because opening the stream needs the
        // folder to exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Checks the same text that was printed, so a failure can be read off the output above.
        assertTrue(text.contains(main.getString(R.string.sign_in_button)));
    }
}
