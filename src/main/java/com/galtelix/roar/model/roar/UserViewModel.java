/*
 * Holds one user record that Jackson fills from JSON keys named by the annotations, that Android
 * passes between components as a Parcel, and that Java serialization stores through
 * Externalizable. These three paths are independent. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and readExternal must mirror writeExternal the same
 * way. Only the two time setters run a custom deserializer; every other property is copied as is.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.galtelix.roar.model.deserializer.TimeDeserializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Unknown JSON keys are skipped instead of failing the parse. On output, null string fields are
 * left out, while the primitive fields are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserViewModel implements Parcelable, Externalizable {
    public static final String USER_DATA = "USER_DATA";
    private int mId;
    private String mCode;
    private String mCompanyCode;
    private String mUserTypeCode;
    private String mSubsciptionTypeCode;
    private String mFirstName;
    private String mLastName;
    private String mNickName;
    private String mEmail;
    private int mSocialNetType;
    /**
     * Times are kept as longs in whatever unit TimeDeserializer produces when they come from JSON.
     */
    private long mCreateAt;
    private long mModifiedAt;
    private boolean mState;
    private String mToken;


    /**
     * Externalizable needs this public no-argument constructor to create the object before
     * readExternal fills it, and Jackson uses it before calling the setters.
     */
    public UserViewModel() {
    }

    /**
     * Reads in the same order writeToParcel writes: int, eight strings, int, two longs, a byte,
     * then the token. Swapping two string reads would silently swap those fields rather than fail.
     */
    protected UserViewModel(Parcel in) {
        mId = in.readInt();
        mCode = in.readString();
        mCompanyCode = in.readString();
        mUserTypeCode = in.readString();
        mSubsciptionTypeCode = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mNickName = in.readString();
        mEmail = in.readString();
        mSocialNetType = in.readInt();
        mCreateAt = in.readLong();
        mModifiedAt = in.readLong();
        // Any nonzero byte counts as true, matching the 1 or 0 written by writeToParcel.
        mState = in.readByte() != 0;
        mToken = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<UserViewModel> CREATOR = new Creator<UserViewModel>() {
        @Override
        public UserViewModel createFromParcel(Parcel in) {
            return new UserViewModel(in);
        }

        @Override
        public UserViewModel[] newArray(int size) {
            return new UserViewModel[size];
        }
    };

    @JsonProperty("Id")
    public int getId() {
        return mId;
    }

    @JsonProperty("Id")
    public void setId(int mId) {
        this.mId = mId;
    }

    @JsonProperty("Code")
    public String getCode() {
        return mCode;
    }

    @JsonProperty("Code")
    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    @JsonProperty("UserTypeCode")
    public String getUserTypeCode() {
        return mUserTypeCode;
    }

    @JsonProperty("UserTypeCode")
    public void setUserTypeCode(String mUserTypeCode) {
        this.mUserTypeCode = mUserTypeCode;
    }

    /**
     * The JSON key comes from the annotation, so the spelling of this getter and of the field does
     * not affect mapping to SubscriptionTypeCode.
     */
    @JsonProperty("SubscriptionTypeCode")
    public String getSubsciptionTypeCOde() {
        return mSubsciptionTypeCode;
    }

    @JsonProperty("SubscriptionTypeCode")
    public void setSubsciptionTypeCode(String mSubsciptionTypeCode) {
        this.mSubsciptionTypeCode = mSubsciptionTypeCode;
    }

    @JsonProperty("FirstName")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("FirstName")
    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    @JsonProperty("LastName")
    public String getLastName() {
        return mLastName;
    }

    @JsonProperty("LastName")
    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    @JsonProperty("NickName")
    public String getNickName() {
        return mNickName;
    }

    @JsonProperty("NickName")
    public void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    @JsonProperty("Email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("Email")
    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    @JsonProperty("SocialNetType")
    public int getSocialNetType() {
        return mSocialNetType;
    }

    @JsonProperty("SocialNetType")
    public void setSocialNetType(int mSocialNetType) {
        this.mSocialNetType = mSocialNetType;
    }

    @JsonProperty("CreatedAt")
    public long getCreateAt() {
        return mCreateAt;
    }

    /**
     * TimeDeserializer turns the incoming JSON value into the stored long. The getter has no
     * matching serializer, so writing JSON emits the raw long.
     */
    @JsonProperty("CreatedAt")
    @JsonDeserialize(using = TimeDeserializer.class)
    public void setCreateAt(long mCreateAt) {
        this.mCreateAt = mCreateAt;
    }

    @JsonProperty("ModifiedAt")
    public long getModifiedAt() {
        return mModifiedAt;
    }

    @JsonProperty("ModifiedAt")
    @JsonDeserialize(using = TimeDeserializer.class)
    public void setModifiedAt(long mModifiedAt) {
        this.mModifiedAt = mModifiedAt;
    }

    @JsonProperty("State")
    public boolean isState() {
        return mState;
    }

    @JsonProperty("State")
    public void setState(boolean mState) {
        this.mState = mState;
    }

    @JsonProperty("CompanyCode")
    public String getCompanyCode() {
        return mCompanyCode;
    }

    @JsonProperty("CompanyCode")
    public void setCompanyCode(String mCompanyCode) {
        this.mCompanyCode = mCompanyCode;
    }

    /**
     * Unlike the other properties, the token has no explicit JSON name, so Jackson falls back on
     * its default bean naming for it.
     */
    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mCode);
        dest.writeString(mCompanyCode);
        dest.writeString(mUserTypeCode);
        dest.writeString(mSubsciptionTypeCode);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mNickName);
        dest.writeString(mEmail);
        dest.writeInt(mSocialNetType);
        dest.writeLong(mCreateAt);
        dest.writeLong(mModifiedAt);
        dest.writeByte((byte) (mState ? 1 : 0));
        dest.writeString(mToken);
    }

    @Override
    public String toString() {
        // Lists every field except mToken.
        return "UserViewModel{" +
                "mId=" + mId +
                ", mCode='" + mCode + '\'' +
                ", mCompanyCode='" + mCompanyCode + '\'' +
                ", mUserTypeCode='" + mUserTypeCode + '\'' +
                ", mSubsciptionTypeCode='" + mSubsciptionTypeCode + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mSocialNetType=" + mSocialNetType +
                ", mCreateAt=" + mCreateAt +
                ", mModifiedAt=" + mModifiedAt +
                ", mState=" + mState +
                '}';
    }

    /**
     * Mirrors writeExternal's order. readUTF never yields null, so a string field that was null
     * before writeExternal comes back as an empty string, which NON_NULL then no longer omits from
     * JSON.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        mId = in.readInt();
        mCode = in.readUTF();
        mCompanyCode = in.readUTF();
        mUserTypeCode = in.readUTF();
        mSubsciptionTypeCode = in.readUTF();
        mFirstName = in.readUTF();
        mLastName = in.readUTF();
        mNickName = in.readUTF();
        mEmail = in.readUTF();
        mSocialNetType = in.readInt();
        mCreateAt = in.readLong();
        mModifiedAt = in.readLong();
        mState = in.readByte() != 0;
        mToken = in.readUTF();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(mId);
        // writeUTF cannot take null, so each null string is replaced by "". A string longer than
        // 65535 bytes once encoded makes writeUTF throw UTFDataFormatException.
        out.writeUTF(mCode == null ? "" : mCode);
        out.writeUTF(mCompanyCode == null ? "" : mCompanyCode);
        out.writeUTF(mUserTypeCode == null ? "" : mUserTypeCode);
        out.writeUTF(mSubsciptionTypeCode == null ? "" : mSubsciptionTypeCode);
        out.writeUTF(mFirstName == null ? "" : mFirstName);
        out.writeUTF(mLastName == null ? "" : mLastName);
        out.writeUTF(mNickName == null ? "" : mNickName);
        out.writeUTF(mEmail == null ? "" : mEmail);
        out.writeInt(mSocialNetType);
        out.writeLong(mCreateAt);
        out.writeLong(mModifiedAt);
        out.writeByte((byte) (mState ? 1 : 0));
        out.writeUTF(mToken == null ? "" : mToken);
    }
}
