/*
 * Starts the activity named as the package's launcher entry, as tapping the app icon would, on a
 * fresh Support reset. It then lets a second of looper time run and writes a PNG of the drawn
 * window to target/start.png. Native graphics mode makes the drawing produce real pixels, so the
 * picture shows the actual layout.
 */
package com.selvaren.ghostinphotofreeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, on Robolectric, and writes a picture of its window:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Support.reset();
        Context context = Support.context();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets delayed startup work run so the picture shows the screen after it has settled.
        Support.idle(1000);

        File picture = new File("target/start.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(picture);
        // Quality 100 is ignored for PNG, which is lossless; the stream is closed only if compress
        // returns normally.
        Support.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The window of " + launcher.getSimpleName() + ": " + picture);
    }
}
