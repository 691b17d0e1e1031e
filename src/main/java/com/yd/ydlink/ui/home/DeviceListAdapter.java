/*
 * Binds the home list's rows to stored Device objects. Row gestures go to the shared
 * DeviceViewModel, and the fragment swap goes through the activity's fragment manager.
 */
package com.yd.ydlink.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yd.ydlink.R;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.ui.home.custom.CustomizeSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: each row shows a device's icon and name. A tap selects the device and opens its
 * settings hub; a long press asks to delete it.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private final FragmentActivity activity;
    private final DeviceViewModel viewModel;
    /**
     * Starts empty, so getItemCount is 0 until setDeviceList runs. The list passed there is kept
     * as given, not copied.
     */
    private List<Device> deviceList = new ArrayList<>();

    public DeviceListAdapter(FragmentActivity activity, DeviceViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    public void setDeviceList(List<Device> devices) {
        deviceList = devices;
        // Redraws every row, since no per-item change is reported.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Inflating with the
        // activity keeps the activity's theme.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device device = deviceList.get(position);
        holder.icon.setImageResource(device.getIcon());
        holder.name.setText(device.getName());
        // The view model is told the selection before the settings hub replaces Home, so the
        // selection is already set when the hub is created. addToBackStack lets back return to
        // Home.
        holder.itemView.setOnClickListener(v -> {
            viewModel.setSelectedDevice(device);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, CustomizeSettingFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        });
        // Returns true to consume the press, so no tap fires after the long press.
        holder.itemView.setOnLongClickListener(v -> {
            viewModel.deleteDevice(device);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_icon);
            name = itemView.findViewById(R.id.device_name);
        }
    }
}
