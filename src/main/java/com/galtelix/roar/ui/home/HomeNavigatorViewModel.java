/*
 * Holds two observable values for the home screen, an integer request code and a drawer-closed
 * flag. Each is kept in a private MutableLiveData and handed out as a read-only LiveData view of
 * the same object, so observers can watch but not write.
 */
package com.galtelix.roar.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeNavigatorViewModel extends ViewModel {

    private final MutableLiveData<Integer> _requestCode = new MutableLiveData<>();

    private final LiveData<Integer> requestCode = _requestCode;
    private final MutableLiveData<Boolean> _drawerClosed = new MutableLiveData<>();
    private final LiveData<Boolean> drawerClosed = _drawerClosed;

    LiveData<Integer> requestCode() {
        return requestCode;
    }
    /**
     * setValue must run on the main thread, and it notifies active observers every time, even when
     * the same code is set twice.
     */
    void requestCode(int requestCode) {
        _requestCode.setValue(requestCode);
    }

    void drawerClosed(boolean isClosedNow) {
        _drawerClosed.setValue(isClosedNow);
    }
    LiveData<Boolean> drawerClosed() {
        return drawerClosed;
    }
}
