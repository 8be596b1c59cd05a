package com.galtelix.roar;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric records the activities started one by one or through Context.startActivities, but a
 * TaskStackBuilder starts its stack through startActivitiesAsUser, which it leaves to a system
 * service that keeps nothing. This records that stack too, as startActivities would.
 */
@Implements(Instrumentation.class)
public class StackShadowInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
