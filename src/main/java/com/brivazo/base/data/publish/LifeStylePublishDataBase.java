/*
 * Carries a life-style post between Android components as a Parcelable. It holds text content,
 * location, related goods ids, edited pictures as StateData, an optional video with its cover
 * path, and text tags. The fields are protected and have getters only, so their values come from
 * subclasses, same-package code or the Parcel constructor.
 */
package com.brivazo.base.data.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivazo.base.data.publish.lifestyle.LocationData;

import java.util.ArrayList;
import java.util.List;

public class LifeStylePublishDataBase implements Parcelable {
    protected String mContent;
    protected LocationData mLocation;
    protected List<String> mGoodsIdLists;
    protected List<StateData> mGoodsPicList;
    protected boolean mIsVideo;
    protected String mVideoPath;
    protected String mVideoCoverPath;
    protected List<LifeStyleTextTagData> mTextTags;

    public String getContent() {
        return mContent;
    }

    public LocationData getLocation() {
        return mLocation;
    }

    public List<String> getGoodsIdLists() {
        return mGoodsIdLists;
    }

    public List<StateData> getGoodsPicList() {
        return mGoodsPicList;
    }

    public String getmVideoCoverPath() {
        return mVideoCoverPath;
    }

    public boolean ismIsVideo() {
        return mIsVideo;
    }

    public String getmVideoPath() {
        return mVideoPath;
    }

    public List<LifeStyleTextTagData> getTextTags() {
        return mTextTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor read for read. The location goes
        // through writeValue, which records its type with it. The lists go through writeList,
        // which writes the size and then each element as a value.
        dest.writeString(this.mContent);
        dest.writeValue(this.mLocation);
        dest.writeList(this.mGoodsIdLists);
        dest.writeList(this.mGoodsPicList);
        // The boolean is sent as a one-element array, and the reader allocates an array of the
        // same length to read it back.
        dest.writeBooleanArray(new boolean[]{mIsVideo});
        dest.writeString(mVideoPath);
        dest.writeString(mVideoCoverPath);
        dest.writeList(this.mTextTags);
    }

    /**
     * This constructor is private, so subclasses cannot chain to it, and CREATOR always builds the
     * base type.
     */
    private LifeStylePublishDataBase(Parcel in) {
        this.mContent = in.readString();
        this.mLocation = (LocationData) in.readValue(LocationData.class.getClassLoader());
        // Each list is created before readList fills it, so after unparceling every list is
        // non-null, even when it is empty.
        this.mGoodsIdLists = new ArrayList<>();
        in.readList(this.mGoodsIdLists, String.class.getClassLoader());
        this.mGoodsPicList = new ArrayList<>();
        in.readList(this.mGoodsPicList, StateData.class.getClassLoader());
        boolean[] flags = new boolean[1];
        in.readBooleanArray(flags);
        if (flags.length > 0) {
            mIsVideo = flags[0];
        }
        mVideoPath = in.readString();
        mVideoCoverPath = in.readString();
        this.mTextTags = new ArrayList<>();
        in.readList(this.mTextTags, LifeStyleTextTagData.class.getClassLoader());
    }

    public static final Parcelable.Creator<LifeStylePublishDataBase> CREATOR = new Parcelable.Creator<LifeStylePublishDataBase>() {
        @Override
        public LifeStylePublishDataBase createFromParcel(Parcel source) {
            return new LifeStylePublishDataBase(source);
        }

        @Override
        public LifeStylePublishDataBase[] newArray(int size) {
            return new LifeStylePublishDataBase[size];
        }
    };

    public LifeStylePublishDataBase() {

    }
}
