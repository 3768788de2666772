/*
 * Runs the app under Robolectric against a local feed server on port 8765 and checks playback as a
 * user meets it: tapped stations, play/pause and previous/next controls, notification actions,
 * phone-state and audio-focus events, a stream that ends, a load that fails and a restarted
 * service. setUp resets Host, starts the server, starts MainActivity and waits until
 * Constants.arrayList_play holds four stations. Each test then drives the UI and asserts the
 * static fields in Constants (isPlaying, playPos, exoPlayer), the play/pause icon and notification
 * 101. Every wait goes through Host.idle or Host.idleUntil, because the player reports its state
 * changes later through the main looper. tearDown stops the server so the next test can start it
 * again on the same port.
 */
package com.tortetix.radiolooktungonline.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;
import com.tortetix.radiolooktungonline.Host;
import com.tortetix.radiolooktungonline.MainActivity;
import com.tortetix.radiolooktungonline.R;
import com.tortetix.radiolooktungonline.SplashActivity;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.utils.Constants;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called before the server and the app start; the assertions below read static Constants
        // fields, which outlive a single test.
        Host.reset();
        server = FeedServer.start(8765);
        controller = Host.startApp();
        main = controller.get();
        // The tests tap rows 0 to 3 and expect previous/next to wrap between 0 and 3, so they need
        // exactly these four stations loaded.
        Host.idleUntil(10000, () -> Constants.arrayList_play.size() == 4);
        Host.idle(300);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fails here, inside the helper, if the tap never starts playback, so every later assertion
     * begins from a playing station.
     */
    private void tapStation(int position) {
        Host.tapRow(main.findViewById(R.id.recycler_view), position);
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        Host.idle(300);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle(200);
    }

    /**
     * Tells the play and pause images apart by the drawable resource they were created from,
     * selector_play or selector_pause.
     */
    private int icon() {
        return shadowOf(main.imageView_playpause.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the notification posted with id 101; the tests check its title extra and fire its
     * actions and content intent.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(101);
    }

    @Test
    public void aTappedStationPlaysWithNotificationAndPlayingUi() {
        tapStation(0);
        // 3 is STATE_READY in the player's constants, reached once the stream has delivered its
        // first bytes.
        assertEquals(3, Constants.exoPlayer.getPlaybackState());
        assertEquals(R.drawable.selector_pause, icon());
        assertEquals(View.INVISIBLE, main.rl_loading.getVisibility());
        assertEquals("ลูกทุ่งบ้านทุ่ง เรดิโอ", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
        main.findViewById(R.id.img_bottom_slidetwo).performClick();
        Host.idle(500);
        assertEquals(main.getString(R.string.now_playing) + " ลูกทุ่งบ้านทุ่ง เรดิโอ", main.txt_song_small.getText().toString());
    }

    @Test
    public void anHlsStationPlaysThroughItsPlaylist() {
        tapStation(1);
        assertEquals(3, Constants.exoPlayer.getPlaybackState());
        assertEquals("ลูกทุ่งอีสาน สะออน", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void previousAndNextWrapAroundAndTheNotificationFollows() throws Exception {
        tapStation(0);
        // Backward from index 0 wraps to the last station, index 3; the notification action fired
        // below then moves forward from 3 and wraps back to 0.
        click(R.id.btn_backward);
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        assertEquals(3, Constants.playPos);
        assertEquals("หมอลำซิ่ง ลูกทุ่งมันส์", notification().extras.getString(Notification.EXTRA_TITLE));
        notification().actions[2].actionIntent.send();
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        assertEquals(0, Constants.playPos);
        assertEquals("ลูกทุ่งบ้านทุ่ง เรดิโอ", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void panelMiniBarAndNotificationPauseAndPlay() throws Exception {
        tapStation(0);
        click(R.id.btn_play);
        assertFalse(Constants.isPlaying);
        assertEquals(R.drawable.selector_play, icon());
        // The position advances only while the player is ready and playing, so a value that stays
        // the same over 500 shows that the pause reached the player.
        long position = Constants.exoPlayer.getCurrentPosition();
        Host.idle(500);
        assertEquals(position, Constants.exoPlayer.getCurrentPosition());
        click(R.id.bottombar_play);
        assertTrue(Constants.isPlaying);
        assertEquals(R.drawable.selector_pause, icon());
        // From the playing state that the bottom bar restored, the notification's second action
        // must pause again.
        notification().actions[1].actionIntent.send();
        Host.idle(200);
        assertFalse(Constants.isPlaying);
    }

    @Test
    public void anEmptyQueueShowsTheNoStationSnackbar() {
        // With the queue emptied, forward has no station to move to and must show the
        // no_song_selected text instead.
        Constants.arrayList_play.clear();
        click(R.id.btn_forward);
        assertTrue(Host.texts(main).contains(main.getString(R.string.no_song_selected)));
    }

    @Test
    public void aFiniteStreamEndsAndTheNextStationPlays() {
        tapStation(2);
        // When station 2's stream ends without repeat, the app must move on to index 3 and play
        // it.
        assertTrue(Host.idleUntil(15000, () -> Constants.playPos == 3 && Constants.isPlaying));
    }

    @Test
    public void withRepeatTheEndedStationPlaysAgain() {
        // With isRepeat set, the end of station 2 first stops playback, and then the same index 2
        // plays again instead of index 3.
        Constants.isRepeat = true;
        tapStation(2);
        assertTrue(Host.idleUntil(15000, () -> !Constants.isPlaying));
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        assertEquals(2, Constants.playPos);
    }

    @Test
    public void aStreamThatCannotBeReadEndsTheLoadingPaused() {
        Station broken = new Station();
        broken.setName("สถานีเสีย");
        // If the server answers this path with a status of 400 or more, opening the stream throws,
        // the player posts onPlayerError and falls back to state 1, STATE_IDLE, as checked below.
        broken.setUrl(Constants.BASE_URL + "nothing-here");
        ArrayList<Station> list = new ArrayList<>();
        list.add(broken);
        // Plays a one-item list directly instead of tapping a row; isPlaying never turns true
        // here, so a fixed idle gives the failing load time to finish.
        main.PlayItemSong(0, list);
        Host.idle(1500);
        assertFalse(Constants.isPlaying);
        assertEquals(1, Constants.exoPlayer.getPlaybackState());
        assertEquals(View.INVISIBLE, main.rl_loading.getVisibility());
        assertEquals(R.drawable.selector_play, icon());
    }

    @Test
    public void closingTheScreenWhilePausedStopsTheService() {
        tapStation(0);
        click(R.id.btn_play);
        // The station is paused before the activity is destroyed; afterwards isPlayed must be
        // false, the player idle (1) and Host must no longer hold the service.
        controller.pause().stop().destroy();
        Host.idle(200);
        assertFalse(Constants.isPlayed);
        assertEquals(1, Constants.exoPlayer.getPlaybackState());
        assertEquals(null, Host.service);
    }

    @Test
    public void aServiceRestartedWithoutAnIntentCarriesOn() {
        tapStation(0);
        // A null intent with START_FLAG_RETRY stands for the system restarting the service; the
        // service must return START_STICKY and leave playback running.
        assertEquals(Service.START_STICKY, Host.service.get().onStartCommand(null, Service.START_FLAG_RETRY, 99));
        assertTrue(Constants.isPlaying);
    }

    @Test
    public void ringingPausesAndIdleResumes() {
        tapStation(0);
        // RINGING must pause: the icon turns back to play and the position stays fixed over 500.
        // IDLE must then resume, so the position grows past that value.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        Host.idle(200);
        assertEquals(R.drawable.selector_play, icon());
        long position = Constants.exoPlayer.getCurrentPosition();
        Host.idle(500);
        assertEquals(position, Constants.exoPlayer.getCurrentPosition());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Host.idle(500);
        assertEquals(R.drawable.selector_pause, icon());
        assertTrue(Constants.exoPlayer.getCurrentPosition() > position);
    }

    @Test
    public void audioFocusLossPausesAndGainPlays() {
        tapStation(0);
        // A transient loss must pause and a gain must resume; once the activity is destroyed, main
        // must be the last listener that gave up audio focus.
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Host.idle(200);
        assertFalse(Constants.isPlaying);
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.idle(200);
        assertTrue(Constants.isPlaying);
        controller.pause().stop().destroy();
        assertEquals(main, shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aNotificationTapReachesMainAsFromTheNotification() {
        tapStation(3);
        // Replays the notification's content intent into SplashActivity, which must set
        // isFromNoti; a new MainActivity must then show station 3 as playing.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        assertTrue(Constants.isFromNoti);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(10000, () -> Constants.isPlaying));
        assertEquals("หมอลำซิ่ง ลูกทุ่งมันส์", ((TextView) reopened.findViewById(R.id.textView_songname_full)).getText().toString());
    }
}
