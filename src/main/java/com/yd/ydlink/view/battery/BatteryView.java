package com.yd.ydlink.view.battery;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The light page's battery: drawn as BatteryViewGrey draws it.
 */
public class BatteryView extends BatteryViewGrey {

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
