/*
 * Holds a process-wide Context and MainActivity in static fields for code that has no Context of
 * its own, such as ResUtils. The getters return null until the matching setter has run.
 */
package com.yd.ydlink.utils;

import android.content.Context;

import com.yd.ydlink.MainActivity;

public class Environments {

    private static final String TAG = "Environments";
    private static Context mContext;
    private static MainActivity mainActivity;

    public static Context getApplication() {
        return mContext;
    }


    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Must be called before any ResUtils lookup, since those all go through getApplication.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
    //Context 的 代理 Activity
    public static void setActivity(MainActivity activity) {
        mainActivity = activity;
    }
}
