/*
 * Holds one picker row's name text and tick image, stored as the row view's tag for reuse.
 */
package com.yd.ydlink.ui.home.control;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView name;
    ImageView select;
}
