/*
 * Empty ViewModel with no state or methods; the EQ page uses DeviceViewModel instead.
 */
package com.yd.ydlink.ui.home.eq;

import androidx.lifecycle.ViewModel;

public class EqSettingViewModel extends ViewModel {
}
