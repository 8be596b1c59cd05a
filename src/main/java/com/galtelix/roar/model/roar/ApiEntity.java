/*
 * Carries a response status flag, a message and a numeric code, and can move between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * same fields in the same order: success as one byte, then message, then code. equals and hashCode
 * use all three fields, and two null messages count as equal.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiEntity implements Parcelable {
    /**
     * Starts true, so an instance whose source never sets it reports success.
     */
    private boolean success = true;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    private int code;

    public ApiEntity() {}

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes through a byte, 1 or 0, and the read side treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeString(this.message);
        dest.writeInt(this.code);
    }

    protected ApiEntity(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
        this.code = in.readInt();
    }

    public static final Parcelable.Creator<ApiEntity> CREATOR = new Parcelable.Creator<ApiEntity>() {
        @Override
        public ApiEntity createFromParcel(Parcel source) {
            return new ApiEntity(source);
        }

        @Override
        public ApiEntity[] newArray(int size) {
            return new ApiEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiEntity)) return false;

        ApiEntity that = (ApiEntity) o;

        if (success != that.success) return false;
        if (code != that.code) return false;
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        // Example: success true, message null and code 200 give 1, then 31*1+0 = 31, then
        // 31*31+200 = 1161.
        int result = (success ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + code;
        return result;
    }

    @Override
    public String toString() {
        return "ApiEntity{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", code=" + code +
                '}';
    }
}
