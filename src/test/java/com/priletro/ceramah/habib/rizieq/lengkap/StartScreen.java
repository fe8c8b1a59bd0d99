/*
 * Opens one activity by class name in a sandbox with native graphics, lays its window out at
 * exactly 1080 by 1920 pixels, then prints its list rows and player text fields and saves a PNG
 * render of it. A content server already listening on the default port is reused; otherwise one is
 * started, and only a server started by this run is stopped at the end.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The start: opens the screen named by -Dscreen (Audio102419 by default) as Android would, with
 * the content stand-in up (started here unless it already runs) and the host's part of AppHost, then prints what the screen shows and
 * writes a picture of it to target/&lt;screen&gt;.png. Not part of the default test run; the README
 * gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Audio102419");
        // The name is taken as a simple class name in this package: an unknown name throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + screen)
                .asSubclass(Activity.class);
        ContentServer content = null;
        // A successful connect means something already listens there; the probe socket closes at
        // once and content stays null, so finally stops nothing.
        try (Socket running = new Socket("localhost", ContentServer.DEFAULT_PORT)) {
            System.out.println("Content stand-in already up on port " + running.getPort());
        } catch (IOException notRunning) {
            content = AppHost.startContent();
        }
        try {
            AppHost host = new AppHost();
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            host.run();
            Activity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            // The decor view is measured and laid out by hand to the bitmap's size, so draw below
            // has bounds to fill.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);

            System.out.println("Screen: " + screen + " \"" + activity.getTitle() + "\"");
            ListView list = activity.findViewById(android.R.id.list);
            // Every adapter item is cast to AudioItem, and rows are numbered from 1.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                AudioItem item = (AudioItem) list.getAdapter().getItem(i);
                System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getDescription()
                        + " [" + item.getTrackType() + "]");
            }
            for (int id : new int[] {R.id.track_title, R.id.time_current, R.id.time_total}) {
                TextView text = activity.findViewById(id);
                // A view this screen lacks prints "-" instead of failing.
                System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                        + (text != null ? "\"" + text.getText() + "\"" : "-"));
            }

            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The target folder must already exist, or FileOutputStream throws
            // FileNotFoundException.
            File file = new File("target", screen + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
            // The screen is paused and stopped before finally can stop the content server.
            controller.pause().stop();
            host.run();
        } finally {
            if (content != null) content.stop();
        }
    }
}
