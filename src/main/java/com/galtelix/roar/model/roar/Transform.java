/*
 * Mutable placement record for an AR entity. Jackson fills ten floats, and the copy constructor
 * clones them so a caller can change size or rotation without touching the parsed original.
 * propScale resizes in place, and the parcel carries the ten floats in a fixed order. Only some
 * fields can be changed: x and y have no setters, scale has only a getter, and depth has only a
 * setter.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Position, size and rotation of one AR entity relative to the marker. scale is a multiplier that
 * propScale applies to the size; it is 1 when the JSON has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Transform implements Parcelable {

    @JsonProperty("x")
    private float x;

    @JsonProperty("y")
    private float y;

    @JsonProperty("z")
    private float z;

    @JsonProperty("width")
    private float width;

    @JsonProperty("height")
    private float height;

    @JsonProperty("rotX")
    private float rotX;

    @JsonProperty("rotY")
    private float rotY;

    @JsonProperty("rotZ")
    private float rotZ;

    /**
     * This default only applies through JSON or the no-argument constructor. The parcel
     * constructor always overwrites it with the written value.
     */
    @JsonProperty("scale")
    private float scale = 1f;

    /**
     * Has a setter but no getter. It stays 0 when absent, so propScale then leaves it at 0.
     */
    @JsonProperty("depth")
    private float depth;

    public Transform() {
    }

    /**
     * Copies every field, so the copy can be changed without touching the original.
     */
    public Transform(Transform transform) {
        // All fields are primitives, so plain assignment gives a full copy. A null argument throws
        // NullPointerException here.
        this.x = transform.x;
        this.y = transform.y;
        this.z = transform.z;
        this.width = transform.width;
        this.height = transform.height;
        this.rotX = transform.rotX;
        this.rotY = transform.rotY;
        this.rotZ = transform.rotZ;
        this.scale = transform.scale;
        this.depth = transform.depth;
    }

    /**
     * Read order must match writeToParcel: x, y, z, width, height, rotX, rotY, rotZ, scale, depth.
     */
    protected Transform(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.z = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.rotX = in.readFloat();
        this.rotY = in.readFloat();
        this.rotZ = in.readFloat();
        this.scale = in.readFloat();
        this.depth = in.readFloat();
    }

    public static final Parcelable.Creator<Transform> CREATOR = new Parcelable.Creator<Transform>() {
        @Override
        public Transform createFromParcel(Parcel source) {
            return new Transform(source);
        }

        @Override
        public Transform[] newArray(int size) {
            return new Transform[size];
        }
    };

    /**
     * Multiplies width, height and depth by the same factor, so the proportions stay. The scale
     * field itself is not changed. Example: 400x300 with factor 0.5 gives 200x150.
     */
    public void propScale(float factor) {
        // Position and rotation are untouched, so only the size changes. Depth 10 with factor 2
        // gives 20. A factor of 0 collapses all three sizes, and a negative factor flips their
        // signs.
        this.width = this.width * factor;
        this.height = this.height * factor;
        this.depth = this.depth * factor;
    }

    @JsonProperty("x")
    public float getX() {
        return x;
    }

    @JsonProperty("y")
    public float getY() {
        return y;
    }

    @JsonProperty("z")
    public float getZ() {
        return z;
    }

    /**
     * z has a setter though x and y do not, so z alone can be moved after parsing.
     */
    @JsonProperty("z")
    public void setZ(float z) {
        this.z = z;
    }

    @JsonProperty("width")
    public float getWidth() {
        return width;
    }

    @JsonProperty("width")
    public void setWidth(float width) {
        this.width = width;
    }

    @JsonProperty("height")
    public float getHeight() {
        return height;
    }

    @JsonProperty("height")
    public void setHeight(float height) {
        this.height = height;
    }

    @JsonProperty("rotX")
    public float getRotX() {
        return rotX;
    }

    @JsonProperty("rotX")
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    @JsonProperty("rotY")
    public float getRotY() {
        return rotY;
    }

    @JsonProperty("rotY")
    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    @JsonProperty("rotZ")
    public float getRotZ() {
        return rotZ;
    }

    @JsonProperty("rotZ")
    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    /**
     * propScale never reads this field. To apply the multiplier, pass it in as the factor: width
     * 100 with scale 2, then propScale(getScale()), gives width 200.
     */
    @JsonProperty("scale")
    public float getScale() {
        return scale;
    }

    @JsonProperty("depth")
    public void setDepth(float depth) {
        this.depth = depth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added here and at the same position in Transform(Parcel).
        // Otherwise every later value shifts by one slot.
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.z);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.rotX);
        dest.writeFloat(this.rotY);
        dest.writeFloat(this.rotZ);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.depth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Transform{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", width=" + width +
                ", height=" + height +
                ", rotX=" + rotX +
                ", rotY=" + rotY +
                ", rotZ=" + rotZ +
                ", scale=" + scale +
                ", depth=" + depth +
                '}';
    }
}
