/*
 * Launches MainActivity_ as the launcher would and runs the main looper until the splash fragment
 * is gone. The start test uses this on the sample database and saves the rendered screen as a PNG.
 * The static launch and waitForSplash methods are shared with the other tests, which call them
 * after seeding their own tree.
 */
package police.scanner.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import police.scanner.radio.activities.MainActivity_;

/**
 * The start command (see README): runs the app as the launcher does, on the sample database,
 * lets the splash finish and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Seed.tree(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
        View screen = launch().getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; native graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the app as the launcher does and waits until the splash has gone. */
    public static MainActivity_ launch() throws InterruptedException {
        // The explicit package and class name make the intent match what the launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("police.scanner.radio", MainActivity_.class.getName());
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, launcher).setup().get();
        waitForSplash(activity);
        return activity;
    }

    /** Runs the main looper until the splash has dismissed itself (it takes about a second). */
    public static void waitForSplash(MainActivity_ activity) throws InterruptedException {
        // The do-while idles at least once and gives up after 15 s without failing, so a splash
        // that never leaves only surfaces in the caller's later assertions.
        long end = System.currentTimeMillis() + 15000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.getSupportFragmentManager().findFragmentByTag("splash") != null
                && System.currentTimeMillis() < end);
    }
}
