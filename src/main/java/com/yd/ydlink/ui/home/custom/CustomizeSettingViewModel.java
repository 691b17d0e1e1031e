/*
 * Empty ViewModel with no state or methods; the customization menu uses DeviceViewModel.
 */
package com.yd.ydlink.ui.home.custom;

import androidx.lifecycle.ViewModel;

public class CustomizeSettingViewModel extends ViewModel {
}
