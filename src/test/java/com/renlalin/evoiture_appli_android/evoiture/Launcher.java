/*
 * Boots the app the way a launcher would, under Robolectric with native graphics and a fixed phone
 * screen size. It then writes a PNG of the login screen's window for a visual check. It asserts
 * nothing: it passes as long as start-up and drawing succeed.
 */
package com.renlalin.evoiture_appli_android.evoiture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as its host: the manifest's application,
 * then its MAIN activity (the login screen), and renders the screen to target/login-screen.png.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start, resume and its first layout.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs any tasks still queued on the main looper, so the decor view has its final size and
        // content before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // An absolute path makes the printed location independent of the directory the build runs
        // in.
        File png = new File("target/login-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen rendered to " + png);
    }
}
