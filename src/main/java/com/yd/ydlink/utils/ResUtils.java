/*
 * Wraps Android resource lookups so callers need no Context: each call fetches the shared Context
 * from Environments. Most getters catch every exception, log it and return a default: "" for
 * strings, 0 for colors and sizes, null for drawables, -1 for identifiers, false for booleans, and
 * empty arrays. The unit converters and getDrawableArray have no catch, so a missing Context or a
 * bad id makes them throw.
 */
package com.yd.ydlink.utils;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ResUtils {

    private static final String TAG = "ResUtils";

    /**
     * Failures, including a Context that was never set, are swallowed without logging and give "".
     */
    public static String getResourceEntryName(int resid) {
        String name = "";
        try {
            name = Environments.getApplication().getResources().getResourceEntryName(resid);
        } catch (Exception e) {

        }
        return name;
    }


    public static String getResourceName(int resid) {
        String name = "";
        try {
            name = Environments.getApplication().getResources().getResourceName(resid);
        } catch (Exception e) {

        }
        return name;
    }

    public static int getColor(int resid) {
        // 0 is also fully transparent black, so a failed lookup looks the same as a real
        // transparent color.
        int color = 0;
        try {
            color = Environments.getApplication().getColor(resid);
        } catch (Exception e) {
            Log.e(TAG, "getColor:  resid is not validate:" + resid);
        }
        return color;
    }

    public static int getDimensionPixelSize(int resid) {
        int size = 0;
        try {
            size = Environments.getApplication().getResources().getDimensionPixelSize(resid);
        } catch (Exception e) {
            Log.e(TAG, "getDimensionPixelSize:  resid is not validate:" + resid);
        }
        return size;
    }

    public static String getString(int resid) {
        String str = "";
        try {
            str = Environments.getApplication().getString(resid);
        } catch (Exception e) {
            Log.e(TAG, "getColor:  resid is not validate:" + resid);
        }
        return str;
    }

    public static String getString(int resid, Object... vars) {
        String str = "";
        try {
            str = Environments.getApplication().getString(resid, vars);
        } catch (Exception e) {
            Log.e(TAG, "getString: the resId or vas  is not validate:resId = " + resid);
        }
        return str;
    }

    public static String getQuantityStrings(int resId, int quantity, Object... vars) {
        String value = "";
        try {
            value = Environments.getApplication().getResources().getQuantityString(resId, quantity, vars);
        } catch (Exception e) {
            Log.e(TAG, "getQuantityStrings: the resId or vas  is not validate:resId = " + resId, e);
        }
        return value;
    }


    public static Drawable getDrawable(int resid) {
        Drawable drawable = null;
        try {

            drawable = Environments.getApplication().getDrawable(resid);
        } catch (Exception e) {
            Log.e(TAG, "getDrawable: the resId or vas  is not validate:resId = " + resid);
        }
        return drawable;
    }


    public static int getIdentifier(String name, String defType, String defPackage) {

        // -1 is returned only when the lookup throws. A name that simply is not found gives 0 from
        // the framework, and isAvaliableRes treats both as invalid.
        int id = -1;
        try {
            id = Environments.getApplication().getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            Log.e(TAG, "getIdentifier: = " + defPackage + "." + defType + "." + name, e);
        }
        return id;
    }

    public static int getIdentifier(String name, String defType) {

        int id = -1;
        try {
            // Uses the app's own package, read from the shared Context.
            id = getIdentifier(name, defType, Environments.getApplication().getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "getIdentifier: = " + "contextPackage." + defType + "." + name, e);
        }
        return id;
    }


    public static int dp2px(float dpValue) {
        final float scale = Environments.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);        // dp = px / （像素密度 / 160）;
    }


    public static int px2dip(float pxValue) {
        //获取屏幕像素密度
        final float scale = Environments.getApplication().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public static int px2sp(float pxValue) {
        //获取字体像素密度
        final float fontScale = Environments.getApplication().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    public static int sp2px(float spValue) {
        final float fontScale = Environments.getApplication().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static boolean getBoolean(int id) {
        boolean isTrue = false;
        try {
            isTrue = Environments.getApplication().getResources().getBoolean(id);
        } catch (Exception e) {
            Log.e(TAG, "getDrawable: the resId or vas  is not validate:resId = " + id);
        }
        return isTrue;
    }

    public static String[] getStringArray(int id) {
        // Starts as an empty array so a failed lookup returns an empty array, not null.
        String[] str = new String[]{};
        try {
            str = Environments.getApplication().getResources().getStringArray(id);
        } catch (Exception e) {
            Log.e(TAG, "getDrawable: the resId or vas  is not validate:resId = " + id);
        }
        return str == null ? new String[]{} : str;
    }

    public static Drawable[] getDrawableArray(int id) {
        // Not guarded: an invalid id or missing Context throws here. The TypedArray is recycled
        // only after the loop, and only when no exception occurs.
        TypedArray typedArray = Environments.getApplication().getResources().obtainTypedArray(id);
        Drawable[] drawables = new Drawable[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int resId = typedArray.getResourceId(i, 0);
            if (resId != 0) {
                // Entries with no resource id (0), and drawables that fail to load, stay null in
                // the returned array, so its length always matches the typed array.
                drawables[i] = getDrawable(resId);
            }
        }
        typedArray.recycle();
        return drawables;
    }

    public static int[] getIntArray(int id) {
        int[] ints = new int[]{};
        try {
            ints = Environments.getApplication().getResources().getIntArray(id);
        } catch (Exception e) {
            Log.e(TAG, "getDrawable: the resId or vas  is not validate:resId = " + id);
        }
        return ints == null ? new int[]{} : ints;
    }


    public static boolean isAvaliableRes(int resId) {
        // Rejects both the -1 that getIdentifier returns on error and the 0 that means "not
        // found".
        return resId != -1 && resId != 0;
    }

}
