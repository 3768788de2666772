/*
 * Pauses the shared Constants.exoPlayer when a phone call rings or is answered and resumes it when
 * the line goes idle. Each change is mirrored on the play/pause icon of the MainActivity held in
 * Constants.context.
 */
package com.tortetix.radiolooktungonline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortetix.radiolooktungonline.MainActivity;
import com.tortetix.radiolooktungonline.utils.Constants;

public class MyPhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Log.d("999999", "extras "+extras);
        if (extras != null) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            Log.d("999999", "call state "+state);
            // Pausing here never clears Constants.isPlaying, so the flag is still true when the
            // IDLE state arrives after the call, and that is what lets playback resume.
            if(Constants.isPlaying) {
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Constants.exoPlayer.setPlayWhenReady(false); // pause music
                    ((MainActivity) Constants.context).changePlayPauseIcon(false);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Constants.exoPlayer.setPlayWhenReady(true); // resume music
                    ((MainActivity) Constants.context).changePlayPauseIcon(true);
                }
            }
        }
    }
}
