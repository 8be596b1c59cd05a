/*
 * Declares an empty class with no fields or methods.
 */
package com.galtelix.roar.model.utils;

public class AccountUtils {
}
