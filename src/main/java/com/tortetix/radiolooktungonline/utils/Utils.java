package com.tortetix.radiolooktungonline.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class Utils {

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public boolean isTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
