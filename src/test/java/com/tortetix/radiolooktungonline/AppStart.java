/*
 * Runs the app end to end under Robolectric against a local FeedServer. It starts the app from the
 * launcher through Host and waits for the feed to fill the play queue. It then pages the tab pager
 * to the second tab and back, taps the first grid row and waits for playback. Along the way it
 * prints the visible texts and writes PNG screenshots; it asserts nothing.
 */
package com.tortetix.radiolooktungonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.tortetix.radiolooktungonline.utils.Constants;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * The app's start: runs it from its launcher with the stand-in server, taps the first station,
 * prints the texts shown and saves screenshots in target/screenshots/. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is null when the port was already taken, and the finally block stops it only
        // when this run started it.
        HttpServer server = startServer();
        try {
            MainActivity main = Host.startApp().get();
            // Waits on the shared queue because the grid is filled from it. After 10 s the loop
            // returns false and the run carries on anyway.
            Host.idleUntil(10000, () -> Constants.arrayList_play.size() > 0);
            Host.idle(2000);
            System.out.println("Main screen: " + Host.texts(main));
            shot(main, "main");
            ((ViewPager) main.findViewById(R.id.view_pager_tab)).setCurrentItem(1, false);
            Host.idle(1000);
            shot(main, "more");
            ((ViewPager) main.findViewById(R.id.view_pager_tab)).setCurrentItem(0, false);
            Host.idle(300);

            RecyclerView grid = main.findViewById(R.id.recycler_view);
            // Host.tapRow sends a down and up pair at the row's centre, which
            // RecyclerItemClickListener reports as a click on position 0.
            Host.tapRow(grid, 0);
            Host.idleUntil(10000, () -> Constants.isPlaying);
            Host.idle(500);
            System.out.println("Playing: " + Host.texts(main));
            shot(main, "playing");
        } finally {
            if (server != null) server.stop(0);
        }
    }

    private static HttpServer startServer() {
        try {
            // The port comes from BASE_URL, so the app's requests and this server always agree;
            // with the BASE_URL shown that is 8765.
            return FeedServer.start(URI.create(Constants.BASE_URL).getPort());
        } catch (IOException e) {
            // An IOException here, such as the port being in use, is taken to mean a server is
            // already listening.
            System.out.println("Using the stand-in server already running: " + e.getMessage());
            return null;
        }
    }

    private static void shot(MainActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Draws the decor view at its current size. createBitmap rejects a zero width or height,
        // so this needs the activity to have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // The directory is relative to the working directory, and each name overwrites the file of
        // that name from an earlier run.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
