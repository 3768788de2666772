package com.tortetix.radiolooktungonline.utils;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.tortetix.radiolooktungonline.pojo.Station;

import java.util.ArrayList;

/**
 * State shared by MainActivity, the fragments, PlayerService and MyPhoneReceiver, and the
 * server addresses.
 */
public class Constants {
    // The feed and report server: the stand-in in stubs/server, on this machine.
    public static final String BASE_URL = "http://localhost:8765/";
    public static final String THUMBLOCATION = "images/";
    public static final String ADS_URL = BASE_URL + "api/stations?key=";
    public static final String ADS_KEY = "looktung";
    public static final String ADS_MORE = BASE_URL + "api/more";
    public static final String APP_REPORT = BASE_URL + "api/report";

    // The play queue and the index of the station in it.
    public static ArrayList<Station> arrayList_play = new ArrayList<>();
    public static int playPos = 0;

    public static boolean isPlaying = false;
    public static boolean isPlayed = false;
    public static boolean isFromNoti = false;
    public static boolean isAppOpen = false;
    public static boolean isAppFirst = true;
    // This app plays online stations only.
    public static boolean isOnline = true;
    public static boolean isRepeat = false;
    public static boolean isShuffle = false;

    // The MainActivity showing, cast to it by PlayerService and MyPhoneReceiver.
    public static Context context;
    public static SimpleExoPlayer exoPlayer;
}
