/*
 * Empty ViewModel with no state; the settings fragment uses DeviceViewModel instead.
 */
package com.yd.ydlink.ui.home.control;

import androidx.lifecycle.ViewModel;

public class ControlSettingViewModel extends ViewModel {

}
