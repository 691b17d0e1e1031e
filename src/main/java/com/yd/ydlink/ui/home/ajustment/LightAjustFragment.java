/*
 * Shows and edits the state of a lamp device: power, brightness, saturation, sensor speed, style,
 * colour and battery level. It observes the selected Device in the activity-scoped
 * DeviceViewModel. On each change it parses the device's dp JSON, keyed by numeric ids, into the
 * seek bars, labels, colour picker and bulb icon. User actions go back through the same view
 * model: seek bar releases, colour picker selections, popup list picks and taps on the power icon.
 * The fields hValue, sValue and vValue hold the last known colour (hue in degrees; saturation and
 * value on a 0-1000 scale), shared by the dp parser, the saturation bar and the picker.
 * onCreateView must run before onActivityCreated, because initEvent attaches listeners to views
 * found there.
 */
package com.yd.ydlink.ui.home.ajustment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.yd.ydlink.utils.ByteTypeUtil;
import com.yd.ydlink.utils.ResUtils;
import com.yd.ydlink.utils.StringUtils;
import com.yd.ydlink.view.battery.BatteryView;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also handles clicks for the back icon, the power icon and both popups' cancel buttons; onClick
 * tells them apart by view id.
 */
public class LightAjustFragment extends Fragment implements View.OnClickListener {

    private String TAG = LightAjustFragment.class.getSimpleName();
    private DeviceViewModel mViewModel;
    TextView batteryTextView;   //电池电量
    BatteryView batteryView;    //电池视图
    TextView brightProcess; //亮度进度
    TextView saturationProcess;   //饱和度进度
    TextView senProcess;    //感应速度进度
    TextView light_style_value;   //显示灯样式的值
    TextView light_colour_value;   //显示灯颜色的值
    ListView styleListView;    //用于显示灯笼风格的下拉选择框
    SeekBar brightSeekBar;  //亮度设置滑块
    SeekBar saturationSeekBar;    //饱和度设置滑块
    SeekBar senSeekBar;     //灵敏度设置滑块
    ImageView backView; //返回图标
    ImageView light_power_view; //电源开关
    LinearLayout lightStyleView;   //选择灯笼类型的组件
    LinearLayout lightColourView;   //选择颜色的组建
    LinearLayout slider1;   //滑块1
    LinearLayout slider2;   //滑块2
    LinearLayout slider3;   //滑块3
    LinearLayout light_bottom;  //底部布局
    ColorPicker mColorPicker;   //颜色选择盘
    //选择列表数据
    List<StyleModel> styleModels;
    /**
     * Filled from R.array.colourModel. Positions in this list are the indices sent to
     * setColourModel and received as dp 110.
     */
    List<ColourModel> colourModels;
    //当前选中的风格
    StyleModel selectStyleModel;
    ColourModel selectColourModel;
    private int navigationHeight; //底部导航栏的高度
    //选择下拉框
    private PopupWindow popupWindow;
    private PopupWindow colourPopupWindow;
    /**
     * -1 means nothing chosen yet. The value changes only through dp 109/110 or a popup pick and
     * is handed to each new adapter so it can mark the current row.
     */
    int styleSelectIndex = -1;
    int colourSelectIndex = -1;
    ListView colourListView;
    int color = 0;
    /**
     * Hue in degrees, passed to Color.HSVToColor without scaling.
     */
    int hValue = 0;//hsv的h值
    /**
     * Saturation and value are stored as thousandths; the default 1000 becomes 1.0f after dividing
     * by 1000.
     */
    int sValue = 1000;//hsv的s值
    int vValue = 1000;//hsv的v值
    /**
     * 1 means on and any other value off. It is set from dp 100 and decides whether colour picker
     * changes repaint the bulb.
     */
    int powerFlag = 1;  //电源状态

