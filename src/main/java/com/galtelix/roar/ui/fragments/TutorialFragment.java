package com.galtelix.roar.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * The tutorial's page; its name tags PermissionsFragment, the tutorial's one step.
 */
public class TutorialFragment extends Fragment {
}
