/*
 * 3D model entity with no state or behaviour of its own. BaseEntity supplies its fields, JSON
 * mapping and parcelling. Its own CREATOR lets a parcel recreate a Model rather than a BaseEntity.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * 3D model. data.src.dataUrl is the .obj file, resolved against the roar's cloudFrontPath.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Model extends BaseEntity {

    public Model() {
    }

    /**
     * Reads only what BaseEntity wrote. Any new field must follow super(in) here and
     * super.writeToParcel in the writer.
     */
    protected Model(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel source) {
            return new Model(source);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Model{} " + super.toString();
    }
}
