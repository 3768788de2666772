package com.tortetix.radiolooktungonline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.tortetix.radiolooktungonline.services.PlayerService;
import com.tortetix.radiolooktungonline.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: the permission dialog's answer, starting
 * PlayerService for the intents the app sends it, and running the main looper.
 */
public class Host {
    public static ServiceController<PlayerService> service;
    private static int startId;

    /** What a new process starts with: the app's shared state as its classes declare it. */
    public static void reset() {
        if (Constants.exoPlayer != null) Constants.exoPlayer.release();
        Constants.exoPlayer = null;
        Constants.arrayList_play.clear();
        Constants.playPos = 0;
        Constants.isPlaying = false;
        Constants.isPlayed = false;
        Constants.isFromNoti = false;
        Constants.isAppFirst = true;
        Constants.isRepeat = false;
        Constants.isShuffle = false;
        MainActivity.mInterstitialAd = null;
        service = null;
    }

    /** Starts the app from its launcher, grants what it asks for, and returns MainActivity. */
    public static ActivityController<MainActivity> startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1100);
        if (!splash.isFinishing()) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            splash.onRequestPermissionsResult(124, permissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Runs the main looper and delivers started services until the condition holds or ms pass,
     * on the looper's clock and, for the background threads, on the wall clock.
     */
    public static boolean idleUntil(long ms, BooleanSupplier condition) {
        for (long elapsed = 0; elapsed <= ms; elapsed += 50) {
            deliverServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrames();
            deliverServices();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idle(long ms) {
        idleUntil(ms, () -> false);
    }

    /** What the display does each frame: draws the resumed windows, which runs their scrolling. */
    private static void drawFrames() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private static void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** A single tap on row position of a RecyclerView, as a finger would give it. */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Every shown text in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
