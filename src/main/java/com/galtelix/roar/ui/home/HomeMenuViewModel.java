/*
 * Holds no state for the home menu; HomeMenuViewModelFactory creates it.
 */
package com.galtelix.roar.ui.home;

import androidx.lifecycle.ViewModel;

class HomeMenuViewModel extends ViewModel {


  HomeMenuViewModel() {
  }

}
