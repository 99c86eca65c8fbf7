package com.nortetix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nortetix.activity.LogonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do here: the stand-in server, then the launcher screen. Prints the
 * screen's texts and writes a screenshot (README: mvn -q -B test -Dtest=Launch).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {
    @Test
    public void start() throws Exception {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        // Runs what the screen posted during setup, so the texts and the drawing are final.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = logon.getWindow().getDecorView();
        // The configured 360x640 dp at xhdpi, twice the base density, is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which mvn sets to the project.
        File png = new File("target/logon.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LogonActivity shows:\n" + texts(logon) + "Screenshot: " + png);
    }
}
