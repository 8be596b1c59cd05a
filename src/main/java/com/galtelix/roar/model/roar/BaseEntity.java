/*
 * Base JSON and Parcel model for a scene entity. uid, index, type, a Data payload and a Transform
 * are bound to JSON fields of the same names, while the texture index has no JsonProperty
 * annotation and is set in code through the ITexturableEntity methods. Subclasses such as Button
 * reuse this Parcel constructor and writeToParcel, so every subclass relies on the field order
 * written here.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.galtelix.roar.model.data.ITexturableEntity;

public class BaseEntity implements ITexturableEntity<Transform>, Parcelable {

    @JsonProperty("transform")
    private Transform transform;

    @JsonProperty("uid")
    private String uid;

    @JsonProperty("index")
    private Integer index;

    @JsonProperty("type")
    private String type;

    @JsonProperty("data")
    private Data data;

    private int mTextureIndex;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The texture index is written first and read first. Changing the order on only one side
        // would misread every later field.
        dest.writeInt(this.mTextureIndex);
        dest.writeParcelable(this.transform, flags);
        dest.writeString(this.uid);
        // writeInt unboxes index, so a null index throws NullPointerException. After a round trip,
        // index always comes back as a non-null Integer.
        dest.writeInt(this.index);
        dest.writeString(this.type);
        dest.writeParcelable(this.data, flags);
    }

    public BaseEntity() {
    }

    protected BaseEntity(Parcel in) {
        this.mTextureIndex = in.readInt();
        // The field types' class loaders let readParcelable find the nested Parcelable classes
        // when the parcel is unpacked.
        this.transform = in.readParcelable(Transform.class.getClassLoader());
        this.uid = in.readString();
        this.index = in.readInt();
        this.type = in.readString();
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Parcelable.Creator<BaseEntity> CREATOR = new Parcelable.Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel source) {
            return new BaseEntity(source);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };

    /**
     * Annotations on both accessors tie the interface's getTransform and setTransform to the JSON
     * field transform.
     */
    @Override
    @JsonProperty("transform")
    public Transform getTransform() {
        return transform;
    }

    @Override
    @JsonProperty("transform")
    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    @Override
    public int getTextureIndex() {
        return mTextureIndex;
    }

    @Override
    public void setTextureIndex(int index) {
        mTextureIndex = index;
    }

    @JsonProperty("uid")
    public String getUid() {
        return uid;
    }

    @JsonProperty("uid")
    public void setUid(String uid) {
        this.uid = uid;
    }

    @JsonProperty("index")
    public Integer getIndex() {
        return index;
    }

    @JsonProperty("index")
    public void setIndex(Integer index) {
        this.index = index;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("data")
    public Data getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "mTextureIndex=" + mTextureIndex +
                ", uid='" + uid + '\'' +
                ", index=" + index +
                ", type='" + type + '\'' +
                ", data=" + data +
                ", transform=" + transform +
                '}';
    }
}
