/*
 * A place object with no fields: writing puts nothing into the parcel and reading makes a new
 * empty instance.
 */
package com.brivazo.base.data.publish.lifestyle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The place a life-style post was published at.
 */
public class LocationData implements Parcelable {

    public LocationData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Reads nothing back, matching writeToParcel; any field added has to be written and read in
     * the same order on both sides.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel source) {
            return new LocationData();
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
}
