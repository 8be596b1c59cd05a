package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the email requests. It holds no fields of its own; subclasses write theirs after
 * calling super.writeToParcel and read them after super(in).
 */
public class SendEmailBaseRequest implements Parcelable {

    public SendEmailBaseRequest() {
    }

    protected SendEmailBaseRequest(Parcel in) {
    }

    public static final Creator<SendEmailBaseRequest> CREATOR = new Creator<SendEmailBaseRequest>() {
        @Override
        public SendEmailBaseRequest createFromParcel(Parcel in) {
            return new SendEmailBaseRequest(in);
        }

        @Override
        public SendEmailBaseRequest[] newArray(int size) {
            return new SendEmailBaseRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SendEmailBaseRequest{}";
    }
}
