/*
 * Tests MainActivity's sliding player panel, the station slider, the problem report dialog, the
 * drawer menu, the policy screen and the back key. Every test starts from Host.reset. Tests that
 * need stations start FeedServer on the shared port and wait until the queue holds its four
 * stations. Report tests instead put their own HTTP handler on that port to capture the posted
 * JSON. The server field is stopped after each test so the port is free for the next one.
 */
package com.tortetix.radiolooktungonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sun.net.httpserver.HttpServer;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.utils.Constants;

import feedserver.FeedServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The app keeps its state in static fields, which outlive a test within one JVM, so each test
     * starts from reset values.
     */
    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Waits for exactly four stations, the count StationListsTest asserts for the feed, then lets
     * the UI settle.
     */
    private void start() throws Exception {
        server = FeedServer.start(StationListsTest.PORT);
        controller = Host.startApp();
        main = controller.get();
        Host.idleUntil(10000, () -> Constants.arrayList_play.size() == 4);
        Host.idle(300);
    }

    private PanelState panel() {
        return ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // 600 ms covers the panel's slide and any posted work before the caller reads state.
        Host.idle(600);
    }

    @Test
    public void miniBarExpandsAndCloseCollapsesAfterTheInterstitial() throws Exception {
        start();
        // Expanding the panel must leave an interstitial loaded. Closing must replace it with a
        // different instance, so the ad is loaded again once it has been used.
        click(R.id.slidepanelchildtwo_topviewone);
        assertEquals(PanelState.EXPANDED, panel());
        InterstitialAd shown = MainActivity.mInterstitialAd;
        assertNotNull(shown);
        click(R.id.img_bottom_slidetwo);
        assertEquals(PanelState.COLLAPSED, panel());
        assertNotNull(MainActivity.mInterstitialAd);
        assertNotSame(shown, MainActivity.mInterstitialAd);
    }

    @Test
    public void withNoStationReportSaysSoAndCloseStillCollapses() {
        // No server is started, so the queue stays empty and the report button must show the
        // no-station text in the window.
        main = Host.startApp().get();
        Host.idle(1000);
        click(R.id.btnReport);
        assertTrue(Host.texts(main).contains(main.getString(R.string.no_song_selected)));
        click(R.id.slidepanelchildtwo_topviewone);
        click(R.id.img_bottom_slidetwo);
        assertEquals(PanelState.COLLAPSED, panel());
    }

    @Test
    public void sliderCentresOnThePlayingStationAndItsPagesSelectAndPlay() throws Exception {
        start();
        // Row 3 is the fourth and last station, and the slider must move to that same index.
        Host.tapRow(main.findViewById(R.id.recycler_view), 3);
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        Host.idle(300);
        ViewPager2 slider = main.findViewById(R.id.viewPager2);
        assertEquals(3, slider.getCurrentItem());
        // Paging the slider to 1 updates the shown name to station 1's. That page's play button
        // must then move playPos to 1 and start playback.
        slider.setCurrentItem(1, false);
        Host.idle(300);
        assertEquals("ลูกทุ่งอีสาน สะออน", main.txt_songname.getText().toString());
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, which is how the
        // page's view holder is reached.
        RecyclerView pages = (RecyclerView) slider.getChildAt(0);
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_vp_play).performClick();
        assertTrue(Host.idleUntil(10000, () -> Constants.playPos == 1 && Constants.isPlaying));
    }

    @Test
    public void panelStateSurvivesRecreation() throws Exception {
        start();
        click(R.id.slidepanelchildtwo_topviewone);
        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // expanded state must survive it.
        main = controller.recreate().get();
        Host.idle(300);
        assertEquals(PanelState.EXPANDED, panel());
    }

    /**
     * Takes the port in place of FeedServer with a handler that parses the posted body as JSON
     * into got[0] and answers 200. The one-element array lets the lambda hand the result back to
     * the test.
     */
    private JSONObject[] reportServer() throws Exception {
        JSONObject[] got = new JSONObject[1];
        server = HttpServer.create(new InetSocketAddress(StationListsTest.PORT), 0);
        server.createContext("/api/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                got[0] = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return got;
    }

    /**
     * Queues one named station before MainActivity is built, so the report has a station to name,
     * and checks that the dialog message names it.
     */
    private Dialog openReport() {
        Station station = new Station();
        station.setName("ลูกทุ่งทดสอบ");
        Constants.arrayList_play.add(station);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btnReport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("สถานี ลูกทุ่งทดสอบ ใช้งานไม่ได้ใช่หรือไม่",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void reportPostsTheStationAndThanks() throws Exception {
        JSONObject[] got = reportServer();
        openReport().findViewById(R.id.btnAction).performClick();
        // The post completes on a background thread, so the toast is waited for in real time
        // rather than checked at once.
        assertTrue(Host.idleUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals("ขอบคุณที่ร่วมรายงานปัญหา", ShadowToast.getTextOfLatestToast());
        // The report JSON must carry the app name, the package name and a message naming the
        // station.
        assertEquals(main.getString(R.string.app_name), got[0].getString("app_name"));
        assertEquals("com.tortetix.radiolooktungonline", got[0].getString("app_package"));
        assertEquals("สถานีวิทยุ ลูกทุ่งทดสอบ ใช้งานไม่ได้", got[0].getString("message"));
    }

    @Test
    public void reportWithoutTheServerStillThanks() {
        // With nothing listening on the port the request fails, yet the same thank-you toast must
        // appear.
        openReport().findViewById(R.id.btnAction).performClick();
        assertTrue(Host.idleUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals("ขอบคุณที่ร่วมรายงานปัญหา", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesTheReportWithoutSending() throws Exception {
        JSONObject[] got = reportServer();
        Dialog dialog = openReport();
        dialog.findViewById(R.id.btnClose).performClick();
        Host.idle(500);
        assertFalse(dialog.isShowing());
        // got[0] stays null only if the handler never ran, proving nothing was posted.
        assertNull(got[0]);
    }

    /**
     * Clicks a drawer menu item and returns the activity it started, or null if none was started.
     */
    private Intent menu(int id) {
        shadowOf(main).clickMenuItem(id);
        Host.idle(600);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuOpensMoreAppsPolicyAndRate() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Uri.parse(main.getString(R.string.more_app)), menu(R.id.drawer_more).getData());
        assertEquals(PolicyActivity.class.getName(), menu(R.id.drawer_policy).getComponent().getClassName());
        assertEquals("market://details?id=com.tortetix.radiolooktungonline", menu(R.id.drawer_rate).getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNothingHandlesMarket() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes startActivity fail for intents nothing resolves. The market
        // intent is therefore refused, and only the web intent registered below resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.tortetix.radiolooktungonline"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), menu(R.id.drawer_rate).getData());
    }

    @Test
    public void policyShowsItsTextAndTheUpArrowGoesBack() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        String text = ((TextView) policy.findViewById(R.id.t_policy)).getText().toString();
        assertTrue(text.startsWith("นโยบายความเป็นส่วนตัว\n"));
        // android.R.id.home is the id the action bar's up arrow sends.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileTheMiniPlayerIsExpanded() throws Exception {
        start();
        click(R.id.slidepanelchildtwo_topviewone);
        // With the panel expanded, back must neither collapse it nor show the exit toast.
        main.onBackPressed();
        Host.idle(300);
        assertEquals(PanelState.EXPANDED, panel());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSecondBackWithinTwoSecondsExits() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms outlasts the two-second window, so the next press counts as a first press again.
        // The press 1000 ms after that falls inside the window and finishes the activity.
        Host.idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Host.idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondBackWhilePlayingMovesTheTaskBack() throws Exception {
        start();
        Host.tapRow(main.findViewById(R.id.recycler_view), 0);
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        // Closes the panel so back reaches the exit logic. While playing, the second press must
        // keep the activity alive and playback running.
        click(R.id.img_bottom_slidetwo);
        main.onBackPressed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(Constants.isPlaying);
    }
}