    public static LightAjustFragment newInstance() {
        return new LightAjustFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.light_ajust_fragment, container, false);
        backView = view.findViewById(R.id.light_back);
        backView.setOnClickListener(this);
        mColorPicker = view.findViewById(R.id.color_picker);
        //初始化组件
        brightSeekBar = view.findViewById(R.id.light_bright);
        brightProcess = view.findViewById(R.id.light_bright_process);
        saturationSeekBar = view.findViewById(R.id.light_warn);
        saturationProcess = view.findViewById(R.id.light_warn_process);
        senSeekBar = view.findViewById(R.id.speed_sensitivity);
        senProcess = view.findViewById(R.id.speed_sensitivity_progress);
        lightStyleView = view.findViewById(R.id.light_style);
        lightColourView = view.findViewById(R.id.light_colour);
        light_style_value = view.findViewById(R.id.light_style_value);
        light_colour_value = view.findViewById(R.id.light_colour_value);
        batteryTextView = view.findViewById(R.id.battery);
        batteryView = view.findViewById(R.id.battery_view);
        light_power_view = view.findViewById(R.id.light_power);
        slider1 = view.findViewById(R.id.light_silder1);
        slider2 = view.findViewById(R.id.light_silder2);
        slider3 = view.findViewById(R.id.light_silder3);
        light_bottom = view.findViewById(R.id.light_bottom);
        light_power_view.setOnClickListener(this);
        // Builds the lists now so they exist before any popup opens; updateUi rebuilds them again
        // before indexing them with dp 109/110.
        initListData();
        return view;
    }

    /**
     * Replaces both lists with one model per string-array entry, so the array order defines the
     * indices used on the wire.
     */
    void initListData() {
        //初始化数据
        styleModels = new ArrayList<>();
        String[] styles = getResources().getStringArray(R.array.styleModel);
        for (int i = 0; i < styles.length; i++) {
            StyleModel m = new StyleModel(styles[i]);
            styleModels.add(m);
        }
        colourModels = new ArrayList<>();
        String[] colours = getResources().getStringArray(R.array.colourModel);
        for (int i = 0; i < colours.length; i++) {
            ColourModel m = new ColourModel(colours[i]);
            colourModels.add(m);
        }
    }

    /**
     * 初始化数据
     */
    private void initStyleModelDatas() {
        // A new adapter is built each time the popup opens, seeded with the stored index so the
        // current style shows as selected.
        StyleModelAdapter adapter = new StyleModelAdapter(getContext(), styleModels);
        adapter.setSelectIndex(styleSelectIndex);
        styleListView.setAdapter(adapter);
        styleListView.setOnItemClickListener((parent, view, position, id) -> {
            styleSelectIndex = position;
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
            selectStyleModel = styleModels.get(position);
            light_style_value.setText(selectStyleModel.getName());
            // The position index is sent, not the style name. It matches the value later read back
            // from dp 109.
            mViewModel.setStyleModel(styleSelectIndex);
            // popupWindow is always set here, because this listener only exists after
            // openPopupWindow has created it.
            popupWindow.dismiss();
        });
    }

    private void initColourModelDatas() {
        ColourModelAdapter adapter = new ColourModelAdapter(getContext(), colourModels);
        adapter.setSelectIndex(colourSelectIndex);
        colourListView.setAdapter(adapter);
        colourListView.setOnItemClickListener((parent, view, position, id) -> {
            colourSelectIndex = position;
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
            selectColourModel = colourModels.get(position);
            light_colour_value.setText(selectColourModel.getName());
            mViewModel.setColourModel(colourSelectIndex);
            colourPopupWindow.dismiss();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this fragment shares the same DeviceViewModel and selected
        // device as other fragments of that activity.
        mViewModel = new ViewModelProvider(getActivity()).get(DeviceViewModel.class);
        // Bound to the view lifecycle, so updates stop reaching views that have been destroyed.
        mViewModel.getSelectedDevice().observe(getViewLifecycleOwner(), device -> {
            Log.d(TAG, "当前选中的设备：" + device.getMac() + "---" + device.getModel());
            updateUi(device);
        });
        // Runs after mViewModel is assigned, because the listeners it installs call into the view
        // model.
        initEvent();
    }

    /**
     * 更新界面数据
     *
     * @param device
     */
    void updateUi(Device device) {
        Log.e(TAG, "current device:" + device.getMac() + "---" + device.getModel());
        // Only boom01 and boom02 devices with a non-empty dp string update the screen; for any
        // other device the views keep their previous values.
        if (device.getModel().equals("boom01") || device.getModel().equals("boom02")) {
            if (!StringUtils.isEmpty(device.getDp())) {
                Log.e(TAG, "更新UI");
                initListData();
                // The dp string is a JSON object whose keys are numeric id strings and whose
                // values are objects mapped onto DpFrame.
                JSONObject dpObject = JSONObject.parseObject(device.getDp());
                if (dpObject != null) {
                    for (Map.Entry<String, Object> entry : dpObject.entrySet()) {
                        // A value that is not a JSON node makes this cast throw. A key that is not
                        // numeric makes parseInt throw, and ids not listed below are ignored.
                        DpFrame dpFrame = JSONObject.toJavaObject((JSON) dpObject.get(entry.getKey()), DpFrame.class);
                        int id = Integer.parseInt(entry.getKey());
                        switch (id) {
                            case 100:
                                powerFlag = dpFrame.getIntValue();
                                if (powerFlag == 1) {
                                    LightOn();
                                } else {
                                    LightOff();
                                }
                                break;
                            case 103:
                                int brightValue = dpFrame.getIntValue();
                                // The device reports brightness on a 0-1000 scale and the bar
                                // shows percent. For example 750 becomes 75 and "75%"; integer
                                // division drops the remainder, so 755 also gives 75.
                                brightSeekBar.setProgress(brightValue / 10);
                                String brightPercent = brightValue / 10 + "%";
                                brightProcess.setText(brightPercent);
                                break;
                            case 105:
                                // Expects at least 12 hex characters in three 4-digit fields, H
                                // then S then V. For example "0078" "03e8" "01f4" gives h=120,
                                // s=1000, v=500, a fully saturated green at half value. A shorter
                                // string makes substring throw.
                                String colourValue = dpFrame.getStrValue();
                                String hHex = colourValue.substring(0, 4);
                                String sHex = colourValue.substring(4, 8);
                                String vHex = colourValue.substring(8, 12);
                                long h = Long.parseLong(hHex, 16);
                                long s = Long.parseLong(sHex, 16);
                                long v = Long.parseLong(vHex, 16);
                                // Saturation and value are divided by 1000 to get the 0-1 floats
                                // that HSVToColor expects.
                                int c = Color.HSVToColor(new float[]{h, s / 1000f, v / 1000f});
                                color = c;
                                hValue = (int) h;
                                sValue = (int) s;
                                vValue = (int) v;
                                // Saturation in thousandths shown as percent: 1000 becomes 100 and
                                // "100%".
                                saturationSeekBar.setProgress(sValue / 10);
                                saturationProcess.setText(sValue / 10 + "%");
                                // Setting both the new center colour and the colour puts the same
                                // colour in both halves of the center preview.
                                mColorPicker.setNewCenterColor(c);
                                mColorPicker.setColor(c);
                                break;
                            case 107:
                                int senValue = dpFrame.getIntValue();
                                // Sensitivity is shown unscaled, with no percent sign.
                                senSeekBar.setProgress(senValue);
                                senProcess.setText(senValue + "");
                                break;
                            case 109:
                                // The index is used directly, so a value outside styleModels makes
                                // get throw.
                                styleSelectIndex = dpFrame.getIntValue();
                                light_style_value.setText(styleModels.get(styleSelectIndex).getName());
                                break;
                            case 110:
                                colourSelectIndex = dpFrame.getIntValue();
                                light_colour_value.setText(colourModels.get(colourSelectIndex).getName());
                                break;
                            // Id 10 is the battery level, shown as a percent in both the icon and
                            // the label.
                            case 10:
                                int batteryValue = dpFrame.getIntValue();
                                batteryView.setPower(batteryValue);
                                batteryTextView.setText(batteryValue + "%");
                                break;
                        }
                    }
                    // Runs after all entries because entry order is not fixed. If dp 100 is
                    // handled before dp 105, LightOn uses the old picker colour, so the bulb is
                    // repainted here with the final one.
                    if (powerFlag == 1) {
                        setLightColor(mColorPicker.getColor());
                    } else {
                        LightOff();
                    }
                }
            }
        }

    }

    /**
     * 事件初始化
     */
    void initEvent() {
        // The label follows the thumb while dragging, but only the released value is sent, scaled
        // back by 10 (42 becomes 420).
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged--" + progress);
                brightProcess.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch--");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mViewModel.setLightBright(seekBar.getProgress() * 10);
                Log.e(TAG, "onStopTrackingTouch--");
            }
        });

        // While dragging, the picker center previews the colour with the new saturation; the
        // device gets the value only on release.
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "onProgressChanged--" + progress);
                saturationProcess.setText(progress + "%");
                // fromUser is not checked, so setProgress calls from updateUi also overwrite
                // sValue here.
                sValue = seekBar.getProgress() * 10;
                int c = Color.HSVToColor(new float[]{hValue, sValue / 1000f, vValue / 1000f});
                Log.e(TAG, "hValue--" + hValue + "--sValue--" + sValue + "--vValue--" + vValue);
                mColorPicker.setNewCenterColor(c);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch--");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Builds the same 12-character layout that dp 105 parses. For example h=120,
                // s=500, v=1000 gives "0078" "01f4" "03e8".
                sValue = seekBar.getProgress() * 10;
                String h = Integer.toString(hValue, 16);
                String s = Integer.toString(sValue, 16);
                String v = Integer.toString(vValue, 16);
                // Pads each part to four hex digits so the fields stay at fixed offsets.
                h = ByteTypeUtil.addZeroForLeft(h, 4);
                s = ByteTypeUtil.addZeroForLeft(s, 4);
                v = ByteTypeUtil.addZeroForLeft(v, 4);
                String hsv = h + s + v;
                Log.e(TAG, "hsv:" + hsv);
                mViewModel.setLight(hsv);
            }
        });

        senSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e(TAG, "senSeekBar onProgressChanged--" + progress);
                senProcess.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "senSeekBar onStartTrackingTouch--");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sensitivity goes to the view model unscaled, unlike brightness.
                mViewModel.setLightSenSpeed(seekBar.getProgress());
                Log.e(TAG, "senSeekBar onStopTrackingTouch--");
            }
        });

        // Only repaints the bulb preview, and only while powered; nothing is sent until a colour
        // is selected.
        mColorPicker.setOnColorChangedListener(color -> {
            if (powerFlag == 1) {
                setLightColor(color);
            }
        });

        // Hue is truncated to whole degrees and value is scaled to thousandths, for example full
        // value gives 1000. Saturation comes from sValue (the slider), not from the picked colour.
        mColorPicker.setOnColorSelectedListener(color -> {
            float[] hsvFloat = new float[3];
            int[] hsv = new int[3];
            Color.colorToHSV(color, hsvFloat);
            hsv[0] = (int) hsvFloat[0];
            hsv[1] = sValue;
            hsv[2] = (int) (hsvFloat[2] * 1000);
            Log.e(TAG, "h:" + hsv[0]);
            Log.e(TAG, "s:" + hsv[1]);
            Log.e(TAG, "v:" + hsv[2]);
            String h = Integer.toString(hsv[0], 16);
            String s = Integer.toString(hsv[1], 16);
            String v = Integer.toString(hsv[2], 16);
            h = ByteTypeUtil.addZeroForLeft(h, 4);
            s = ByteTypeUtil.addZeroForLeft(s, 4);
            v = ByteTypeUtil.addZeroForLeft(v, 4);
            String hsvString = h + s + v;
            Log.e(TAG, "hsv:" + hsvString);
            mViewModel.setLight(hsvString);
        });

        lightStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "lightStyleView onClick");
                openPopupWindow(v);
            }
        });

        lightColourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "lightStyleView onClick");
                openColourPopupWindow(v);
            }
        });

    }

    /**
     * Returns early while the popup is already visible. Otherwise it builds a fresh popup and
     * shows it at the bottom. It dims the activity to half alpha, restores full alpha on dismiss,
     * and binds the list.
     */
    private void openColourPopupWindow(View v) {
        if (colourPopupWindow != null && colourPopupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_colour_popupwindow, null, false);
        //获取窗口布局，并设置窗口属性
        colourPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取focus
        colourPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        colourPopupWindow.setFocusable(true);
        colourPopupWindow.setOutsideTouchable(true);
        //设置动画效果
        colourPopupWindow.setAnimationStyle(R.style.PopupWindow);
        //设置窗口显示位置
        colourPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        colourPopupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        //设置布局中的点击事件
        setOnColourPopupViewClick(view);
        //背景色设置
        setBackgroundAlpha(0.5f);
        // Must be assigned before initColourModelDatas, which sets the adapter on this list view.
        colourListView = view.findViewById(R.id.colour_List_view);
        initColourModelDatas();
    }

    /**
     * Same flow as the colour popup, but for the style list.
     */
    private void openPopupWindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_popupwindow, null, false);
        //获取窗口布局，并设置窗口属性
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取focus
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        //设置窗口显示位置
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        //设置布局中的点击事件
        setOnPopupViewClick(view);
        //背景色设置
        setBackgroundAlpha(0.5f);
        styleListView = view.findViewById(R.id.style_List_view);
        initStyleModelDatas();
    }

    private void setOnColourPopupViewClick(View view) {
        TextView tv_cancel = view.findViewById(R.id.colour_cancel);
        // Routes the cancel tap to this fragment's onClick, which dismisses the colour popup.
        tv_cancel.setOnClickListener(this);
    }

    private void setOnPopupViewClick(View view) {
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        // Routes the cancel tap to onClick, which dismisses the style popup.
        tv_cancel.setOnClickListener(this);
    }

    //设置屏幕背景透明效果
    public void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window; 0.5 dims everything behind an open popup
        // until the dismiss listener sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.light_back) {
            Log.e(TAG, "ajustment back onClick");
            // Leaves this screen by popping the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    popupWindow.dismiss();
                    break;
                case R.id.colour_cancel:
                    colourPopupWindow.dismiss();
                    break;
                case R.id.light_power:
                    // Reads the current power from the stored dp key "100", not from powerFlag. A
                    // stored 1 sends 0; any other value, or a missing key or dp, sends 1. The icon
                    // here is not changed, only the request is sent.
                    Device device = mViewModel.getSelectedDevice().getValue();
                    String dp = device.getDp();
                    if (!StringUtils.isEmpty(dp)) {
                        JSONObject dpObj = JSONObject.parseObject(dp);
                        if (dpObj != null) {
                            Object o = dpObj.get("100");
                            if (o != null) {
                                DpFrame dpFrame = JSONObject.toJavaObject((JSON) o, DpFrame.class);
                                int power = dpFrame.getIntValue();
                                if (power == 1) {
                                    mViewModel.setPower(0);
                                } else {
                                    mViewModel.setPower(1);
                                }
                            } else {
                                mViewModel.setPower(1);
                            }
                        } else {
                            mViewModel.setPower(1);
                        }
                    } else {
                        mViewModel.setPower(1);
                    }
                    break;
            }
        }
    }

    /**
     * 设置灯的颜色
     *
     * @param color
     */
    private void setLightColor(int color) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_bulb_s2x);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        light_power_view.setImageDrawable(drawable);
    }

    /**
     * 关灯
     */
    private void LightOff() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_bulb_s2x);
        drawable.setColorFilter(new PorterDuffColorFilter(ResUtils.getColor(R.color.eq_font), PorterDuff.Mode.SRC_ATOP));
        light_power_view.setImageDrawable(drawable);
    }

    /**
     * 开灯
     */
    private void LightOn() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_bulb_s2x);
        drawable.setColorFilter(new PorterDuffColorFilter(mColorPicker.getColor(), PorterDuff.Mode.SRC_ATOP));
        light_power_view.setImageDrawable(drawable);
    }

}
