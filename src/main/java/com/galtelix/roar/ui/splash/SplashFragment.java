/*
 * Hosts the splash layout and waits for SplashViewModel. When the view model's openHomeScreen
 * LiveData emits, the fragment calls the host's onSplashComplete. The view model is told the view
 * exists only after that observer is attached.
 */
package com.galtelix.roar.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelix.roar.R;

/**
 * Shows the splash and tells the host when SplashViewModel says the splash is complete.
 */
public class SplashFragment extends Fragment {

    private Callback mCallback;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement Callback; otherwise the cast throws ClassCastException.
        mCallback = (Callback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SplashViewModel viewModel = SplashComponent.provideViewModel(this);
        // The observer is attached before viewCreated() so that a signal triggered by that call
        // reaches it. The view lifecycle owner stops delivery after the view is destroyed.
        viewModel.openHomeScreen().observe(getViewLifecycleOwner(), complete -> mCallback.onSplashComplete());
        viewModel.viewCreated();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detach so no completion reaches a finished activity.
        mCallback = null;
    }

    public interface Callback {
        void onSplashComplete();
    }
}
