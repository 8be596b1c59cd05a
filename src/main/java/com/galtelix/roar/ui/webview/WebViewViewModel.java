/*
 * Holds the target URL and the last network error code as LiveData, so observers get the latest
 * value once they subscribe.
 */
package com.galtelix.roar.ui.webview;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtelix.roar.ui.BaseRxViewModel;

public class WebViewViewModel extends BaseRxViewModel {
    private MutableLiveData<Integer> _errorLiveData = new MutableLiveData<>();
    private LiveData errorLiveData = _errorLiveData;

    private MutableLiveData<String> _targetUrlLiveData = new MutableLiveData<>();
    private LiveData targetUrlLiveData = _targetUrlLiveData;

    /**
     * setValue must run on the main thread; the fragment's error stream observes on it.
     */
    void onNetworkError(int code) {
        _errorLiveData.setValue(code);
    }


    void loadWebPage(@NonNull String targetUrl) {
        _targetUrlLiveData.setValue(targetUrl);
    }

    public LiveData<Integer> errorSubject() {
        return errorLiveData;
    }

    public LiveData<String> targetSubject() {
        return targetUrlLiveData;
    }
}
