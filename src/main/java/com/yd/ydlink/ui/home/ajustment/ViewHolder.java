/*
 * Keeps a style list row's name text and selection icon together.
 */
package com.yd.ydlink.ui.home.ajustment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于表示灯风格弹窗布局
 */
class ViewHolder {
    TextView name;
    ImageView select;
}
