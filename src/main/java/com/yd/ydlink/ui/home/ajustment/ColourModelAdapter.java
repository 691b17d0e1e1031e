/*
 * Feeds a list of ColourModel entries to an AdapterView, one model_item row per entry with its
 * name and a select icon. selectPosition marks at most one row, -1 for none, and is set through
 * setSelectIndex; the icon changes only when rows are rebound. Rows are recycled through a
 * ViewColourHolder kept as the view tag.
 */
package com.yd.ydlink.ui.home.ajustment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.ydlink.R;

import java.util.List;

public class ColourModelAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount reflects the list's size at each call.
     */
    List<ColourModel> colourList;
    Context context;
    LayoutInflater mInflater;
    int selectPosition = -1;
    public ColourModelAdapter(Context context, List<ColourModel> colours) {
        this.context = context;
        colourList = colours;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return colourList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ColourModel.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        ViewColourHolder holder;
        // Views are looked up only for a new row; a recycled row reuses the holder from its tag.
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.model_item,viewgroup,false);
            holder =new ViewColourHolder();
            holder.name=convertView.findViewById(R.id.id_name);
            holder.select=convertView.findViewById(R.id.id_select);
            convertView.setTag(holder);
        }else {
            holder = (ViewColourHolder) convertView.getTag();
        }
        holder.name.setText(colourList.get(i).getName());
        holder.select.setImageDrawable(null);
        // Both branches set the icon because a recycled row may still show it from its earlier
        // position.
        if(selectPosition == i){
            holder.select.setImageResource(R.mipmap.select);
        }else{
            holder.select.setImageDrawable(null);
        }
        return convertView;
    }

    public void setSelectIndex(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
