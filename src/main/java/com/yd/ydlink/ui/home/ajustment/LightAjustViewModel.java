/*
 * Empty view model with no state; the fragment uses DeviceViewModel instead.
 */
package com.yd.ydlink.ui.home.ajustment;

import androidx.lifecycle.ViewModel;

public class LightAjustViewModel extends ViewModel {
}
