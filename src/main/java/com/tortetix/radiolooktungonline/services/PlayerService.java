/*
 * Runs the app's audio playback as a started service around one ExoPlayer kept in
 * Constants.exoPlayer, together with a media session and a media-style notification. Commands
 * arrive as intent actions in onStartCommand and move Constants.playPos through
 * Constants.arrayList_play. LoadNewSong then fetches the artwork and builds a media source in the
 * background before it prepares the player. The player listener closes the loop: READY ends
 * buffering and refreshes the notification, while ENDED picks the next track by repeat, shuffle or
 * list order. State is shared through the Constants flags isPlaying and isPlayed and pushed to the
 * MainActivity held in Constants.context. onCreate must run before any command, because it creates
 * the player and the notification builder.
 */
package com.tortetix.radiolooktungonline.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.tortetix.radiolooktungonline.ExoPlayerState;
import com.tortetix.radiolooktungonline.MainActivity;
import com.tortetix.radiolooktungonline.R;
import com.tortetix.radiolooktungonline.SplashActivity;
import com.tortetix.radiolooktungonline.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PlayerService extends IntentService {
    /**
     * Intent actions dispatched in onStartCommand; the notification buttons built in
     * updateNotifyPlay send ACTION_REWIND, ACTION_NOTI_PLAY and ACTION_SKIP back to this service.
     */
    public static final String ACTION_PLAY = "com.intarasoft.oldthaisong.action.ACTION_PLAY";
    public static final String ACTION_FIRST_PLAY = "com.intarasoft.oldthaisong.action.ACTION_FIRST";
    public static final String ACTION_NOTI_PLAY = "com.intarasoft.oldthaisong.action.NOTI_PLAY";
    public static final String ACTION_SKIP = "com.intarasoft.oldthaisong.action.SKIP";
    public static final String ACTION_REWIND = "com.intarasoft.oldthaisong.action.REWIND";
    public static final String ACTION_PAUSE = "com.intarasoft.oldthaisong.action.PAUSE";
    public static final String ACTION_STOP = "com.intarasoft.oldthaisong.action.STOP";
    public static final String ACTION_SEEKTO = "com.intarasoft.oldthaisong.action.ACTION_SEEKTO";
    TrackSelector trackSelector;
    /**
     * Static so that the manager obtained in createNoti can be reached from updateNotifyPlay;
     * startForeground and notify both use id 101, so each call replaces the same notification.
     */
    static NotificationManager mNotificationManager;
    RemoteViews bigViews,smallViews;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Artwork for the current track, written by LoadNewSong on its background thread and applied
     * as the notification's large icon in onPostExecute.
     */
    Bitmap bitmap;
    /**
     * Used both to register the channel and on the builder, so the two stay the same channel.
     */
    private String NOTIFICATION_CHANNEL_ID = "nanoic_morrumradio_ch";
    MediaSessionCompat mMediaSession;

    public PlayerService() {
        super(null);
    }

    /**
     * Sends a PHONE_STATE intent that carries no extras, which MyPhoneReceiver does nothing with
     * because it acts only when extras are present. It then stores the player's position and
     * playback state as JSON under key exoPlayerState in the private ExoPlayerState preferences,
     * and apply() writes that in the background.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // イベントを送信（Activity やBroadcastReceiver など複数の受信先で受け取れる）
        sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        long currentPositionMillis = Constants.exoPlayer.getCurrentPosition();
        int playbackState = Constants.exoPlayer.getPlaybackState();

        // jsonにシリアライズしてSharedPreferencesに保存
        final ExoPlayerState exoPlayerState = new ExoPlayerState(currentPositionMillis, playbackState);
        SharedPreferences preferences = getSharedPreferences("ExoPlayerState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("exoPlayerState", new Gson().toJson(exoPlayerState));
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is created and stored before createNoti runs, because createNoti reads
        // Constants.exoPlayer.getContentDuration(). Any exception is dropped, which can leave
        // notificationBuilder or mMediaSession null, hence the null checks on them elsewhere.
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            Constants.exoPlayer = ExoPlayerFactory.newSimpleInstance(Constants.context, trackSelector);
            Constants.exoPlayer.addListener(listener);
            createNoti();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("aaaa", "called");
        // A sticky restart after the system killed the service delivers no intent.
        if (intent == null) return START_STICKY;
        // Each action maps to one transport method; an action not listed matches no case and the
        // service simply stays sticky.
        switch (intent.getAction()) {
            // Toggle sent by the notification's middle button. It picks pause or play from
            // Constants.isPlaying, which setBuffer keeps false while a track is buffering, so a
            // tap during loading calls play().
            case ACTION_NOTI_PLAY:
                if (Constants.isPlaying) {
                    pause();
                } else {
                    play();
                }
                break;
            case ACTION_FIRST_PLAY:
                //Function to play song with Exoplayer
                handleFirstPlay();
                break;

            case ACTION_PAUSE:
                //Function to pause song
                pause();
                break;
            case ACTION_PLAY:

                //Function for play
                play();
                break;
            case ACTION_REWIND:
                previous();
                break;
            case ACTION_STOP:
                stop(intent);
                break;
            case ACTION_SKIP:
                next();
                break;
            case ACTION_SEEKTO:
                // Expects a long extra named seekto in milliseconds; if the key is absent, getLong
                // returns 0 and the player seeks to the start.
                Bundle b = intent.getExtras();
                long seekto = b.getLong("seekto");
                seekTo(seekto);
                break;
        }

        return START_STICKY;
    }

    /**
     * Marks that a track has been started, so later play() calls resume instead of reloading. It
     * then updates the UI and starts the asynchronous load of the track at Constants.playPos.
     */
    private void handleFirstPlay() {
        Constants.isPlayed = true;
        changeText();
        playAudio();
    }

    /**
     * Called by the listener on STATE_ENDED. Repeat seeks to 0 and still reloads the same track
     * through playAudio. Shuffle draws playPos from nextInt(size), so a list of 5 gives 0 to 4 and
     * may pick the current track again. Otherwise setNext advances with wraparound.
     */
    private void onExoplayerCompletion() {
        if(Constants.isRepeat){
            Constants.exoPlayer.seekTo(0);
        }else if(Constants.isShuffle){
            Random r = new Random();
            Constants.playPos =  r.nextInt((Constants.arrayList_play.size() - 1) + 1);
        }else{
            setNext();
        }
        changeText();
        playAudio();
    }

    /**
     * Sets the notification title to the current track name before updateNotifyPlay rebuilds the
     * actions and metadata; the listener calls this on READY with playWhenReady.
     */
    private void updateNoti() {
        if(notificationBuilder!=null) {
            notificationBuilder.setContentTitle(Constants.arrayList_play.get(Constants.playPos).getName());
        }
        updateNotifyPlay();
    }

    private void playAudio() {
        new LoadNewSong().execute();
    }

    /**
     * HLS source for URLs ending in m3u8, chosen in LoadNewSong; it builds its own data source
     * factory with this service as context.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( /* context= */ this, "exoplayer-codelab");
        // This is the MediaSource representing the media to be played.
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }

    private String getURLSong() {
        return Constants.arrayList_play.get(Constants.playPos).getUrl();
    }

    /**
     * Keeps buffering and playing mutually exclusive: isPlaying becomes the inverse of
     * isBuffering, and MainActivity's progress updates restart only once buffering ends.
     * Constants.context must be a MainActivity for the cast to succeed.
     */
    private void setBuffer(Boolean isBuffering) {
        ((MainActivity) Constants.context).isBuffering(isBuffering);
        if(!isBuffering){
            ((MainActivity) Constants.context).seekUpdation();
        }
        Constants.isPlaying = !isBuffering;
    }

    /**
     * Promotes the service to foreground with notification 101 only if isPlaying is true at that
     * moment; otherwise it only logs.
     */
    private void showNotification() {
        if(notificationBuilder == null){
            Log.d("789789", "notification is null");
        }else{
            Log.d("789789", "notification is not null");
        }
        if(Constants.isPlaying) {
            startForeground(101, notificationBuilder.build());
        }
    }

    /**
     * Pushes the current track's name and image to MainActivity and refreshes its pager, but only
     * while Constants.isOnline is set.
     */
    private void changeText() {
        if (Constants.isOnline) {
            ((MainActivity) Constants.context).changeText(Constants.arrayList_play.get(Constants.playPos).getName(), Constants.arrayList_play.get(Constants.playPos).getImage());
            ((MainActivity) Constants.context).updateViewPager();
        }
    }

    /**
     * Leaves the foreground state and removes the notification, then releases the media session
     * and the shared player.
     */
    public void onDestroy() {
        stopForeground(true);
        if (mMediaSession != null) mMediaSession.release();
        if (Constants.exoPlayer != null) Constants.exoPlayer.release();
        super.onDestroy();
    }

    /**
     * Moves the shared player to the given millisecond position without changing whether it plays.
     */
    private void seekTo(long position) {
        Constants.exoPlayer.seekTo((int) position);
    }

    /**
     * isPlaying is cleared first, so changePlayPause shows the play icon. updateNotifyPlay, which
     * acts only while playing, then leaves the notification as it was. The media session reports
     * STATE_PAUSED at the current position.
     */
    private void pause() {
        Constants.isPlaying = false;
        Constants.exoPlayer.setPlayWhenReady(false);
        changePlayPause();
        updateNotifyPlay();
        if (mMediaSession != null) {
            mMediaSession.setPlaybackState(
                    new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PAUSED,
                                    Constants.exoPlayer.getCurrentPosition(),
                                    1f)
                            .build());
        }
    }

    private void changePlayPause() {
        ((MainActivity) Constants.context).changePlayPauseIcon(Constants.isPlaying);
    }

    /**
     * Resumes the prepared player when a track has already been started. Otherwise it loads the
     * track at Constants.playPos through handleFirstPlay, which sets isPlayed for later calls.
     */
    private void play() {
        if (Constants.isPlayed) {
            Constants.isPlaying = true;
            Constants.exoPlayer.setPlayWhenReady(true);
            ((MainActivity) Constants.context).seekUpdation();

        } else {
            changeText();
            handleFirstPlay();
        }
        updateNotifyPlay();
    }

    /**
     * Resets the playback flags so that the next play() goes through handleFirstPlay again. It
     * stops and releases the shared player, then stops this service and removes its foreground
     * notification.
     */
    private void stop(Intent intent) {
        Constants.isPlaying = false;
        Constants.isPlayed = false;
        Constants.isAppFirst = false;
        if (Constants.exoPlayer != null) {
            Constants.exoPlayer.stop();
            Constants.exoPlayer.release();
        }
        stopService(intent);
        stopForeground(true);
    }

    /**
     * Enters buffering first, then moves playPos back with wraparound, so playPos 0 in a list of 4
     * becomes 3. Shuffle ignores order and draws from nextInt(size). The media session reports
     * skipping to previous after the load has been started.
     */
    private void previous() {
        setBuffer(true);
        if(Constants.isShuffle){
            Random r = new Random();
            Constants.playPos = r.nextInt((Constants.arrayList_play.size() - 1) + 1);
        }else{
            if (Constants.playPos > 0) {
                Constants.playPos--;
            } else {
                Constants.playPos = Constants.arrayList_play.size() - 1;
            }
        }
        handleFirstPlay();
        if (mMediaSession != null) {
            mMediaSession.setPlaybackState(
                    new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS,
                                    Constants.exoPlayer.getCurrentPosition(),
                                    1f)
                            .build());
        }
    }

    /**
     * Advances playPos by one and wraps to 0 after the last item, so playPos 2 in a list of 3
     * becomes 0.
     */
    private void setNext(){
        if(Constants.playPos<Constants.arrayList_play.size()-1){
            Constants.playPos++;
        }else{
            Constants.playPos = 0;
        }
    }

    /**
     * Mirrors previous() in the forward direction, with the same wraparound as setNext.
     */
    private void next() {
        setBuffer(true);
        if(Constants.isShuffle){
            Random r = new Random();
            Constants.playPos = r.nextInt((Constants.arrayList_play.size() - 1) + 1);
        }else{
            if (Constants.playPos < Constants.arrayList_play.size() - 1) {
                Constants.playPos++;
            } else {
                Constants.playPos = 0;
            }
        }
        handleFirstPlay();
        if (mMediaSession != null) {
            mMediaSession.setPlaybackState(
                    new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT,
                                    Constants.exoPlayer.getCurrentPosition(),
                                    1f)
                            .build());
        }
    }

    /**
     * Player callbacks that drive track changes and buffering state; only state changes and errors
     * have bodies.
     */
    Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The two checks are independent: ENDED starts the next load, and READY with
            // playWhenReady true ends buffering and sets isPlaying through setBuffer(false).
            if (playbackState == Player.STATE_ENDED) {
                onExoplayerCompletion();
            }
            if(playbackState == Player.STATE_READY && playWhenReady){
                setBuffer(false);
                updateNoti();
            }
        }

        @Override
        public void onRepeatModeChanged(int reason) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A stream that cannot be read ends the buffering and leaves the player paused.
            setBuffer(false);
            pause();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Fetches the artwork and builds the media source off the main thread, since
     * getBitmapFromURL() blocks on the network. The player is prepared back on the main thread.
     */
    class LoadNewSong extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which runs only after the
         * background step has finished.
         */
        MediaSource mediaSource;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the UI shows buffering and
            // isPlaying stays false during the load.
            setBuffer(true);
            Log.d("999999","start load song");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Returns null on success and the exception text on failure; onPostExecute takes null
            // as the signal to prepare the player.
            try {
                bitmap = getBitmapFromURL(Constants.arrayList_play.get(Constants.playPos).getImage());

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(Constants.context,
                        Util.getUserAgent(Constants.context, Constants.context.getString(R.string.app_name)), bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Uri uri = Uri.parse(getURLSong());

                // URLs ending in m3u8 are played as HLS; anything else is read as a progressive
                // stream through the default extractors.
                if(uri.toString().endsWith("m3u8")) {
                    mediaSource = buildMediaSource(uri);
                }else{
                    mediaSource = new ExtractorMediaSource( Uri.parse(getURLSong()), dataSourceFactory, extractorsFactory, null, null);
                }

            } catch (Exception e) {
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The large icon is applied whether the load succeeded or not.
            if (notificationBuilder != null) notificationBuilder.setLargeIcon(bitmap);
            if (result == null) {
                // prepare followed by setPlayWhenReady(true) brings the listener to READY, which
                // ends buffering; isPlaying stays false until then.
                Constants.exoPlayer.prepare(mediaSource);
                Constants.exoPlayer.setPlayWhenReady(true);
            } else {
                // A load that failed ends the buffering and leaves the player paused.
                setBuffer(false);
                pause();
            }
            showNotification();
        }
    }

    /**
     * Rebuilds the media session state and metadata and the three notification actions, then
     * reposts notification 101. All of this, including the notify call, sits inside the isPlaying
     * check, so while paused or buffering the notification keeps its last content.
     */
    private void updateNotifyPlay() {
        if (Constants.isPlaying) {
            Intent i1 = new Intent(this, PlayerService.class).setAction(ACTION_NOTI_PLAY);
            if(mMediaSession!=null) {
                mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, Constants.exoPlayer.getCurrentPosition(), 1f)
                        .build());
                mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constants.arrayList_play.get(Constants.playPos).getName())
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Constants.exoPlayer.getContentDuration())
                                .build());
                Intent i2 = new Intent(this, PlayerService.class).setAction(ACTION_REWIND);
                Intent i3 = new Intent(this, PlayerService.class).setAction(ACTION_SKIP);
                // The actions run previous, play/pause, next. Distinct request codes 1, 2 and 3,
                // together with distinct actions, keep the three PendingIntents from replacing
                // each other.
                notificationBuilder.clearActions()
                        .addAction(R.drawable.ic_skip, getString(R.string.previous), PendingIntent.getService(this, 2, i2, PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.ic_mini_pause_black, getString(R.string.play_pause), PendingIntent.getService(this, 1, i1, PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.ic_skip, getString(R.string.next), PendingIntent.getService(this, 3, i3, PendingIntent.FLAG_IMMUTABLE));
                notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mMediaSession.getSessionToken()));
            }
        if(notificationBuilder!=null)
            mNotificationManager.notify(101, notificationBuilder.build());
        }
    }

    /**
     * Creates the channel before the builder and builds a silent media-style notification tied to
     * a new media session, then calls startForeground with id 101 right away. It reads
     * arrayList_play at playPos and the player's duration, so both must be valid when onCreate
     * runs.
     */
    private void createNoti() {
        Log.d("789789","call create notification");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        bigViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
        smallViews = new RemoteViews(getPackageName(), R.layout.layout_noti_small);

        // Tapping the notification opens SplashActivity as a launcher entry with the extra isnoti
        // set to true; FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("isnoti", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "การเล่นเพลง", NotificationManager.IMPORTANCE_DEFAULT);

        mNotificationManager.createNotificationChannel(notificationChannel);
        //  Builder
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId())
                .setLargeIcon(bitmap)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setProgress(100, 50, true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_music_notification)
                .setSilent(true)
                .setTicker(Constants.arrayList_play.get(Constants.playPos).getName())
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setOnlyAlertOnce(true);

        // The session accepts media buttons and transport controls, and its token links the
        // MediaStyle notification to it.
        mMediaSession = new MediaSessionCompat(Constants.context, "ONLINEMP3");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constants.arrayList_play.get(Constants.playPos).getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Constants.exoPlayer.getContentDuration())
                .build());

        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken()));

        startForeground(101, notificationBuilder.build());
    }

    /**
     * Downloads and decodes an image synchronously, so it must run off the main thread, as it does
     * in LoadNewSong. Try-with-resources closes the stream before the finally block disconnects.
     * Any IOException, including a malformed URL, returns the bundled icon instead, while a body
     * that cannot be decoded makes decodeStream return null.
     */
    public static Bitmap getBitmapFromURL(final String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (final IOException e) {
            return BitmapFactory.decodeResource(Constants.context.getResources(), R.drawable.icon); // default image when loading image failed
        }
    }

    /**
     * Binding is not supported; clients drive the service only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
