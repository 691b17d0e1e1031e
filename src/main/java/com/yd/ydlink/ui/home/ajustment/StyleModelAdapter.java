/*
 * Backs the style ListView. getView reuses recycled rows through a ViewHolder kept in the view
 * tag, fills each row with the style name, and shows the select image only on the row equal to
 * selectPosition.
 */
package com.yd.ydlink.ui.home.ajustment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yd.ydlink.R;

import java.util.List;

/**
 * Shows StyleModel names in the style pop-up and ticks the selected row.
 */
public class StyleModelAdapter extends BaseAdapter {
    /**
     * Kept as passed in, so later changes to the caller's list appear on the next redraw.
     */
    List<StyleModel> styleList;
    LayoutInflater mInflater;
    /**
     * -1 means no row is selected.
     */
    int selectPosition = -1;

    public StyleModelAdapter(Context context, List<StyleModel> styles) {
        styleList = styles;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the StyleModel at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        ViewHolder holder;
        // A new row is inflated once and its two views cached in the tag; a recycled row takes
        // them from the tag instead of searching again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.model_item, viewgroup, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.id_name);
            holder.select = convertView.findViewById(R.id.id_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(styleList.get(i).getName());
        if (selectPosition == i) {
            holder.select.setImageResource(R.mipmap.select);
        } else {
            // Clears a tick that a recycled row may still carry from an earlier position.
            holder.select.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * The caller calls notifyDataSetChanged for the tick to move.
     */
    public void setSelectIndex(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
