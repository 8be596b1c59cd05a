/*
 * Shows the home screen's start button. Its click stream is bound to the view's lifetime and fed
 * into HomeViewModel. The view model's start-button LiveData is observed with the view lifecycle
 * owner and forwarded to the host activity's Callback.
 */
package com.galtelix.roar.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.BaseRxFragment;
import com.galtelix.roar.ui.views.StartButtonView;

/**
 * The home content: the start button, whose clicks go through HomeViewModel to the host.
 */
public class HomeFragment extends BaseRxFragment {

    private Callback mCallback;

    public static HomeFragment newInstance() {
        return new HomeFragment();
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
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomeViewModel viewModel = HomeComponent.provideHomeViewModel(this);
        StartButtonView startButton = view.findViewById(R.id.start_button);
        // bindUntilDestroyView puts the subscription in the fragment's set, so it is disposed in
        // onDestroyView and a recreated view subscribes afresh.
        startButton.subject().compose(bindUntilDestroyView()).subscribe(viewModel::onStartClicked);
        // The view lifecycle owner stops delivery once the view is destroyed, while mCallback is
        // still set.
        viewModel.observeStartButton().observe(getViewLifecycleOwner(), clicked -> mCallback.onStartArScannerClicked());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detach so the fragment holds no reference to the finished activity.
        mCallback = null;
    }

    public interface Callback {
        void onStartArScannerClicked();
    }
}
