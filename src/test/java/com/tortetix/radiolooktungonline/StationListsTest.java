/*
 * Tests how the two tabs load their station lists: the grid tab from the station feed and the more
 * tab from the second list. It covers a server that is down, an empty feed, an offline device, a
 * tablet layout, and answers that arrive after the activity is gone. tab() picks a fragment by its
 * index and waits until its progress view is gone and either the content or the alert is shown, so
 * each test reads a finished state.
 */
package com.tortetix.radiolooktungonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tortetix.radiolooktungonline.fragments.RadioFragment;
import com.tortetix.radiolooktungonline.fragments.RadioMoreFragment;
import com.tortetix.radiolooktungonline.utils.Constants;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StationListsTest {
    /**
     * Derived from BASE_URL so every server started here listens where the app sends its requests;
     * PanelTest reuses it.
     */
    static final int PORT = URI.create(Constants.BASE_URL).getPort();
    private HttpServer server;

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** The tab's fragment view, once its load has ended. */
    static View tab(MainActivity main, int position) {
        // Index 0 is the grid tab and 1 the more tab, judging by the list each test checks there.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(position);
        View view = fragment.getView();
        // The condition holds for either outcome, content or alert, so callers assert which one
        // they got. After 10 s it returns with whatever state the view has.
        Host.idleUntil(10000, () -> view.findViewById(R.id.layout_progess).getVisibility() == View.GONE
                && (view.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.alert_layout).getVisibility() == View.VISIBLE));
        Host.idle(300);
        return view;
    }

    static String alertTitle(View tab) {
        return ((TextView) tab.findViewById(R.id.alert_title)).getText().toString();
    }

    @Test
    public void gridShowsTheFeedAndTheFirstStationInTheMiniPlayer() throws Exception {
        server = FeedServer.start(PORT);
        MainActivity main = Host.startApp().get();
        View tab = tab(main, 0);
        RecyclerView grid = tab.findViewById(R.id.recycler_view);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The default configuration is a phone screen with two columns; aTabletGridHasFourColumns
        // covers the large screen.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(Host.texts(grid).contains("ลูกทุ่งอีสาน สะออน"));
        assertEquals(4, Constants.arrayList_play.size());
        assertEquals(Constants.BASE_URL + Constants.THUMBLOCATION + "station1.png", Constants.arrayList_play.get(0).getImage());
        // Before anything plays, the mini player shows the first queued station's name.
        assertEquals("ลูกทุ่งบ้านทุ่ง เรดิโอ", main.txt_song_small.getText().toString());
    }

    @Test
    public void moreListShowsTheArrayAndAStationWithoutFaviconHasNoImage() throws Exception {
        server = FeedServer.start(PORT);
        View tab = tab(Host.startApp().get(), 1);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).contains("หมอลำกลางคืน"));
        assertEquals("http://localhost:8765/images/more1.png", RadioMoreFragment.stationList.get(0).getImage());
        // The third entry has no favicon in the list, and its image must stay null.
        assertNull(RadioMoreFragment.stationList.get(2).getImage());
    }

    @Test
    public void serverDownShowsTheServerErrorInBothTabs() {
        // No server is started, so both requests fail to connect and both tabs show the server
        // error.
        MainActivity main = Host.startApp().get();
        assertEquals(main.getString(R.string.can_not_connect_server_title), alertTitle(tab(main, 0)));
        assertEquals(main.getString(R.string.can_not_connect_server_title), alertTitle(tab(main, 1)));
        assertEquals(0, Constants.arrayList_play.size());
    }

    @Test
    public void anEmptyFeedIsShownAndAnObjectForTheMoreListIsAServerError() throws Exception {
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        // One handler answers every path with an empty posts object, so both tabs receive the same
        // body.
        server.createContext("/", exchange -> {
            byte[] body = "{\"posts\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        MainActivity main = Host.startApp().get();
        View grid = tab(main, 0);
        // An empty posts array is not an error for the grid: the content stays visible, the alert
        // stays hidden and the queue stays empty.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.alert_layout).getVisibility());
        assertEquals(0, Constants.arrayList_play.size());
        // The more tab expects an array, so an object body makes it show the server error.
        assertEquals(main.getString(R.string.can_not_connect_server_title), alertTitle(tab(main, 1)));
    }

    @Test
    public void listsArrivingAfterTheScreenClosedAreDropped() throws Exception {
        // The handler blocks on the latch and holds its answer back until the activity has been
        // destroyed.
        CountDownLatch answer = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "{\"posts\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Destroys MainActivity while its requests are still pending, then releases the answer and
        // gives the background threads 2 s to deliver it.
        Host.startApp().pause().stop().destroy();
        answer.countDown();
        Host.idle(2000);
        assertEquals(0, RadioFragment.stationList.size());
    }

    @Test
    public void offlineShowsTheNetworkErrorInBothTabs() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Builds MainActivity directly rather than through the splash, which stops at its own
        // no-network dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_net_title), alertTitle(tab(main, 0)));
        assertEquals(main.getString(R.string.no_net_title), alertTitle(tab(main, 1)));
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletGridHasFourColumns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = tab(main, 0).findViewById(R.id.recycler_view);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
