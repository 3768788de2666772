// Stand-in for the player library, written from this app's calls: loads a source over HTTP and reports its state.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reads the source's bytes and discards them, as there is no sound output to feed. */
public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int generation;
    private InputStream current;
    private long positionMs;
    private long clockMs = SystemClock.elapsedRealtime();

    SimpleExoPlayer() {}

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource source) {
        final int loadGeneration;
        InputStream earlier;
        synchronized (this) {
            earlier = closeLoad();
            loadGeneration = generation;
            positionMs = 0;
            setState(STATE_BUFFERING);
        }
        closeQuietly(earlier);
        Thread thread = new Thread(() -> load(source, loadGeneration), "PlayerLoad");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            advanceClock();
            this.playWhenReady = playWhenReady;
            reportState();
        }
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    /**
     * Here the position is wall-clock time spent ready and playing, not the media position that
     * the library reports from its renderers.
     */
    public synchronized long getCurrentPosition() {
        advanceClock();
        return positionMs;
    }

    /**
     * Always unset in this stub, whatever the stream; the library reports a duration once the
     * media provides one.
     */
    public long getContentDuration() {
        return TIME_UNSET;
    }

    /**
     * Only moves the clock-based position; unlike the library, the load keeps reading where it was
     * and no buffering follows.
     */
    public synchronized void seekTo(long positionMs) {
        advanceClock();
        this.positionMs = positionMs;
    }

    public void stop() {
        InputStream earlier;
        synchronized (this) {
            earlier = closeLoad();
            if (state != STATE_IDLE) {
                setState(STATE_IDLE);
            }
        }
        closeQuietly(earlier);
    }

    public void release() {
        listeners.clear();
        stop();
    }

    private void load(MediaSource source, int loadGeneration) {
        InputStream in = null;
        try {
            in = source.open();
            synchronized (this) {
                if (loadGeneration != generation) {
                    return;
                }
                current = in;
            }
            byte[] buffer = new byte[16 * 1024];
            boolean started = false;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // The state turns ready on the first non-empty read, not once enough media is
                // buffered and decoded as in the library.
                if (!started && count > 0) {
                    started = true;
                    if (!changeState(loadGeneration, STATE_READY)) {
                        return;
                    }
                } else if (!isCurrent(loadGeneration)) {
                    return;
                }
            }
            changeState(loadGeneration, STATE_ENDED);
        } catch (Exception e) {
            synchronized (this) {
                if (loadGeneration == generation) {
                    current = null;
                    final ExoPlaybackException error = new ExoPlaybackException(e);
                    post(listener -> listener.onPlayerError(error));
                    setState(STATE_IDLE);
                }
            }
        } finally {
            closeQuietly(in);
        }
    }

    private synchronized boolean isCurrent(int loadGeneration) {
        return loadGeneration == generation;
    }

    private synchronized boolean changeState(int loadGeneration, int newState) {
        if (loadGeneration != generation) {
            return false;
        }
        setState(newState);
        return true;
    }

    /** Ends the running load, if any; the caller closes the returned stream outside the lock. */
    private InputStream closeLoad() {
        generation++;
        InputStream in = current;
        current = null;
        return in;
    }

    private void setState(int newState) {
        advanceClock();
        state = newState;
        reportState();
    }

    /** Adds the time played since the last call: time spent ready with playWhenReady set. */
    private void advanceClock() {
        long now = SystemClock.elapsedRealtime();
        if (state == STATE_READY && playWhenReady) {
            positionMs += now - clockMs;
        }
        clockMs = now;
    }

    private void reportState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        post(listener -> listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState));
    }

    private interface Event {
        void send(Player.EventListener listener);
    }

    /** Delivers the event on the main thread to the listeners still added at that time. */
    private void post(final Event event) {
        mainHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
