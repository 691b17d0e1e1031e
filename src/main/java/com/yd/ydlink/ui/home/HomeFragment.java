/*
 * Shows nearby Bluetooth LE devices in a list and keeps a scan running while the screen is in
 * front. onActivityCreated takes a DeviceViewModel scoped to the activity, so it outlives this
 * fragment's view, and binds its device LiveData to a DeviceListAdapter. onResume checks GPS, then
 * starts a Handler task that asks the view model to scan every 5 seconds unless BleManager is
 * already scanning. onStop, onDestroyView, onDestroy and hiding each cancel a running scan and
 * remove that task. sentNotification switches MainActivity to tab 0.
 */
package com.yd.ydlink.ui.home;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleScanState;
import com.hjq.permissions.XXPermissions;
import com.yd.ydlink.MainActivity;
import com.yd.ydlink.Notification;
import com.yd.ydlink.R;
import com.yd.ydlink.utils.Environments;

public class HomeFragment extends Fragment implements View.OnClickListener, Notification {
    private String TAG = "HomeFragment";

    private DeviceViewModel mViewModel;
    private View view;
    /**
     * Both are created in onResume, handler first, so a non-null runnable means handler is also
     * set; the null checks before removeCallbacks rely on that order.
     */
    Handler handler;
    Runnable runnable;
    DeviceListAdapter listAdapter;
    private TextView homeNext;
    private RecyclerView recyclerView;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in a field so onActivityCreated can find the RecyclerView in it later.
        view = inflater.inflate(R.layout.home_fragment, container, false);
        return  view;
    }

    ImageView helpView;

    @Override
    public void onResume() {
        super.onResume();
        // Only shows a toast when the GPS provider is off; the scan loop below starts either way.
        checkGpsOpen();
        // A pause without a stop leaves the last loop posted; it is cancelled before a new one.
        if(runnable!=null)
            handler.removeCallbacks(runnable);
        // A no-argument Handler binds to the calling thread's Looper, the main thread here, so
        // each run and each scan request happen on the UI thread.
        handler = new Handler();
        // 每5秒检查一次，未在扫描时重新开始扫描
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"SCAN TASK");
                    // Skips a tick while a scan is still in progress, so a scan lasting more than
                    // 5 seconds is not restarted partway.
                    if(!BleManager.getInstance().getScanSate().equals(BleScanState.STATE_SCANNING)){
                        Log.e(TAG,"SCAN TASK start");
                        mViewModel.scan();
                    }
                    // Reposts itself, so the loop runs until removeCallbacks in onStop,
                    // onDestroyView, onDestroy, onHiddenChanged or the next onResume.
                    handler.postDelayed(this, 5000);
            }
        };
        // The first pass runs at once instead of after the 5 second delay.
        runnable.run();
    }

    //检查定位权限
    void checkLocationPermission(){
        boolean isPermissionGranted =  XXPermissions.isGranted(Environments.getApplication(), android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);



    }

    //检查GPS是否打开
    void checkGpsOpen(){

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(Environments.getApplication(),"GPS service is not turned on",Toast.LENGTH_LONG).show();
        }else{
            checkLocationPermission();

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the same instance and its device list survive this fragment's
        // view being recreated.
        mViewModel = new ViewModelProvider(getActivity()).get(DeviceViewModel.class);

        recyclerView= view.findViewById(R.id.device_recycle_view);
        listAdapter = new DeviceListAdapter(getActivity(), mViewModel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Tied to the view lifecycle, so the observer is dropped with the view and a recreated
        // view registers a new one.
        mViewModel.getDevices().observe(getViewLifecycleOwner(), devices -> listAdapter.setDeviceList(devices));
    }
    @Override
    public void onStop() {
        Log.e(TAG,"onStop");
        super.onStop();
        StopScan();
        if(runnable!=null)
            handler.removeCallbacks(runnable);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        super.onDestroy();
        StopScan();
        if(runnable!=null)
            handler.removeCallbacks(runnable);
    }

    /**
     * cancelScan is called only when BleManager reports an active scan.
     */
    private void StopScan() {
        if(BleManager.getInstance().getScanSate().equals(BleScanState.STATE_SCANNING))
            BleManager.getInstance().cancelScan();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG,"onDestroyView");
        super.onDestroyView();
        StopScan();
        if(runnable!=null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG,"onHiddenChanged");
        super.onHiddenChanged(hidden);

        // Only hiding stops the loop; showing the fragment again does not restart it, which
        // happens at the next onResume.
        if(hidden){
            StopScan();
            if(runnable!=null)
                handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void sentNotification(String msg) {
        ((MainActivity)  getActivity()).selectTab(0);
    }

}
