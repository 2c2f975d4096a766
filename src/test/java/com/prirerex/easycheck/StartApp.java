/*
 * Starts the app as a launcher would: the launch intent comes from the package manager, so the
 * test runs whatever activity the manifest marks as launcher. It waits until the home banner and
 * article list have content. It then draws the whole window into a PNG file and prints the
 * activity, the application class and the server address.
 */
package com.prirerex.easycheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the backend stand-in on a free loopback port, then MainActivity through
 * the launcher intent, as a phone's launcher starts it; the window is saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTest {
    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        ViewGroup banner = activity.findViewById(R.id.home_banner);
        RecyclerView articles = activity.findViewById(R.id.home_recycler);
        // Both lists fill from server replies, so the screen is captured only after each has
        // content.
        waitFor(() -> banner.getChildCount() > 0 && articles.getAdapter().getItemCount() > 0);
        Thread.sleep(1000); // the banner pictures
        waitFor(() -> true);

        View window = activity.getWindow().getDecorView();
        // With w360dp-h640dp-xhdpi, where one dp is two pixels, the screen is 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getName() + " in " + app.getClass().getName());
        System.out.println("Backend stand-in at " + server.baseUrl());
        System.out.println("Window saved as target/start.png");
    }
}
