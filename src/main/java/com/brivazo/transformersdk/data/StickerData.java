/*
 * Data model for one sticker: a type, ids, a name and image references, a size, the translate,
 * scale, rotation and horizontal flip applied to it, text settings and two Inset values. It is
 * carried through a Parcel by writeToParcel and readParcel, which must list fields in the same
 * order, or through Java serialization. clone copies it into a new object through copyValue.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivazo.transformersdk.data.internal.Inset;

import java.io.Serializable;

/**
 * The class that sticker data model
 */
public class StickerData implements Parcelable, Serializable, Cloneable {
    /**
     * Values for type; a new object starts as STICKER_TYPE_NORMAL.
     */
    public static final int STICKER_TYPE_NORMAL = 0;
    public static final int STICKER_TYPE_SIGNAL = 1;
    public static final int STICKER_TYPE_TEXT = 2;

    public int type = STICKER_TYPE_NORMAL;
    public int stickerId = -1;
    public int id = -1;
    public String name = "";
    public String img = "";
    public String thumb = "";
    public int w;
    public int h;
    public boolean isNew = false;
    public float translateX;
    public float translateY;
    /**
     * Starts at 1.0, the no-scale factor, while translate and degree start at 0.
     */
    public float scale = 1.0f;
    public float degree;
    public boolean isHFlipped;
    //text属性相关
    public String textColor = "#ffffffff";
    public int maxTextSize;
    public int minTextSize;
    public String signal = "";
    public int defaultTextSize;
    private Inset contentInset;
    public String defaultText = "";
    private String textContent = "";

    private Inset stretchInset;
    public StickerData() {
    }
    
    @Override
    public StickerData clone(){
    	StickerData data = new StickerData();
    	copyValue(data);
    	return data;
    }
    
    /**
     * Field-by-field copy; id is not among the copied fields, so a clone keeps the default -1.
     * Both insets are assigned by reference, so the copy and the source share the same Inset
     * objects.
     */
    protected final void copyValue(StickerData data) {
		data.type = this.type;
		data.img = this.img;
		data.translateX = this.translateX;
		data.translateY = this.translateY;
		data.scale = this.scale;
		data.degree = this.degree;
		data.isHFlipped = this.isHFlipped;
		data.h = this.h;
		data.w = this.w;
		data.isNew = this.isNew;
		data.name = this.name;
		data.stickerId = this.stickerId;
		data.thumb = this.thumb;
		data.textColor = this.textColor;
		data.maxTextSize = this.maxTextSize;
		data.minTextSize = this.minTextSize;
		data.signal = this.signal;
		data.contentInset = this.contentInset;
		data.defaultText = this.defaultText;
		data.textContent = this.textContent;
		data.defaultTextSize = this.defaultTextSize;
		data.stretchInset = this.stretchInset;
	}

    protected StickerData(Parcel in) {
        readParcel(in);
    }

    /**
     * Each read must match the write at the same position in writeToParcel; id is neither written
     * there nor read here.
     */
    protected void readParcel(Parcel p) {
        type = p.readInt();
        stickerId = p.readInt();
        name = p.readString();
        img = p.readString();
        thumb = p.readString();
        w = p.readInt();
        h = p.readInt();
        isNew = p.readInt() == 1;
        translateX = p.readFloat();
        translateY = p.readFloat();
        scale = p.readFloat();
        degree = p.readFloat();
        isHFlipped = p.readInt() == 1;
        textColor = p.readString();
        maxTextSize = p.readInt();
        minTextSize = p.readInt();
        signal = p.readString();
        // Uses the class loader of Inset so the Parcel can rebuild the object; a null inset
        // written by writeParcelable comes back as null.
        contentInset = p.readParcelable(Inset.class.getClassLoader());
        defaultText = p.readString();
        textContent = p.readString();
        defaultTextSize = p.readInt();
        stretchInset = p.readParcelable(Inset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Inset getContentInset() {
        return contentInset;
    }

    public void setContentInset(Inset contentInset) {
        this.contentInset = contentInset;
    }

    public String getTextContent() {
        // TextUtils.isEmpty is true for null or empty text, so unset or cleared text falls back to
        // defaultText.
        if (TextUtils.isEmpty(textContent)) {
            return defaultText;
        } else {
            return textContent;
        }
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public Inset getStretchInset() {
        return stretchInset;
    }

    public void setStretchInset(Inset stretchInset) {
        this.stretchInset = stretchInset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(stickerId);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(thumb);
        dest.writeInt(w);
        dest.writeInt(h);
        // Booleans are written as 1 or 0 ints, and readParcel treats only 1 as true.
        dest.writeInt(isNew ? 1 : 0);
        dest.writeFloat(translateX);
        dest.writeFloat(translateY);
        dest.writeFloat(scale);
        dest.writeFloat(degree);
        dest.writeInt(isHFlipped ? 1 : 0);
        dest.writeString(textColor);
        dest.writeInt(maxTextSize);
        dest.writeInt(minTextSize);
        dest.writeString(signal);
        // The write flags are passed on, so the Inset's own writeToParcel receives them too.
        dest.writeParcelable(contentInset, flags);
        dest.writeString(defaultText);
        dest.writeString(textContent);
        dest.writeInt(defaultTextSize);
        dest.writeParcelable(stretchInset, flags);
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel in) {
            return new StickerData(in);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
}
