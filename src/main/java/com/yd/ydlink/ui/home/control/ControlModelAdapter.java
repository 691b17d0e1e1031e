/*
 * Supplies ControlModel rows to a ListView, showing each row's name and a tick image on the row
 * whose position equals selectPosition. Row views are reused through a ViewHolder stored as the
 * view's tag. The caller sets the ticked row with setSelectIndex and must then call
 * notifyDataSetChanged to redraw.
 */
package com.yd.ydlink.ui.home.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yd.ydlink.R;

import java.util.List;

public class ControlModelAdapter extends BaseAdapter {
    Context context;
    List<ControlModel> controlModels;
    LayoutInflater mInflater;
    /**
     * Position of the ticked row, starting at 0 (the first row). setSelectIndex only stores it, so
     * rows already on screen keep their old tick until the list is redrawn.
     */
    int selectPosition = 0;
    public ControlModelAdapter(Context context, List<ControlModel> controlModels) {
        this.context = context;
        this.controlModels = controlModels;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return controlModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ControlModel; code that needs the model indexes its
        // own list instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when the ListView has none to reuse; otherwise the
        // holder saved in the tag avoids looking up the child views again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.control_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.id_control_name);
            holder.select = convertView.findViewById(R.id.id__control_select);

            //save the view holder with the view(set the tag)
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(controlModels.get(position).getName());
        // A reused view may still show the tick from the row it last displayed, so the image is
        // cleared before the check below decides whether to set it.
        holder.select.setImageDrawable(null);
        if(selectPosition == position){
            holder.select.setImageResource(R.mipmap.select);
        }else{
            holder.select.setImageDrawable(null);
        }
        return convertView;

    }
    public void setSelectIndex(int i){
        selectPosition = i;
    }
}
