package com.galtelix.roar.ui.activities;

import com.galtelix.roar.ui.utils.PopUpFragmentController;

/**
 * A screen that shows its permission and notice pop-ups through a PopUpFragmentController.
 */
public interface IPopUpOwner {
    PopUpFragmentController getPopUpController();
}
