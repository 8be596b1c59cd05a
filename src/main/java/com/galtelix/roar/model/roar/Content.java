/*
 * Holds a roar's AR entities in one list per kind. Jackson fills each list from the JSON key of
 * the same name, and the object travels between components as a Parcelable. Buttons go through
 * RoarButtonDeserializer on the way in and writeList on the way out, so their subclasses survive
 * both. The other kinds are single-type lists written with their own CREATORs. The Parcel
 * constructor and writeToParcel must stay in step, since the Parcel carries no field names.
 */
package com.galtelix.roar.model.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.galtelix.roar.model.deserializer.RoarButtonDeserializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR content of a roar: the entities of each kind. A kind missing from the JSON stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Content implements Parcelable {

    /**
     * Each element becomes a UrlButton, PhoneButton, FbLikeButton or plain Button by its
     * data.type.
     */
    @JsonProperty("buttons")
    @JsonDeserialize(using = RoarButtonDeserializer.class)
    private List<Button> buttons;

    /**
     * Like the other lists below, this is null when its key is absent and empty when the JSON
     * array is empty.
     */
    @JsonProperty("videos")
    private List<Video> videos;

    @JsonProperty("images")
    private List<Image> images;

    @JsonProperty("models")
    private List<Model> models;

    @JsonProperty("texts")
    private List<Text> texts;

    @JsonProperty("audios")
    private List<Audio> audios;

    public Content() {
    }

    /**
     * Read order must match writeToParcel. Buttons are read with their class names, so each comes
     * back as the same Button subclass; a null list stays null.
     */
    protected Content(Parcel in) {
        // A leading byte says whether buttons was null, so the reading side knows whether a list
        // follows.
        if (in.readByte() != 0) {
            buttons = new ArrayList<>();
            in.readList(buttons, Button.class.getClassLoader());
        }
        // writeTypedList writes -1 for a null list, and createTypedArrayList returns null for it,
        // so these lists keep null without a flag byte.
        videos = in.createTypedArrayList(Video.CREATOR);
        images = in.createTypedArrayList(Image.CREATOR);
        models = in.createTypedArrayList(Model.CREATOR);
        texts = in.createTypedArrayList(Text.CREATOR);
        audios = in.createTypedArrayList(Audio.CREATOR);
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Getters return the stored lists themselves, so a caller that changes one changes this
     * Content.
     */
    @JsonProperty("buttons")
    public List<Button> getButtons() {
        return buttons;
    }

    @JsonProperty("videos")
    public List<Video> getVideos() {
        return videos;
    }

    @JsonProperty("images")
    public List<Image> getImages() {
        return images;
    }

    @JsonProperty("models")
    public List<Model> getModels() {
        return models;
    }

    @JsonProperty("texts")
    public List<Text> getTexts() {
        return texts;
    }

    @JsonProperty("audios")
    public List<Audio> getAudios() {
        return audios;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (buttons != null ? 1 : 0));
        if (buttons != null) {
            // writeList writes each element through writeValue, tagging it with its class name;
            // this takes more Parcel space than the typed lists below.
            dest.writeList(buttons);
        }
        dest.writeTypedList(videos);
        dest.writeTypedList(images);
        dest.writeTypedList(models);
        dest.writeTypedList(texts);
        dest.writeTypedList(audios);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Content{" +
                "buttons=" + buttons +
                ", videos=" + videos +
                ", images=" + images +
                ", models=" + models +
                ", texts=" + texts +
                ", audios=" + audios +
                '}';
    }
}
