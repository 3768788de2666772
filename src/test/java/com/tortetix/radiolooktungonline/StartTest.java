/*
 * Tests SplashActivity's start-up paths: the permission explanation dialog, the request for both
 * permissions, the settings dialog after a denial, the no-network dialog, and back during the
 * splash delay. splash() builds the activity and runs the looper past its 1100 ms wait. After
 * that, the dialog under test is the latest one ShadowDialog recorded.
 */
package com.tortetix.radiolooktungonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The two permissions the splash asks for, in the order the request is expected to list them.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

    @Before
    public void setUp() {
        Host.reset();
    }

    private SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms lets the splash's delayed step run, after which its dialog is showing.
        Host.idle(1100);
        return splash;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void grantedPermissionsOpenMainWithItsTwoTabs() {
        // Host.startApp grants both permissions, so this reaches MainActivity, whose tab layout
        // must hold exactly the two expected titles.
        TabLayout tabs = Host.startApp().get().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("วิทยุออนไลน์", tabs.getTabAt(0).getText());
        assertEquals("สถานีเพิ่มเติม", tabs.getTabAt(1).getText());
    }

    @Test
    public void backWithinTheFirstSecondOpensNothing() {
        // Both permissions are granted first, so no permission dialog can be what stops the next
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        Host.idle(1100);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionDialogNamesEachMissingPermissionAndOkRequestsThem() {
        SplashActivity splash = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the intro line followed by one line per missing permission, joined with
        // newlines; with both missing that is three lines.
        assertEquals(splash.getString(R.string.permission_need) + "\n" + splash.getString(R.string.permission_read_phone)
                + "\n" + splash.getString(R.string.permission_postnotification), text(dialog));
        dialog.findViewById(R.id.button_right).performClick();
        // The right button must request both permissions in one call, in this order.
        assertEquals(Arrays.asList(BOTH), Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void cancelInThePermissionDialogFinishes() {
        SplashActivity splash = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denialShowsSettingsDialogWhoseButtonOpensThisAppsDetails() {
        SplashActivity splash = splash();
        // Uses the same request code as Host.startApp. Denying either permission leads to the
        // settings dialog; this test and cancelInTheSettingsDialogFinishes deny different ones.
        splash.onRequestPermissionsResult(124, BOTH,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_permission_notification), text(dialog));
        dialog.findViewById(R.id.button_right).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent opens this package's details page through a package: URI, and the splash
        // finishes after starting it.
        assertEquals("package:com.tortetix.radiolooktungonline", settings.getData().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelInTheSettingsDialogFinishes() {
        SplashActivity splash = splash();
        splash.onRequestPermissionsResult(124, BOTH,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsNoInternetDialogAndOkFinishes() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkCheck.isConnect return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        SplashActivity splash = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.network_error), text(dialog));
        dialog.findViewById(R.id.btnAction).performClick();
        assertTrue(splash.isFinishing());
        // OK closes the app, so no next activity is started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
