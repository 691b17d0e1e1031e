/*
 * Keeps a colour list row's name text and selection icon together.
 */
package com.yd.ydlink.ui.home.ajustment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 颜色弹窗布局
 */
class ViewColourHolder {
    TextView name;
    ImageView select;
}
