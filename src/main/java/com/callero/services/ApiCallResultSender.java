/*
 * One callback that broadcasts an API action's result, result code, id and payload.
 */
package com.callero.services;

import android.content.Intent;
import android.os.Parcelable;

public interface ApiCallResultSender {
    void sendResult(Intent resultIntent, int resultCode, long id, Parcelable result, boolean isFromBackground, boolean isGlobal);
}
