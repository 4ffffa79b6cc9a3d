package com.brivazo.transformersdk.data.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Insets of a sticker's or a tag's image, in pixels from each edge: the part of the image that
 * stretches, or where its content sits.
 */
public class Inset implements Parcelable, Serializable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Inset() {
    }

    protected Inset(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Inset> CREATOR = new Creator<Inset>() {
        @Override
        public Inset createFromParcel(Parcel in) {
            return new Inset(in);
        }

        @Override
        public Inset[] newArray(int size) {
            return new Inset[size];
        }
    };
}
