/*
 * Text tag for a life-style post, made of an id and a name, and passed through Android Parcels.
 * writeToParcel and the Parcel constructor both use the order id, then name.
 */
package com.brivazo.base.data.publish;

import android.os.Parcel;
import android.os.Parcelable;

public class LifeStyleTextTagData implements Parcelable {
    public int id;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    public LifeStyleTextTagData() {
    }

    /**
     * Protected, so a subclass can chain to it when it reads its own parcel.
     */
    protected LifeStyleTextTagData(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<LifeStyleTextTagData> CREATOR = new Creator<LifeStyleTextTagData>() {
        @Override
        public LifeStyleTextTagData createFromParcel(Parcel source) {
            return new LifeStyleTextTagData(source);
        }

        @Override
        public LifeStyleTextTagData[] newArray(int size) {
            return new LifeStyleTextTagData[size];
        }
    };
}
