/*
 * Small record for a tag with a group, an id, text, a reverse flag and an x and y position; it can
 * be parcelled, serialized or cloned. writeToParcel and readParcel must keep the same field order,
 * and the Parcel constructor just delegates to readParcel.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LightlyTagData implements Parcelable, Serializable, Cloneable {
    public int groupId = 1;
    public int id = -1;
    public String text = "";
    public boolean reverse;
    public float posX;
    public float posY;

    public LightlyTagData() {
    }

    protected LightlyTagData(Parcel in) {
        readParcel(in);
    }

    protected void readParcel(Parcel p) {
        groupId = p.readInt();
        id = p.readInt();
        text = p.readString();
        // The flag travels as a one-element boolean array; readBooleanArray expects the array it
        // fills to have the written length, so both sides must keep size 1.
        boolean[] booleans = new boolean[1];
        p.readBooleanArray(booleans);
        reverse = booleans[0];
        posX = p.readFloat();
        posY = p.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LightlyTagData clone() {
        LightlyTagData data = new LightlyTagData();
        copyValue(data);
        return data;
    }

    /**
     * Copies every field; text ends up as the same String object, and Strings cannot change.
     */
    protected final void copyValue(LightlyTagData data) {
        data.groupId = groupId;
        data.id = id;
        data.text = text;
        data.reverse = reverse;
        data.posX = posX;
        data.posY = posY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeBooleanArray(new boolean[] {reverse});
        dest.writeFloat(posX);
        dest.writeFloat(posY);
    }

    public static final Creator<LightlyTagData> CREATOR = new Creator<LightlyTagData>() {
        @Override
        public LightlyTagData createFromParcel(Parcel in) {
            return new LightlyTagData(in);
        }

        @Override
        public LightlyTagData[] newArray(int size) {
            return new LightlyTagData[size];
        }
    };
}
