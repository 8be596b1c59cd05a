/*
 * View model for the how-to-use screen; it declares no state or behaviour of its own.
 */
package com.galtelix.roar.ui.ui.howtouse;

import androidx.lifecycle.ViewModel;

public class HowToUseViewModel extends ViewModel {
}
