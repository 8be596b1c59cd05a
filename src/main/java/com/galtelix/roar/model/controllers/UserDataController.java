/*
 * Holds one process-wide copy of the user's view model. The first read loads it lazily from a
 * cache-directory object under a fixed key, and every set writes it back, so getUserData and
 * setUserData share one in-memory field as a read-through, write-through cache.
 */
package com.galtelix.roar.model.controllers;

import android.content.Context;

import com.galtelix.roar.model.roar.UserViewModel;
import com.galtelix.roar.utils.CacheUtils;

public class UserDataController {
    private static UserDataController mInstance;
    private static final String USER_DATA = "USER_DATA";

    private UserViewModel mUserData;

    private UserDataController() {
    }

    public static UserDataController getInstance() {
        if (mInstance == null) {
            synchronized (UserDataController.class) {
                if (mInstance == null) {
                    mInstance = new UserDataController();
                }
            }
        }
        return mInstance;
    }

    public UserViewModel getUserData(Context context) {
        // Only a call that finds the field null reads the cache; if that read also yields null,
        // the next call tries the cache again.
        if (mUserData == null) {
            mUserData = (UserViewModel) CacheUtils.readDataObjectFromCacheDir(context, USER_DATA);
        }
        return mUserData;
    }

    public void setUserData(Context context, UserViewModel userData) {
        this.mUserData = userData;
        CacheUtils.writeDataObjectToCacheDir(context, this.mUserData, USER_DATA);
    }
}
