/*
 * Shows and edits, for each of two earbuds, which function each of four trigger slots runs, along
 * with both battery levels. It reads the selected device from the activity's DeviceViewModel and
 * redraws whenever that device changes: dp entries 115 and 118 fill valueMap and the tab labels,
 * while 116 and 117 set the batteries. Tapping a tab opens a bottom popup list of the ten
 * functions for that ear and slot. Picking a row builds an 8-byte slot table from valueMap, with
 * the picked function placed in that slot, and sends it through the view model. initData must run
 * before any tab is clicked, because the picker lists and valueMap come from it.
 */
package com.yd.ydlink.ui.home.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yd.ydlink.R;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.room.Device;
import com.yd.ydlink.ui.home.DeviceViewModel;
import com.yd.ydlink.utils.StringUtils;
import com.yd.ydlink.view.battery.BatteryViewGrey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlSettingFragment extends Fragment implements View.OnClickListener {

    ImageView controlBackView;
    TextView leftBatteryText;
    TextView rightBatteryText;
    BatteryViewGrey batteryLeftView;
    BatteryViewGrey batteryRightView;
    LinearLayout twsLeftTab1;
    LinearLayout twsLeftTab2;
    LinearLayout twsLeftTab3;
    LinearLayout twsLeftTab4;
    LinearLayout twsRightTab1;
    LinearLayout twsRightTab2;
    LinearLayout twsRightTab3;
    LinearLayout twsRightTab4;

    TextView twsLeftTab1Text;
    TextView twsLeftTab2Text;
    TextView twsLeftTab3Text;
    TextView twsLeftTab4Text;
    TextView twsRightTab1Text;
    TextView twsRightTab2Text;
    TextView twsRightTab3Text;
    TextView twsRightTab4Text;
    TextView resetButton;
    private PopupWindow popupWindow;
    TextView popTitle;
    ControlModel selectModel;
    ListView controlListView;
    List<ControlModel> controlModels;
    /**
     * Maps ear, then slot, to ten picker rows. Each row's position equals its funId, which
     * initListView relies on when it ticks a row and reads a click.
     */
    Map<Integer, Map<Integer, List<ControlModel>>> twsMap;
    /**
     * Display names for function ids 0 to 9, used for both the picker rows and the tab labels.
     */
    Map<Integer,String> functionIdsMap;
    private DeviceViewModel mViewModel;
    private String TAG = "ControlSettingFragment";

    public static ControlSettingFragment newInstance() {
        return new ControlSettingFragment();
    }
    /**
     * Maps ear to (slot -> funId) as last reported by the device through dp 115 or 118. initData
     * sets every slot of both ears to 0 (None) until the device has sent that ear's table.
     */
    Map<Integer, Map<Integer, Integer> >valueMap = new LinkedHashMap<Integer, Map<Integer, Integer>>();
    /**
     * Ear and slot of the tab whose picker was last opened, set by openPopupWindow and read by
     * initListView and setControlModel. Both stay -1 until a tab is first clicked.
     */
    int currentTwsIndex = -1;
    int currentTriggerIndex = -1;
    /**
     * Function that is ticked or picked. It is loaded from valueMap when the picker opens and
     * replaced by the clicked row's position.
     */
    int currentFunId = -1;
    //控制方式数量
    int count = 9;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_setting_fragment, container, false);
        controlBackView = view.findViewById(R.id.control_back);
        controlBackView.setOnClickListener(this);
        leftBatteryText = view.findViewById(R.id.tws_left_battery_text);
        batteryLeftView = view.findViewById(R.id.tws_left_battery);
        rightBatteryText = view.findViewById(R.id.tws_right_battery_text);
        batteryRightView = view.findViewById(R.id.tws_right_battery);

        twsLeftTab1Text = view.findViewById(R.id.tws_left_tab1_text);
        twsLeftTab2Text = view.findViewById(R.id.tws_left_tab2_text);
        twsLeftTab3Text = view.findViewById(R.id.tws_left_tab3_text);
        twsLeftTab4Text = view.findViewById(R.id.tws_left_tab4_text);
        twsRightTab1Text = view.findViewById(R.id.tws_right_tab1_text);
        twsRightTab2Text = view.findViewById(R.id.tws_right_tab2_text);
        twsRightTab3Text = view.findViewById(R.id.tws_right_tab3_text);
        twsRightTab4Text = view.findViewById(R.id.tws_right_tab4_text);
        twsLeftTab1 = view.findViewById(R.id.tws_left_tab1);
        twsLeftTab2= view.findViewById(R.id.tws_left_tab2);
        twsLeftTab3 = view.findViewById(R.id.tws_left_tab3);
        twsLeftTab4 = view.findViewById(R.id.tws_left_tab4);
        twsRightTab1 = view.findViewById(R.id.tws_right_tab1);
        twsRightTab2 = view.findViewById(R.id.tws_right_tab2);
        twsRightTab3 = view.findViewById(R.id.tws_right_tab3);
        twsRightTab4 = view.findViewById(R.id.tws_right_tab4);

        resetButton = view.findViewById(R.id.resetButton);
        twsLeftTab1.setOnClickListener(this);
        twsLeftTab2.setOnClickListener(this);
        twsLeftTab3.setOnClickListener(this);
        twsLeftTab4.setOnClickListener(this);
        twsRightTab1.setOnClickListener(this);
        twsRightTab2.setOnClickListener(this);
        twsRightTab3.setOnClickListener(this);
        twsRightTab4.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // Builds twsMap, the name table and valueMap before any tab can be clicked.
        initData();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtained with the activity as owner, so this fragment shares the same DeviceViewModel
        // instance, and its selected device, with other fragments of that activity.
        mViewModel = new ViewModelProvider(getActivity()).get(DeviceViewModel.class);
        // Draws the current device at once. LiveData also gives its current value to a new active
        // observer, so updateUi may run twice for the same device; it only overwrites labels,
        // batteries and tables, so the second run gives the same screen.
        updateUi(mViewModel.getSelectedDevice().getValue());
        //实时监听设备状态
        mViewModel.getSelectedDevice().observe(getViewLifecycleOwner(),
                device -> {
                    Log.e("CustomFragment control ", device.toString());
                    updateUi(device);
                });
    }
    /**
     * Builds the name table, the picker lists and the None slot tables for both ears and all four
     * trigger slots.
     */
    void initData(){
        twsMap = new HashMap<>();
        functionIdsMap= new HashMap<>();
        functionIdsMap.put(0,"None");
        functionIdsMap.put(1,"Play/Pause");
        functionIdsMap.put(2, "Prev");
        functionIdsMap.put(3,"Next");
        functionIdsMap.put(4,"Volume+");
        functionIdsMap.put(5,"Volume-");
        functionIdsMap.put(6,"Answer call");
        functionIdsMap.put(7,"Voice Assist");
        functionIdsMap.put(8,"Reject/Hang up");
        functionIdsMap.put(9,"Game Mode");

        //左右耳,如果没有tws分组，左右耳信息为0和1
        //左右耳切换
        for(int k =0;k<2;k++){

            Map<Integer, List<ControlModel>> controlModelMap = new HashMap<>();
            List<ControlModel> controlModelList = null;
            Map<Integer, Integer> slots = new LinkedHashMap<>();
            //触发类型
            for (int j = 0; j < 4; j++) {
                // Every slot starts at 0 (None). Until the device reports an ear, its tabs open
                // with None ticked and a send carries None for the other slots.
                slots.put(j, 0);
                controlModelList = new ArrayList<>();
                // i runs from 0 to count inclusive, so each list holds ten rows whose index equals
                // funId.
                for (int i = 0; i <= count; i++) {
                    ControlModel model = new ControlModel();
                    model.setName(functionIdsMap.get(i));
                    model.setFunId(i);
                    model.setTriggerId(j);
                    model.setTws(k);
                    controlModelList.add(model);
                }
                controlModelMap.put(j, controlModelList);
            }
            twsMap.put(k, controlModelMap);
            valueMap.put(k, slots);
        }

    }



    /**
     * Treats the device's dp string as a JSON object whose keys are dp ids and whose values are
     * DpFrame objects, and applies every entry. 115 and 118 carry the left and right ears' slot
     * tables as raw bytes, 116 and 117 carry the left and right battery percentages, and other ids
     * are ignored.
     */
    void updateUi(Device device) {
        String dp = device.getDp();
        // An empty dp string leaves the whole screen unchanged.
        if (!StringUtils.isEmpty(dp)) {
            JSONObject json = JSON.parseObject(dp);
            Log.e(TAG, device.getDp());
            if (json != null) {
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    String dpid = entry.getKey();
                    DpFrame frame = JSON.toJavaObject((JSON) json.get(dpid), DpFrame.class);
                    // Keys are parsed as decimal ints, so a key that is not a number makes
                    // Integer.parseInt throw.
                    switch (Integer.parseInt(dpid)) {
                        case 115:
                            byte[] bytes = frame.getRaw();
                            updateTextShow(0,bytes);
                            break;
                        case 116:
                            int leftValue = frame.getIntValue();
                            leftBatteryText.setText(leftValue + "%");
                            batteryLeftView.setPower(leftValue);
                            break;
                        case 117:
                            int rightValue = frame.getIntValue();
                            rightBatteryText.setText(rightValue + "%");
                            batteryRightView.setPower(rightValue);
                            break;
                        case 118:
                            byte[] rightBytes = frame.getRaw();
                            updateTextShow(1, rightBytes);
                            break;
                        default:
                            break;

                    }
                }
            }
        }


    }
    /**
     * Reads bytes as four (slot, funId) pairs, so it needs at least 8 bytes. Ear 0 updates the
     * left labels and any other value updates the right ones; in both cases the ear's entry in
     * valueMap is replaced.
     */
    private void updateTextShow(int  twsType, byte[] bytes){
        if(twsType == 0){
            Map<Integer, Integer> map = new LinkedHashMap<>();
            Integer leftKey   = new Integer(bytes[0]);
            Integer leftValue = new Integer(bytes[1]);
            // A slot key above 3, or a 0 in any pair, falls back to the pair's position, and a
            // funId above count or equal to 0 becomes None. For example, bytes {5,2, 0,3, 2,12,
            // 3,7} give slots {0:2, 1:3, 2:0, 3:7}.
            if(leftKey > 3 || leftKey == 0){
                leftKey = 0;
            }
            if(leftValue > count || leftValue == 0){
                leftValue = 0;
            }
            map.put(leftKey, leftValue);
            // Tab labels follow pair order, not the slot key. With bytes {0,1, 1,3, 2,0, 3,7} the
            // tabs read Play/Pause, Next, None and Voice Assist.
            Integer tab1Value = leftValue;

            leftKey   = new Integer(bytes[2]);
            leftValue = new Integer(bytes[3]);
            if(leftKey > 3 || leftKey == 0){
                leftKey = 1;
            }
            if(leftValue > count || leftValue == 0){
                leftValue = 0;
            }
            map.put(leftKey, leftValue);
            Integer tab2Value = leftValue;

            leftKey   = new Integer(bytes[4]);
            leftValue = new Integer(bytes[5]);
            if(leftKey > 3 || leftKey == 0){
                leftKey = 2;
            }
            if(leftValue > count || leftValue == 0){
                leftValue = 0;
            }
            map.put(leftKey, leftValue);
            Integer tab3Value = leftValue;

            leftKey   = new Integer(bytes[6]);
            leftValue = new Integer(bytes[7]);
            if(leftKey > 3 || leftKey == 0){
                leftKey = 3;
            }
            if(leftValue > count || leftValue == 0){
                leftValue = 0;
            }
            map.put(leftKey, leftValue);
            Integer tab4Value = leftValue;


            twsLeftTab1Text.setText(functionIdsMap.get(tab1Value));
            twsLeftTab2Text.setText(functionIdsMap.get(tab2Value));
            twsLeftTab3Text.setText(functionIdsMap.get(tab3Value));
            twsLeftTab4Text.setText(functionIdsMap.get(tab4Value));
            // This whole-table replacement is what initListView reads to tick a row and what
            // setControlModel copies into its message.
            valueMap.put(twsType, map);

        }else{
            // Same parsing as the left branch, applied to the right ear's labels and to valueMap
            // entry 1.
            Map<Integer, Integer> map = new LinkedHashMap<>();
            Integer rightKey   = new Integer(bytes[0]);
            Integer rightValue = new Integer(bytes[1]);
            if(rightKey > 3 || rightKey == 0){
                rightKey = 0;
            }
            if(rightValue > count || rightValue == 0){
                rightValue = 0;
            }
            map.put(rightKey, rightValue);
            Integer tab1Value = rightValue;

            rightKey   = new Integer(bytes[2]);
            rightValue = new Integer(bytes[3]);
            if(rightKey > 3 || rightKey == 0){
                rightKey = 1;
            }
            if(rightValue > count || rightValue == 0){
                rightValue = 0;
            }
            map.put(rightKey, rightValue);
            Integer tab2Value = rightValue;

            rightKey   = new Integer(bytes[4]);
            rightValue = new Integer(bytes[5]);
            if(rightKey > 3 || rightKey == 0){
                rightKey = 2;
            }
            if(rightValue > count || rightValue == 0){
                rightValue = 0;
            }
            map.put(rightKey, rightValue);
            Integer tab3Value = rightValue;

            rightKey   = new Integer(bytes[6]);
            rightValue = new Integer(bytes[7]);
            if(rightKey > 3 || rightKey == 0){
                rightKey = 3;
            }
            if(rightValue > count || rightValue == 0){
                rightValue = 0;
            }
            map.put(rightKey, rightValue);
            Integer tab4Value = rightValue;


            twsRightTab1Text.setText(functionIdsMap.get(tab1Value));
            twsRightTab2Text.setText(functionIdsMap.get(tab2Value));
            twsRightTab3Text.setText(functionIdsMap.get(tab3Value));
            twsRightTab4Text.setText(functionIdsMap.get(tab4Value));
            valueMap.put(twsType, map);
        }
    }
    /**
     * Sends the full four-slot table for the current ear, not just the changed slot, so the other
     * three slots are resent with their last reported values.
     */
    void setControlModel(){
        //判断是左边还是右边,如果没有tws分组，左右耳信息为0和1
        Map<Integer, Integer> map = valueMap.get(currentTwsIndex);
        Log.e(TAG,currentTriggerIndex + "-" +currentFunId);
        // The message alternates slot number and funId; map.get needs all four slot keys 0 to 3
        // present in this ear's table.
        byte[] sendMsg = {0, (byte)map.get(0).intValue(),
                1,(byte)map.get(1).intValue(),
                2,(byte)map.get(2).intValue(),
                3,(byte)map.get(3).intValue()
        };
        //类型 0:None 1:Play/Pause  2：Prev 3:Next  4: Volume+   5:Volume-   6:Answer call   7:Voice Assist   8: Reject/Hang up
        if(currentTriggerIndex == 0){
            // Example: left table {0:1, 1:3, 2:0, 3:7} with slot 1 changed to Game Mode (9) sends
            // {0,1, 1,9, 2,0, 3,7}.
            sendMsg[1] =(byte)currentFunId;
        }else if(currentTriggerIndex == 1){
            sendMsg[3] =(byte)currentFunId;
        }else if(currentTriggerIndex == 2){
            sendMsg[5] =(byte)currentFunId;
        }else if(currentTriggerIndex == 3){
            sendMsg[7] =(byte)currentFunId;
        }
        // valueMap and the tab label are not changed here; they change only when the device
        // reports back through dp 115 or 118.
        mViewModel.setControlModel(currentTwsIndex,sendMsg);

    }
    private void openPopupWindow(View v){


        // A tap while the picker is already open is ignored, so a second window is not stacked on
        // top of the first.
        if(popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.control_popupwindow, null);
        //设置标题
        popTitle = popupView.findViewById(R.id.control_left_right_text);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable, focusable and outside-touchable set, a touch outside the
        // popup or the back key dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Every dismissal, whether by a row pick, Cancel or an outside touch, restores the dimmed
        // activity window to full opacity.
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1.0f));
        setOnPopupViewClick(popupView);
        setBackgroundAlpha(0.5f);
        //获取ListView 对象
        controlListView = popupView.findViewById(R.id.control_List_view);

        // Only one of these ids can match. The ear and slot chosen here decide the list, the title
        // and which byte setControlModel overwrites.
        if (v.getId() == R.id.tws_left_tab1) {
            controlModels = twsMap.get(0).get(0);
            currentTwsIndex = 0;
            currentTriggerIndex = 0;
        }
        if (v.getId() == R.id.tws_left_tab2) {
            controlModels = twsMap.get(0).get(1);
            currentTwsIndex = 0;
            currentTriggerIndex = 1;
        }
        if (v.getId() == R.id.tws_left_tab3) {
            controlModels = twsMap.get(0).get(2);
            currentTwsIndex = 0;
            currentTriggerIndex = 2;
        }
        if (v.getId() == R.id.tws_left_tab4) {
            controlModels = twsMap.get(0).get(3);
            currentTwsIndex = 0;
            currentTriggerIndex = 3;
        }
        if (v.getId() == R.id.tws_right_tab1) {
            controlModels = twsMap.get(1).get(0);
            currentTwsIndex = 1;
            currentTriggerIndex = 0;
        }
        if (v.getId() == R.id.tws_right_tab2) {
            controlModels = twsMap.get(1).get(1);
            currentTwsIndex = 1;
            currentTriggerIndex = 1;
        }
        if (v.getId() == R.id.tws_right_tab3) {
            controlModels = twsMap.get(1).get(2);
            currentTwsIndex = 1;
            currentTriggerIndex = 2;
        }
        if (v.getId() == R.id.tws_right_tab4) {
            controlModels = twsMap.get(1).get(3);
            currentTwsIndex = 1;
            currentTriggerIndex = 3;
        }
        if(currentTwsIndex == 0){
            popTitle.setText(R.string.pop_title_left);
        }else{
            popTitle.setText(R.string.pop_title_right);
        }
        initListView();

    }
    private void initListView() {
        // Because position equals funId, the reported funId is used directly as the row to tick.
        // Before the device reports this ear, that is row 0 (None).
        currentFunId =valueMap.get(currentTwsIndex).get(currentTriggerIndex).intValue();
        ControlModelAdapter adapter = new ControlModelAdapter(getContext(), controlModels);
        adapter.setSelectIndex(currentFunId);

        controlListView.setAdapter(adapter);
        // The click order matters. currentFunId must hold the picked row before setControlModel
        // reads it, and dismiss runs first so the dim is lifted before the send.
        controlListView.setOnItemClickListener((parent, view, position, id) -> {
            currentFunId = position;
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
            selectModel  = controlModels.get(position);
            popupWindow.dismiss();

            setControlModel();
        });

    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float alpha) {
        // Changes the activity window's own alpha, which dims everything behind the popup, since
        // the popup is a separate window.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }
    private void setOnPopupViewClick(View view) {
        TextView tvCancel = view.findViewById(R.id.tv_cq_cancel);
        tvCancel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Routes all clicks: back pops this fragment, Cancel closes the picker, Reset asks for
        // confirmation, and any other registered view is one of the eight tabs.
        if(v.getId() == R.id.control_back){
            Log.e(TAG,"control_back back onClick");
            getActivity().getSupportFragmentManager().popBackStack();
        }else if(v.getId() == R.id.tv_cq_cancel){
            if(popupWindow != null){
                popupWindow.dismiss();
            }
        }else if(v.getId() == R.id.resetButton){
            Log.e(TAG,"resetButton onClick");
            resetConfirm();

        }else{
            //点击弹出popupwindow菜单
            openPopupWindow(v);
        }

    }

    void resetConfirm(){
        AlertDialog.Builder builder  = new AlertDialog.Builder(getContext() );
        builder.setTitle("Reset" ) ;
        builder.setMessage("Are you sure？" ) ;
        builder.setPositiveButton("Sure" ,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only a confirmed Reset reaches the view model; Cancel just closes the dialog.
                mViewModel.setReset();
            }
        });

        builder.setNegativeButton("Cancel" ,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog , int which) {
            }
        });
        builder.show();
    }
}
