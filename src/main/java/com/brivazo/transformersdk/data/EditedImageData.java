/*
 * Holds four image path strings, a filter id, an adjust value and three lists of StickerData,
 * TagData and LightlyTagData. The object can travel through a Parcel or through Java
 * serialization. clone duplicates it by building a new instance and filling it through copyValue.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditedImageData implements Parcelable, Serializable, Cloneable {
    public String imagePathEdited = "";
    public String imagePathUpload = "";
    public String imagePathOriginal = "";
    public int filterID = -1;
    public String imagePathWithoutStickers = "";
    public int adjust = 50;
    
    /**
     * All three lists start null on a new instance; only the Parcel constructor always creates
     * them.
     */
    protected List<StickerData> stickerList;
    protected List<TagData> tagList;
    protected List<LightlyTagData> lightlyTagList;

    public EditedImageData() {
    }

    public List<StickerData> getStickerList() {
        return stickerList;
    }

    public List<TagData> getTagList() {
        return tagList;
    }

    public List<LightlyTagData> getLightlyTagList() {
        return lightlyTagList;
    }

    public void setTagList(List<TagData> data) {
        this.tagList = data;
    }

    public void setLightlyTagList(List<LightlyTagData> data) {
        this.lightlyTagList = data;
    }

    public void setStickerList(List list) {
        this.stickerList = list;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with imagePathWithoutStickers
     * last in both; a new field must go at the same position in both methods, or every later value
     * is read from the wrong place.
     */
    protected EditedImageData(Parcel in) {
        imagePathEdited = in.readString();
        imagePathUpload = in.readString();
        imagePathOriginal = in.readString();
        filterID = in.readInt();
        adjust = in.readInt();
        
        // Each list is created here before readList fills it, so an unparcelled object always has
        // three non-null lists.
        stickerList = new ArrayList<StickerData>();
        in.readList(stickerList, StickerData.class.getClassLoader());
        tagList = new ArrayList<TagData>();
        in.readList(tagList, TagData.class.getClassLoader());
        lightlyTagList = new ArrayList<LightlyTagData>();
        in.readList(lightlyTagList, LightlyTagData.class.getClassLoader());
        imagePathWithoutStickers = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePathEdited);
        dest.writeString(imagePathUpload);
        dest.writeString(imagePathOriginal);
        dest.writeInt(filterID);
        dest.writeInt(adjust);
        
        // Elements go through Parcel.writeList, so every element must be a type the Parcel can
        // write, such as the Parcelable data classes here.
        dest.writeList(stickerList);
        dest.writeList(tagList);
        dest.writeList(lightlyTagList);
        dest.writeString(imagePathWithoutStickers);
    }

    public static final Creator<EditedImageData> CREATOR = new Creator<EditedImageData>() {
        @Override
        public EditedImageData createFromParcel(Parcel in) {
            return new EditedImageData(in);
        }

        @Override
        public EditedImageData[] newArray(int size) {
            return new EditedImageData[size];
        }
    };

    @Override
    public EditedImageData clone() {
        // Builds a fresh object instead of calling Object.clone, so the copy holds only what
        // copyValue assigns.
        EditedImageData data = new EditedImageData();
        copyValue(data);
        return data;
    }

    /**
     * The lists are copied into new ArrayLists, but their elements are the same objects. A null
     * list, as on a freshly constructed instance, stays null in the copy.
     */
    protected void copyValue(EditedImageData data) {
        data.imagePathEdited = this.imagePathEdited;
        data.imagePathOriginal = this.imagePathOriginal;
        data.imagePathUpload = this.imagePathUpload;
        data.filterID = this.filterID;
        data.lightlyTagList = lightlyTagList == null ? null : new ArrayList<LightlyTagData>(lightlyTagList);
        data.stickerList = stickerList == null ? null : new ArrayList<StickerData>(stickerList);
        data.tagList = tagList == null ? null : new ArrayList<TagData>(tagList);
        data.adjust = this.adjust;
        data.imagePathWithoutStickers = this.imagePathWithoutStickers;
    }

}
