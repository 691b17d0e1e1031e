/*
 * Shows an equalizer page with seven preset buttons and ten band sliders for the device selected
 * in the activity-scoped DeviceViewModel. Tapping a preset switches every button to the off look,
 * marks the tapped one as on, shows its name from eqMap and sends the preset index through
 * setEqModel. Releasing any slider sends all ten slider positions at once as a 10-byte array
 * through setEqValue. The device's dp JSON is observed and applied back: dp id 0x71 sets the shown
 * preset and dp id 0x72 sets the sliders. The view model is assigned in onActivityCreated, after
 * onCreateView has wired the listeners.
 */
package com.yd.ydlink.ui.home.eq;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.ydlink.R;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.ui.home.DeviceViewModel;
import com.yd.ydlink.utils.ResUtils;
import com.yd.ydlink.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class EqSettingFragment extends Fragment implements View.OnClickListener{

    private DeviceViewModel mViewModel;
    private String TAG = "EqSettingFragment";

    ImageView backView;
    /**
     * button0 to button6 stand for presets 0 to 6, the same indexes used as eqMap keys.
     */
    TextView button0, button1, button2, button3, button4, button5, button6;

    TextView selectEq;
    SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5, seekBar6, seekBar7, seekBar8, seekBar9, seekBar10;

    /**
     * Maps a preset index to its display name and is filled once when the class is loaded.
     * LinkedHashMap keeps the order 0 to 6, and the same indexes are sent by setEqModel and read
     * back under dp id 0x71.
     */
    static Map<Integer, String> eqMap = new LinkedHashMap<Integer, String>();

    public static EqSettingFragment newInstance() {
        return new EqSettingFragment();
    }

    static
    {
        eqMap.put(0, ResUtils.getString(R.string.eq_default));
        eqMap.put(1, ResUtils.getString(R.string.eq_rock));
        eqMap.put(2, ResUtils.getString(R.string.eq_pop));
        eqMap.put(3, ResUtils.getString(R.string.eq_classic));
        eqMap.put(4, ResUtils.getString(R.string.eq_jazz));
        eqMap.put(5, ResUtils.getString(R.string.eq_country));
        eqMap.put(6, ResUtils.getString(R.string.eq_custom));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.eq_setting_fragment, container, false);
        backView = view.findViewById(R.id.eq_back);
        backView.setOnClickListener(this);

        selectEq = view.findViewById(R.id.selectEq);

        button0 = view.findViewById(R.id.button0);
        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        button4 = view.findViewById(R.id.button4);
        button5 = view.findViewById(R.id.button5);
        button6 = view.findViewById(R.id.button6);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);

        // The ten sliders map in order to bands 0 to 9 of the EQ byte array, both when sending and
        // when applying device data.
        seekBar1 = view.findViewById(R.id.seekBarContainer1);
        seekBar2 = view.findViewById(R.id.seekBarContainer2);
        seekBar3 = view.findViewById(R.id.seekBarContainer3);
        seekBar4 = view.findViewById(R.id.seekBarContainer4);
        seekBar5 = view.findViewById(R.id.seekBarContainer5);
        seekBar6 = view.findViewById(R.id.seekBarContainer6);
        seekBar7 = view.findViewById(R.id.seekBarContainer7);
        seekBar8 = view.findViewById(R.id.seekBarContainer8);
        seekBar9 = view.findViewById(R.id.seekBarContainer9);
        seekBar10 = view.findViewById(R.id.seekBarContainer10);

        // Listeners are attached here, but their handlers call mViewModel, which is only assigned
        // later in onActivityCreated.
        initSeekBarEvent();

        return view;
    }

    /**
     * All ten listeners act only in onStopTrackingTouch, so a drag sends one update when the
     * finger lifts rather than one per step. Calls to setProgress from updateUi do not trigger
     * onStopTrackingTouch, so applying values read from the device does not send them back.
     */
    void initSeekBarEvent()
    {
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });

        seekBar10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setEqValue();
            }
        });
    }

    /**
     * Sends the whole band set even when only one slider moved: index 0 is seekBar1 and index 9 is
     * seekBar10.
     */
    void setEqValue()
    {
        byte [] value = new byte[10];
        // The int progress is narrowed to a byte, keeping only its low 8 bits: 20 stays 20, while
        // 200 becomes -56 (bit pattern 0xC8).
        value[0] = (byte)seekBar1.getProgress();
        value[1] = (byte)seekBar2.getProgress();
        value[2] = (byte)seekBar3.getProgress();
        value[3] = (byte)seekBar4.getProgress();
        value[4] = (byte)seekBar5.getProgress();
        value[5] = (byte)seekBar6.getProgress();
        value[6] = (byte)seekBar7.getProgress();
        value[7] = (byte)seekBar8.getProgress();
        value[8] = (byte)seekBar9.getProgress();
        value[9] = (byte)seekBar10.getProgress();
        mViewModel.setEqValue(value);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same provider scope as CustomizeSettingFragment, so this is the instance whose selected
        // device that menu already set.
        mViewModel = new ViewModelProvider(getActivity()).get(DeviceViewModel.class);
        // Fills the views at once with the current device. The observer registered next also
        // delivers the current value once the view lifecycle starts, so updateUi can run twice for
        // one device, which only sets the same views again.
        updateUi(mViewModel.getSelectedDevice().getValue());
        mViewModel.getSelectedDevice().observe(getViewLifecycleOwner(), device -> updateUi(device));
    }

    /**
     * dp is a JSON object keyed by decimal dp ids, so 0x71 and 0x72 match the keys "113" and
     * "114". Other keys are ignored, an empty dp or a null parse result returns early, and a key
     * that is not a decimal number makes Integer.parseInt throw.
     */
    void updateUi(Device device)
    {
        if (StringUtils.isEmpty(device.getDp()))
            return;
        JSONObject jsonObject = JSON.parseObject(device.getDp());
        Log.e(TAG, device.getDp());
        if (jsonObject == null)
            return;
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            DpFrame dp = JSON.toJavaObject((JSON) jsonObject.get(entry.getKey()), DpFrame.class);
            switch (Integer.parseInt(entry.getKey()))
            {
                // selected EQ preset
                case 0x71:
                    int model = dp.getIntValue();
                    // An index that is not in eqMap gives null, which leaves the label empty, and
                    // setEqData then turns no button on.
                    selectEq.setText(eqMap.get(model));
                    Log.e(TAG, "EQ MODEL-----------"+model);
                    // All buttons go to off first because setEqData only turns one on; offButton
                    // does not use its argument.
                    offButton(null);
                    setEqData(model);
                    break;
                // per-band EQ levels
                case 0x72:
                    // Raw bytes, one per band in slider order.
                    byte[] eqValue = dp.getRaw();
                    Log.e(TAG, "update eq value"+ eqValue.length);
                    // Fewer than ten bytes leaves every slider unchanged; bytes past the tenth are
                    // ignored.
                    if (eqValue.length >= 10)
                    {
                        // Each byte is sign-extended when passed as an int, so a stored 0xC8
                        // arrives as -56 rather than 200.
                        seekBar1.setProgress(eqValue[0]);
                        seekBar2.setProgress(eqValue[1]);
                        seekBar3.setProgress(eqValue[2]);
                        seekBar4.setProgress(eqValue[3]);
                        seekBar5.setProgress(eqValue[4]);
                        seekBar6.setProgress(eqValue[5]);
                        seekBar7.setProgress(eqValue[6]);
                        seekBar8.setProgress(eqValue[7]);
                        seekBar9.setProgress(eqValue[8]);
                        seekBar10.setProgress(eqValue[9]);
                    }
                    break;
            }
        }
    }

    /**
     * Only turns on the button for the given index and never turns the others off, so callers
     * reset them with offButton first; an index outside 0 to 6 leaves every button off.
     */
    void setEqData(int model)
    {
        if (model == 0)
        {
            button0.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button0.setText(R.string.eq_on);
        }
        else if (model == 1) {
            button1.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button1.setText(R.string.eq_on);
        }
        else if (model == 2) {
            button2.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button2.setText(R.string.eq_on);
        }
        else if (model == 3) {
            button3.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button3.setText(R.string.eq_on);
        }
        else if (model == 4) {
            button4.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button4.setText(R.string.eq_on);
        }
        else if (model == 5) {
            button5.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button5.setText(R.string.eq_on);
        }
        else if (model == 6) {
            button6.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button6.setText(R.string.eq_on);
        }
    }

    /**
     * Preset taps follow one order: reset all buttons, mark the tapped one on, show its name, then
     * send its index. The UI changes before any reply, and a later dp 0x71 update from the device
     * sets the buttons again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eq_back) {
            Log.e(TAG, "eq_back back onClick");
            // Back pops the activity's back stack; when this page was opened from the
            // customization menu, this reverses that replace and shows the menu again.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v.getId() == R.id.button0) {
            Log.e(TAG, "button0 onClick");
            offButton(v);
            button0.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));

            button0.setText(R.string.eq_on);

            selectEq.setText(eqMap.get(0));
            mViewModel.setEqModel(0);
        }
        else if (v.getId() == R.id.button1) {
            Log.e(TAG, "button1 onClick");
            offButton(v);
            button1.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button1.setText(R.string.eq_on);

            selectEq.setText(eqMap.get(1));
            mViewModel.setEqModel(1);
        }
        else if (v.getId() == R.id.button2) {
            Log.e(TAG, "button2 onClick");
            offButton(v);
            button2.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button2.setText(R.string.eq_on);
            selectEq.setText(eqMap.get(2));
            mViewModel.setEqModel(2);
        }
        else if (v.getId() == R.id.button3) {
            Log.e(TAG, "button3 onClick");
            offButton(v);
            button3.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));

            button3.setText(R.string.eq_on);
            selectEq.setText(eqMap.get(3));
            mViewModel.setEqModel(3);
        }
        else if (v.getId() == R.id.button4) {
            Log.e(TAG, "button4 onClick");
            offButton(v);
            button4.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button4.setText(R.string.eq_on);
            selectEq.setText(eqMap.get(4));
            mViewModel.setEqModel(4);
        }
        else if (v.getId() == R.id.button5) {
            Log.e(TAG, "button5 onClick");
            offButton(v);
            button5.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button5.setText(R.string.eq_on);
            selectEq.setText(eqMap.get(5));
            mViewModel.setEqModel(5);
        }
        else if (v.getId() == R.id.button6) {
            Log.e(TAG, "button5 onClick");
            offButton(v);
            button6.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_on));
            button6.setText(R.string.eq_on);
            selectEq.setText(eqMap.get(6));
            mViewModel.setEqModel(6);
        }
    }

    /**
     * Enables or disables all ten sliders.
     */
    void enableSeekBar(boolean enable)
    {
        seekBar1.setEnabled(enable);
        seekBar2.setEnabled(enable);
        seekBar3.setEnabled(enable);
        seekBar4.setEnabled(enable);
        seekBar5.setEnabled(enable);
        seekBar6.setEnabled(enable);
        seekBar7.setEnabled(enable);
        seekBar8.setEnabled(enable);
        seekBar9.setEnabled(enable);
        seekBar10.setEnabled(enable);
    }

    /**
     * Sets all seven preset buttons to the off text and off drawable. The view argument is never
     * read, which is why updateUi can pass null.
     */
    void offButton(View v)
    {
        button0.setText(R.string.off);
        button1.setText(R.string.off);
        button2.setText(R.string.off);
        button3.setText(R.string.off);
        button4.setText(R.string.off);
        button5.setText(R.string.off);
        button6.setText(R.string.off);
        button0.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button1.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button2.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button3.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button4.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button5.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
        button6.setBackground(ResUtils.getDrawable(R.drawable.eq_button_frame_shape_off));
    }
}
