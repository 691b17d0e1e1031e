/*
 * Builds the customization menu for the device selected in the shared DeviceViewModel and routes
 * taps on it to the EQ, light or control pages. On view creation it reads the selected device
 * once, requests its info if it is already connected or otherwise starts a connection, and picks
 * which entries to show from the model string. It then observes the device so that its dp JSON
 * fills in the software version. Each page opens by replacing the activity's id_content container
 * and adding the step to the back stack. Taps other than back first require Bluetooth on and the
 * device connected.
 */
package com.yd.ydlink.ui.home.custom;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.yd.ydlink.R;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.ui.home.DeviceViewModel;
import com.yd.ydlink.ui.home.ajustment.LightAjustFragment;
import com.yd.ydlink.ui.home.control.ControlSettingFragment;
import com.yd.ydlink.ui.home.eq.EqSettingFragment;
import com.yd.ydlink.utils.Environments;
import com.yd.ydlink.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class CustomizeSettingFragment extends Fragment implements View.OnClickListener {

    private static CustomizeSettingFragment customizeSettingFragment;
    private String TAG = "CustomizeSettingFragment";
    /**
     * Name of the sub-page last opened ("eq", "light" or "control"). The fallback branch of
     * setEvent reopens that page, and while this is null that branch shows a hint toast instead.
     */
    private String selected;
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance the EQ page uses
     * and the selected device is shared between them.
     */
    private DeviceViewModel deviceModel;

    ImageView eqView;
    View eq;
    ImageView controlView;
    View control;
    ImageView backView;

    ImageView lightView;
    View light;

    TextView versionText;

    TextView next;
    /**
     * Hold the manager and transaction from the latest goto call; hideOthers reads both, so it
     * depends on a goto method having run first.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private LightAjustFragment lightAjustFragment;


    public static CustomizeSettingFragment newInstance() {
        return new CustomizeSettingFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.customize_setting_fragment, container, false);
        // The null check keeps one view model reference per fragment instance when the view is
        // recreated.
        if (deviceModel == null) {
            deviceModel = new ViewModelProvider(getActivity()).get(DeviceViewModel.class);
        }

        eqView = view.findViewById(R.id.eq_click);
        controlView = view.findViewById(R.id.control_click);
        lightView = view.findViewById(R.id.light_click);
        backView = view.findViewById(R.id.custom_back);

        control = view.findViewById(R.id.cs_control);
        eq = view.findViewById(R.id.cs_eq);
        light = view.findViewById(R.id.cs_light);
        versionText = view.findViewById(R.id.device_version);


        eqView.setOnClickListener(this);
        controlView.setOnClickListener(this);
        lightView.setOnClickListener(this);

        backView.setOnClickListener(this);


        // Reads the current value once; a device must already be selected, since its fields are
        // used straight away.
        Device device = deviceModel.getSelectedDevice().getValue();
        Log.e(TAG, "CURRENT DEVICE INFO" + device.getConnected() + "---" + device.getModel());

        // A connected flag of 1 means the link exists, so only a device info request is sent; any
        // other value starts a connection to the same MAC.
        if (device.getConnected() == 1)
        {
            deviceModel.getDeviceInfo(device.getMac());
        }
        else
        {
            deviceModel.connect(device.getMac());
        }
        // boom models offer light settings instead of control settings
        if (device.getModel().equals("boom01") || device.getModel().equals("boom02"))
        {
            light.setVisibility(View.VISIBLE);
            eq.setVisibility(View.VISIBLE);
            control.setVisibility(View.GONE);
        }
        else{
            light.setVisibility(View.GONE);
            eq.setVisibility(View.VISIBLE);
            control.setVisibility(View.VISIBLE);
        }

        // Bound to the view lifecycle, so the observer is dropped when this view is destroyed;
        // each new device value refreshes the version text.
        deviceModel.getSelectedDevice().observe(getViewLifecycleOwner(), device1 -> { updateUi(device1); });
        return view;
    }

    /**
     * The dp string is a JSON object whose keys are decimal dp ids and whose values deserialize to
     * DpFrame. Only id 2 is handled: {"2": {...}} with an int value of 3 shows "Device software
     * version:3", and other ids are skipped. An empty dp or a null parse result returns without
     * touching the view, while a key that is not a decimal number makes Integer.parseInt throw.
     */
    void updateUi(Device device)
    {
        if (StringUtils.isEmpty(device.getDp()))
            return;
        JSONObject jsonObject = JSON.parseObject(device.getDp());
        if (jsonObject == null)
            return;
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            DpFrame dp = JSON.toJavaObject((JSON) jsonObject.get(entry.getKey()), DpFrame.class);
            switch (Integer.parseInt(entry.getKey()))
            {
                case 0x2:
                    int version = dp.getIntValue();
                    versionText.setText("Device software version:" + version);
                    break;
            }
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * The back icon always acts. Other clicks only act when Bluetooth is on and BleManager reports
     * the selected device as connected. Otherwise a toast is shown using the application context.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_back) {
            setEvent(v);
        } else if (!BleManager.getInstance().isBlueEnable()) {
            Toast.makeText(Environments.getApplication(), "ble not enable", Toast.LENGTH_SHORT).show();
        } else if (!BleManager.getInstance().isConnected(deviceModel.getSelectedDevice().getValue().getMac())) {
            Toast.makeText(Environments.getApplication(), "device not connect", Toast.LENGTH_SHORT).show();
        } else {
            setEvent(v);
        }
    }

    /**
     * Dispatches by view id: the three entries record the choice and open their page, the back
     * icon pops the activity's back stack, and any other id replays the last recorded choice.
     */
    void setEvent(View v)
    {
        Log.e(TAG, "onclick");
        if (v.getId() == R.id.eq_click) {
            selected = "eq";
            Log.e(TAG, "EQ CLICK");
            gotoEqPage();
        }else if (v.getId() == R.id.light_click) {
            Log.e(TAG, "LIGHT CLICK");
            selected = "light";
            gotoLightPage();
        } else if (v.getId() == R.id.control_click) {
            selected = "control";
            Log.e(TAG, "CONTROL CLICK");
            gotoControlPage();
        }
        else if(v.getId() == R.id.custom_back) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Log.e(TAG, "NEXT CLICK");

            if (selected == null) {
                Toast toast = Toast.makeText(getContext(), R.string.desc_setting, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (selected == "eq") {
                gotoEqPage();
            } else if (selected == "light") {
                gotoLightPage();
            } else if (selected == "control") {
                gotoControlPage();
            }
        }
    }

    /**
     * Restores the default icons of the three entries.
     */
    private void resetImgs(){
        eqView.setImageResource(R.mipmap.eq);
        controlView.setImageResource(R.mipmap.control);
        lightView.setImageResource(R.mipmap.light);
    }

    /**
     * Each goto method creates a fresh transaction and a fresh fragment. addToBackStack records
     * the replace, so popping the back stack reverses it and shows this menu again.
     */
    public void gotoLightPage()
    {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        LightAjustFragment fragment = new LightAjustFragment();
        fragmentTransaction.replace(R.id.id_content, fragment);
        fragmentTransaction.commit();
    }

    public void gotoControlPage(){
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        ControlSettingFragment controlSettingFragment = new ControlSettingFragment();
        fragmentTransaction.replace(R.id.id_content, controlSettingFragment);
        fragmentTransaction.commit();
    }

    public void gotoEqPage()
    {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        EqSettingFragment eqSettingFragment = new EqSettingFragment();
        fragmentTransaction.replace(R.id.id_content, eqSettingFragment);
        fragmentTransaction.commit();
    }

    /**
     * Same steps as gotoLightPage; it also opens a new LightAjustFragment in id_content.
     */
    public void gotoAjustmentPage(){
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        LightAjustFragment ajustFragment = new LightAjustFragment();
        fragmentTransaction.replace(R.id.id_content, ajustFragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds a hide for every fragment the stored manager holds to the stored transaction.
     */
    private void hideOthers() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f:fragments) {
            fragmentTransaction.hide(f);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
