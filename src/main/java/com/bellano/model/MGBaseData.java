/*
 * Base response model holding a Parcelable Status, which stays null until set. Status writes code,
 * then a 1 or 0 flag, then msg only when the flag is 1; the Parcel constructor reads in that same
 * order, so both sides must change together.
 */
package com.bellano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MGBaseData {

    public Status status = null;

    public static class Status implements Parcelable {

        public int code = 0;
        public String msg = "";

        public Status() {
        }

        /**
         * A msg written as null comes back as null, not as the default empty string; e.g. code 5
         * with msg null is written as 5 then 0.
         */
        public Status(Parcel parcel) {
            code = parcel.readInt();
            msg = parcel.readInt() == 1 ? parcel.readString() : null;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(code);
            if (msg != null) {
                parcel.writeInt(1);
                parcel.writeString(msg);
            } else {
                parcel.writeInt(0);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel parcel) {
                return new Status(parcel);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

}
