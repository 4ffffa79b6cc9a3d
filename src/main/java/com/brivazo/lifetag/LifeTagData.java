/*
 * Makes a picture life tag passable as a Parcelable; it holds no fields, so writeToParcel writes
 * nothing and CREATOR rebuilds each parceled tag as a new empty instance, with arrays sized as
 * asked.
 */
package com.brivazo.lifetag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A life tag put on an edited picture.
 */
public class LifeTagData implements Parcelable {

    public LifeTagData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LifeTagData> CREATOR = new Creator<LifeTagData>() {
        @Override
        public LifeTagData createFromParcel(Parcel source) {
            return new LifeTagData();
        }

        @Override
        public LifeTagData[] newArray(int size) {
            return new LifeTagData[size];
        }
    };
}
