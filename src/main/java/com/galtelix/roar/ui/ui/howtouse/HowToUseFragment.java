/*
 * Shows the how-to-use screen and passes toolbar actions to the host activity: the left action
 * goes to onHowToUseBackpressed and the right item to onHowToUseOpenHomeScreen. The host is cast
 * to Callback in onAttach, so it must implement that interface. The view model is fetched in
 * onActivityCreated, after the view has been set up in onViewCreated.
 */
package com.galtelix.roar.ui.ui.howtouse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.galtelix.roar.R;
import com.galtelix.roar.ui.views.ToolbarView;

public class HowToUseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; the toolbar listeners call it, so they rely on the fragment being attached
     * to a Callback host.
     */
    private Callback mCallback;

    public HowToUseFragment() {
        // Required empty public constructor
    }

    private HowToUseViewModel mViewModel;

    public static HowToUseFragment newInstance() {
        return new HowToUseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the hosting activity does not implement Callback.
        mCallback = (Callback) context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.how_to_use_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same instance survives configuration changes.
        mViewModel = ViewModelProviders.of(this).get(HowToUseViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Routes clicks on the video container to this fragment's onClick.
        view.findViewById(R.id.hot_to_use_video_container).setOnClickListener(this);

        ToolbarView toolBar = view.findViewById(R.id.toolbar);


        // Makes the right toolbar item visible so onRightClicked can fire.
        toolBar.showRightItem();

        toolBar.setOnActionClickListener(new ToolbarView.OnActionClickListener() {
            @Override
            public void onActionClicked() {
                mCallback.onHowToUseBackpressed();
            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {
                mCallback.onHowToUseOpenHomeScreen();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

        }

    }

    /**
     * Implemented by the hosting activity; both calls come from toolbar actions.
     */
    public interface Callback {
        void onHowToUseBackpressed();
        void onHowToUseOpenHomeScreen();
    }
}
