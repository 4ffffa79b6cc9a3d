/*
 * Edited-image state for a post. It extends EditedImageData with a list of LifeTagData and can be
 * copied and passed through Android Parcels. clone builds a fresh StateData through copyValue, so
 * the copy gets new lists but shares the tag and sticker objects inside them. writeToParcel and
 * the Parcel constructor must keep the same field order, and the constructor always leaves every
 * list non-null.
 */
package com.brivazo.base.data.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivazo.lifetag.LifeTagData;
import com.brivazo.transformersdk.data.EditedImageData;
import com.brivazo.transformersdk.data.LightlyTagData;
import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.data.TagData;

import java.util.ArrayList;
import java.util.List;

public class StateData extends EditedImageData {

    private List<LifeTagData> lifeTagDatas;

    public StateData clone() {
        super.clone();
        StateData data = new StateData();
        copyValue(data);
        return data;
    }

    /**
     * Shallow copy into data: strings and ints are shared, and each list is a new ArrayList
     * holding the same elements. A null lightlyTagList, stickerList or tagList stays null in the
     * copy. A null lifeTagDatas is first replaced on this object by an empty list.
     */
    public void copyValue(StateData data) {
        data.imagePathEdited = this.imagePathEdited;
        data.imagePathOriginal = this.imagePathOriginal;
        data.imagePathUpload = this.imagePathUpload;
        data.filterID = this.filterID;
        data.lightlyTagList = this.lightlyTagList == null ? null : new ArrayList<LightlyTagData>(this.lightlyTagList);
        data.stickerList = this.stickerList == null ? null : new ArrayList<StickerData>(this.stickerList);
        data.tagList = this.tagList == null ? null : new ArrayList<TagData>(this.tagList);
        if (lifeTagDatas == null) {
            lifeTagDatas = new ArrayList<LifeTagData>();
        }
        data.lifeTagDatas = new ArrayList<LifeTagData>(this.lifeTagDatas);
        data.adjust = this.adjust;
        data.imagePathWithoutStickers = this.imagePathWithoutStickers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the edited, upload and original paths, filterID, adjust, stickers, tags, lightly
        // tags and the path without stickers, then the life tags. The constructor below reads in
        // this sequence, which differs from the field order in copyValue.
        dest.writeString(this.imagePathEdited);
        dest.writeString(this.imagePathUpload);
        dest.writeString(this.imagePathOriginal);
        dest.writeInt(this.filterID);
        dest.writeInt(this.adjust);
        dest.writeList(this.stickerList);
        dest.writeList(this.tagList);
        dest.writeList(this.lightlyTagList);
        dest.writeString(this.imagePathWithoutStickers);
        dest.writeList(this.lifeTagDatas);
    }

    public StateData() {
    }

    protected StateData(Parcel in) {
        this.imagePathEdited = in.readString();
        this.imagePathUpload = in.readString();
        this.imagePathOriginal = in.readString();
        this.filterID = in.readInt();
        this.adjust = in.readInt();
        // Each list is allocated before readList fills it, so after unparceling none is null, even
        // though copyValue keeps a null list as null.
        this.stickerList = new ArrayList<StickerData>();
        in.readList(this.stickerList, StickerData.class.getClassLoader());
        this.tagList = new ArrayList<TagData>();
        in.readList(this.tagList, TagData.class.getClassLoader());
        this.lightlyTagList = new ArrayList<LightlyTagData>();
        in.readList(this.lightlyTagList, LightlyTagData.class.getClassLoader());
        this.imagePathWithoutStickers = in.readString();
        this.lifeTagDatas = new ArrayList<LifeTagData>();
        in.readList(this.lifeTagDatas, LifeTagData.class.getClassLoader());
    }

    public static final Parcelable.Creator<StateData> CREATOR = new Parcelable.Creator<StateData>() {
        @Override
        public StateData createFromParcel(Parcel source) {
            return new StateData(source);
        }

        @Override
        public StateData[] newArray(int size) {
            return new StateData[size];
        }
    };

    /**
     * Can return null if no list was ever set after the no-arg constructor, or after
     * setLifeTagDatas(null). copyValue replaces null with an empty list.
     */
    public List<LifeTagData> getLifeTagDatas() {
        return lifeTagDatas;
    }

    public void setLifeTagDatas(List<LifeTagData> lifeTagDatas) {
        this.lifeTagDatas = lifeTagDatas;
    }
}
