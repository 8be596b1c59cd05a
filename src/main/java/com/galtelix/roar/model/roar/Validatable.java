package com.galtelix.roar.model.roar;

/**
 * Object that can check whether it is valid
 */

public interface Validatable {

    /**
     * Returns whether the object's current state is valid.
     */
    boolean isValid();
}
