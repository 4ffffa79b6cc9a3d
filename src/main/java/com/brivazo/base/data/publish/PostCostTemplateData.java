/*
 * Models the postage options for a listing. Postages is one option; its type marks it as normal,
 * DIY or template, and it can be cloned, parcelled and serialized. Result holds the list of
 * options along with show and abroad flags. getResult creates an empty Result on first call, so
 * callers always get a non-null list to read or fill.
 */
package com.brivazo.base.data.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellano.model.MGBaseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostCostTemplateData extends MGBaseData {

    /**
     * Immutable wrapper around an int code. Postages defines three shared instances of it, with
     * codes 1, 2 and 3.
     */
    public static class BillingMethodType {
        private int value;

        public BillingMethodType(int type) {
            value = type;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Postages implements Parcelable, Serializable, Cloneable {
        public boolean isChoosed;
        public boolean isUserDefined;
        public final static BillingMethodType WEIGHT_UINT_TYPE = new BillingMethodType(2);
        public final static BillingMethodType VOLUME_UINT_TYPE = new BillingMethodType(3);
        public final static BillingMethodType ITEM_UINT_TYPE = new BillingMethodType(1);

        public final static int FREE_POSTAGE = 1;
        public final static int UNFREE_POSTAGE = 0;

        public final static int POSTAGE_TYPE_NORMAL = 0;
        public final static int POSTAGE_TYPE_DIY = 1;
        public final static int POSTAGE_TYPE_TEMPLATE = 2;

        private String tplName;
        /**
         * Starts at Integer.MIN_VALUE rather than 0. A Postages built with the no-arg constructor
         * keeps that value until setTplId runs, and under equals it then matches only another
         * option with that same id.
         */
        private int tplId = Integer.MIN_VALUE;
        private float weight;
        private float volume;
        private int billingMethods;
        private int isFreePostage = UNFREE_POSTAGE;
        private float price;
        public String tips;
        public int type = POSTAGE_TYPE_NORMAL; // 该类型用来区别是否是自定义运费类型

        public Postages() {

        }

        /**
         * billUnit is stored as billingMethods and totalPrice as price. type is set to normal,
         * tips stays null and both boolean flags stay false.
         */
        public Postages(String tplName, int tplId, int billUnit, int isFreePostage,
                float weight, float volume, float totalPrice) {
            this.tplName = tplName;
            this.tplId = tplId;
            this.billingMethods = billUnit;
            this.weight = weight;
            this.volume = volume;
            this.price = totalPrice;
            this.isFreePostage = isFreePostage;
            this.type = POSTAGE_TYPE_NORMAL;
        }

        private Postages(Postages unit) {
            this.tplName = unit.tplName;
            this.tplId = unit.tplId;
            this.billingMethods = unit.billingMethods;
            this.weight = unit.weight;
            this.volume = unit.volume;
            this.price = unit.price;
            this.isFreePostage = unit.isFreePostage;
            this.tips = unit.tips;
            this.type = unit.type;
        }

        /**
         * Copies every field except isChoosed and isUserDefined, which start false in the copy.
         * tplName and tips are shared String references.
         */
        public Postages clone() {
            return new Postages(this);
        }

        public int getTplId() {
            return this.tplId;
        }

        public String getTplName() {
            return tplName;
        }

        public int getBillingMethods() {
            return billingMethods;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getPrice() {
            return price;
        }

        public float getVolume() {
            return volume;
        }

        public int getIsFreePostage() {
            return isFreePostage;
        }

        public void setTplName(String tplName) {
            this.tplName = tplName;
        }

        public void setTplId(int tplId) {
            this.tplId = tplId;
        }

        public void setBillingMethods(int billingMethods) {
            this.billingMethods = billingMethods;
        }

        public void setIsFreePostage(int isFreePostage) {
            this.isFreePostage = isFreePostage;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes tplName, tplId, billingMethods, isFreePostage, volume, weight, price, type
            // and tips, then both flags as one two-element array. CREATOR reads in this exact
            // order; note that volume comes before weight, unlike in the constructor arguments.
            parcel.writeString(tplName);
            parcel.writeInt(tplId);
            parcel.writeInt(billingMethods);
            parcel.writeInt(isFreePostage);
            parcel.writeFloat(volume);
            parcel.writeFloat(weight);
            parcel.writeFloat(price);
            parcel.writeInt(type);
            parcel.writeString(tips);
            parcel.writeBooleanArray(new boolean[]{
                    isChoosed, isUserDefined
            });
        }

        public static final Creator<Postages> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                Postages temp = new Postages();
                temp.setTplName(parcel.readString());
                temp.setTplId(parcel.readInt());
                temp.setBillingMethods(parcel.readInt());
                temp.setIsFreePostage(parcel.readInt());
                temp.setVolume(parcel.readFloat());
                temp.setWeight(parcel.readFloat());
                temp.setPrice(parcel.readFloat());
                temp.type = parcel.readInt();
                temp.tips = parcel.readString();
                // Sized to the two flags that writeToParcel writes: index 0 is isChoosed and index
                // 1 is isUserDefined.
                boolean flags[] = new boolean[2];
                parcel.readBooleanArray(flags);
                temp.isChoosed = flags[0];
                temp.isUserDefined = flags[1];
                return temp;
            }

            @Override
            public Object[] newArray(int i) {
                return new Postages[i];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Postages)) {
                return false;
            }
            if (type == POSTAGE_TYPE_NORMAL && ((Postages) o).getTplId() == getTplId()) {
                return true;
            } else if (type == POSTAGE_TYPE_DIY && ((Postages) o).getPrice() == getPrice()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Option list for display. postageList starts empty, and the getter returns the live list, so
     * changes made through it stay in the Result.
     */
    public static class Result {
        public boolean isShow;
        private List<Postages> postageList = new ArrayList<Postages>();
        public boolean isAbroad;

        public List<Postages> getPostageList() {
            return postageList;
        }
    }

    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }
}
