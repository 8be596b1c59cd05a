/*
 * Lets a displayed object react to single and double taps by calling back into an ActionCallback.
 * The callback's methods and int constants name the actions an object can request: a like button,
 * a numbered section, a web page, video playback and a phone call. The boolean results report
 * whether the tap was handled.
 */
package com.galtelix.roar.model.data;

import android.content.Intent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IClickableRoarObject {

    boolean onClick(@NonNull ActionCallback action);

    boolean onDoubleClick(@NonNull ActionCallback action);

    interface ActionCallback {
        int FACEBOOK = 0;

        /**
         * Source retention means these IntDef checks exist only for lint at build time, so any int
         * still compiles and passes at run time.
         */
        @IntDef({FACEBOOK})
        @Retention(RetentionPolicy.SOURCE)
        @interface LikeSocial {
        }

        void clickOnLikeButton(@LikeSocial int social, String url);


        /**
         * These section codes reuse 0, the same value as FACEBOOK, so the two sets are told apart
         * only by which callback method receives them.
         */
        int OPEN_REVIEWS = 0;
        int OPEN_NUTRITION_FACTS = 1;
        int OPEN_PRICE_COMPARTING = 2;
        int OPEN_BUY_NEAR = 3;
        int OPEN_COUPONS = 4;

        @IntDef({OPEN_REVIEWS, OPEN_NUTRITION_FACTS, OPEN_PRICE_COMPARTING, OPEN_BUY_NEAR, OPEN_COUPONS})
        @Retention(RetentionPolicy.SOURCE)
        @interface OpenSection {
        }

        void clickOnOpenSection(@OpenSection int section);

        void clickOnOpenWeb(String url);

        void clickOnVideo();

        void doubleClickOnVideo(String uid, String videoUrl);

        void clickOnPhoneCall(Intent intent);
    }
}
