/*
 * Robolectric tests of the three pages reached from the settings hub: EQ, light and earbud
 * control. Each test connects a model through Speaker, opens a page and injects a report built
 * from dp entries. It waits until the page shows the report, then works each control and decodes
 * the DP the app last wrote.
 */
package com.yd.ydlink;

import static com.yd.ydlink.Speaker.dp;
import static com.yd.ydlink.Speaker.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.yd.ydlink.protocol.DpFrame;
import com.yd.ydlink.ui.home.custom.CustomizeSettingFragment;
import com.yd.ydlink.view.battery.BatteryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Speaker speaker;

    @Before
    public void setUp() {
        speaker = new Speaker();
    }

    /**
     * The entry with this id in the last written frame, keyed by decimal id as IotParse does.
     */
    private DpFrame written(int id) {
        return (DpFrame) speaker.lastWrite().get(String.valueOf(id));
    }

    private void slide(int id, int progress) {
        SeekBar seekBar = speaker.activity.findViewById(id);
        seekBar.setProgress(progress);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called through
        // the shadow, as lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        speaker.idle();
    }

    /** Picks row position in the pop-up that a tap on the view with this id opens. */
    private void pick(int id, int listId, int position) {
        speaker.click(id);
        // The list is taken from the latest pop-up the application shadow recorded, which is the
        // one the click just opened.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
        list.performItemClick(null, position, position);
        speaker.idle();
    }

    @Test
    public void eqShowsPresetAndBandsAndWritesThem() {
        speaker.connect("boom02");
        speaker.click(R.id.eq_click);
        // DP 113, type 7, value 2 is shown as the preset Pop and turns button2 on. DP 114 holds
        // ten raw band values, and its tenth, 10, becomes the tenth bar's progress.
        speaker.notify(report(dp(113, 7, 2), dp(114, 0, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10})));
        speaker.await(() -> speaker.text(R.id.selectEq).equals("Pop"));
        assertEquals("ON", speaker.text(R.id.button2));
        assertEquals("OFF", speaker.text(R.id.button0));
        assertEquals(10, ((SeekBar) speaker.activity.findViewById(R.id.seekBarContainer10)).getProgress());

        speaker.click(R.id.button5);
        assertEquals(5, written(113).getIntValue());
        // Slider 4 at 40 changes only the fourth of the ten reported bytes.
        slide(R.id.seekBarContainer4, 40);
        assertArrayEquals(new byte[]{1, 2, 3, 40, 5, 6, 7, 8, 9, 10}, written(114).getRaw());
    }

    @Test
    public void lightShowsItsStateAndWritesEachControl() {
        speaker.connect("boom01");
        speaker.click(R.id.light_click);
        // DP 103 at 750 shows as 75%, so a percent is ten units. The DP 105 string carries hue,
        // saturation and value in four hex digits each (240, 512, 300), matching 51% warmth and
        // the picker's HSV of 240, 0.512 and 0.3. DP 10 at 80 is the battery.
        speaker.notify(report(dp(100, 7, 1), dp(103, 9, 750), dp(105, 3, "00f00200012c"), dp(107, 7, 5),
                dp(109, 7, 2), dp(110, 7, 1), dp(10, 7, 80)));
        speaker.await(() -> speaker.text(R.id.light_bright_process).equals("75%"));
        assertEquals("51%", speaker.text(R.id.light_warn_process));
        assertEquals(Color.HSVToColor(new float[]{240, 0.512f, 0.3f}),
                ((ColorPicker) speaker.activity.findViewById(R.id.color_picker)).getColor());
        assertEquals("5", speaker.text(R.id.speed_sensitivity_progress));
        assertEquals("Rainbow", speaker.text(R.id.light_style_value));
        assertEquals("Multi colour", speaker.text(R.id.light_colour_value));
        assertEquals("80%", speaker.text(R.id.battery));
        assertEquals(80, ((BatteryView) speaker.activity.findViewById(R.id.battery_view)).getPower());

        speaker.click(R.id.light_power);
        assertEquals(0, written(100).getIntValue());
        slide(R.id.light_bright, 40);
        // 40% is written as 400, ten units per percent.
        assertEquals(400, written(103).getIntValue());
        slide(R.id.light_warn, 50);
        // Only the middle four digits change: 50% becomes 01f4, that is 500.
        assertEquals("00f001f4012c", written(105).getStrValue());
        pick(R.id.light_style, R.id.style_List_view, 3);
        assertEquals(3, written(109).getIntValue());
        assertEquals("Music rhythm", speaker.text(R.id.light_style_value));
        pick(R.id.light_colour, R.id.colour_List_view, 2);
        assertEquals(2, written(110).getIntValue());
    }

    @Test
    public void controlShowsEarbudsAndWritesSlotTablesAndReset() {
        speaker.connect("boom04");
        speaker.click(R.id.control_click);
        // before any report the other slots count as None
        pick(R.id.tws_left_tab2, R.id.control_List_view, 4);
        // DP 115 is slot and action pairs. Left tab 2 is slot 1 and takes action 4; the other
        // slots are written as 0.
        assertArrayEquals(new byte[]{0, 0, 1, 4, 2, 0, 3, 0}, written(115).getRaw());
        speaker.notify(report(dp(115, 0, new byte[]{0, 1, 1, 2, 2, 3, 3, 4}), dp(116, 7, 70), dp(117, 7, 60),
                dp(118, 0, new byte[]{0, 5, 1, 6, 2, 7, 3, 8})));
        speaker.await(() -> speaker.text(R.id.tws_left_tab1_text).equals("Play/Pause"));
        assertEquals("Volume+", speaker.text(R.id.tws_left_tab4_text));
        assertEquals("Reject/Hang up", speaker.text(R.id.tws_right_tab4_text));
        assertEquals("70%", speaker.text(R.id.tws_left_battery_text));
        assertEquals("60%", speaker.text(R.id.tws_right_battery_text));

        // Right tab 3 is slot 2 of DP 118, so its action changes from 7 to 9 while the reported
        // pairs stay.
        pick(R.id.tws_right_tab3, R.id.control_List_view, 9);
        assertArrayEquals(new byte[]{0, 5, 1, 6, 2, 9, 3, 8}, written(118).getRaw());
        pick(R.id.tws_left_tab1, R.id.control_List_view, 3);
        // Left tab 1 is slot 0, so action 1 becomes 3 and the other reported pairs are kept.
        assertArrayEquals(new byte[]{0, 3, 1, 2, 2, 3, 3, 4}, written(115).getRaw());

        speaker.click(R.id.resetButton);
        // DP 119 is written with 1 only once the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        speaker.idle();
        assertEquals(1, written(119).getIntValue());
        speaker.click(R.id.control_back);
        assertTrue(speaker.activity.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof CustomizeSettingFragment);
    }
}
