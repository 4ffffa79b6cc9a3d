/*
 * Mutable holder for a goods post that is being built: ids, text, location, pricing, SKUs, tagged
 * images and the chosen postage. Most public fields start with empty values, but goodsInfo starts
 * null, and fromOrderId, postage and userDefTplList stay null until assigned. The nested SkuInfo
 * and Location types can travel in an Android Parcel or through Java serialization. In each of
 * them, writeToParcel and the CREATOR must read and write the same field order. The getters for
 * cid, title and counterPrice turn null into "".
 */
package com.brivazo.base.data.publish;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsData {
	public String itemId = "";
	public String styleId = "";
	public String content = "";
	public Location location = new Location();
	public boolean isGoods = false;
	public GoodsInfo goodsInfo = null;
	public ArrayList<SkuInfo> skuList = new ArrayList<GoodsData.SkuInfo>();
	public ArrayList<ImageInfo> imageList = new ArrayList<GoodsData.ImageInfo>();
	public String source = "";
	public String fromOrderId;
	public List<String> itemList = new ArrayList<String>();
	public boolean isAbroad;
	public PostCostTemplateData.Postages postage;
    public List<PostCostTemplateData.Postages> userDefTplList;
    private String cid;
    public boolean isResale;
    private int brandId;
    private String counterPrice;
    
    private String title;

    public GoodsData() {
    }

    public void setPostages(PostCostTemplateData.Postages postage) {
        this.postage = postage;
    }

    public void setUserDefPostages(List<PostCostTemplateData.Postages> userDefTplList) {
        this.userDefTplList = userDefTplList;
    }

    public PostCostTemplateData.Postages getPostages() {
        return postage;
    }

    public List<PostCostTemplateData.Postages> getUserDefPostages() {
        return userDefTplList;
    }

    /**
     * One SKU row. The string setters ignore null, so skuId and key stay non-null from
     * construction onward. price and stock are stored as numbers and turned into strings only by
     * their getters.
     */
    public static class SkuInfo implements Parcelable, Serializable{

		private String skuId = "";
		private String key = "";
        private int stock = 0;
        private double price = 0.0;

        /**
         * Zero counts as unset and returns "". Otherwise the pattern keeps at most two decimals
         * and drops trailing zeros, so 12.5 gives "12.5" and 3.0 gives "3". The decimal separator
         * follows the default locale.
         */
        public String getPrice() {
            if (price == 0.0){
                return "";
            }
            return new DecimalFormat("####.##").format(price);
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getSkuId() {
			if( skuId == null ) {
				skuId = "";
			}
			return skuId;
		}

		public void setSkuId(String skuId) {
			if (skuId != null) {
				this.skuId = skuId;
			}
		}

		public String getKey() {
			if( key == null ) {
				key = "";
			}
			return key;
		}

		public void setKey(String key) {
			if (key != null) {
				this.key = key;
			}
		}

		/**
		 * Returns stock as a decimal string, for example 0 gives "0" and 25 gives "25".
		 */
		public String getStock()
        {
            if (stock == 0) {
                return "0";
            }
			return Integer.toString(stock);
		}

		public void setStock(int stock) {
			this.stock = stock;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeString(skuId);
			parcel.writeString(key);
            parcel.writeDouble(price);
			parcel.writeInt(stock);
		}
		
		public static final Parcelable.Creator<SkuInfo> CREATOR = new Parcelable.Creator() {
			@Override
			public Object createFromParcel(Parcel parcel) {
				// Goes through the setters, so a null string read from the parcel leaves the
				// default "" in place.
				SkuInfo info = new SkuInfo();
				info.setSkuId(parcel.readString());
				info.setKey(parcel.readString());
                info.setPrice(parcel.readDouble());
				info.setStock(parcel.readInt());
				return info;
			}

			@Override
			public Object[] newArray(int i) {
				return new SkuInfo[i];
			}
		};
	}
	
	/**
	 * Coordinates are floats. For example, a longitude near 120 is stored in steps of about
	 * 0.0000076 degrees. The private constructor reads longitude, latitude and address in the same
	 * order writeToParcel writes them.
	 */
	public static class Location implements Parcelable, Serializable {

        public float longitude = 0;
        public float latitude = 0;
        public String address = "";
        
        private Location(Parcel parcel) {
            longitude = parcel.readFloat();
            latitude = parcel.readFloat();
            address = parcel.readString();
        }
        
        public Location() {
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeFloat(longitude);
            parcel.writeFloat(latitude);
            parcel.writeString(address);
            
        }
        
        public static final Parcelable.Creator<Location> CREATOR = new Creator<Location>() {
            
            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
            
            @Override
            public Location createFromParcel(Parcel parcel) {
                return new Location(parcel);
            }
        };
        
    }

	/**
	 * Item-level stock and price, kept as strings, unlike SkuInfo, which stores numbers.
	 */
	public static class GoodsInfo{
		public String stock = "";
		public String price = "";
	}
	
	public static class ImageInfo{
		public String imagePath = "";
		public String imageUrl = "";
		public int w = 0;
		public int h = 0;
		public ArrayList<TagInfo> tagInfo = new ArrayList<TagInfo>();
        public ArrayList<NewTagInfo> tags = new ArrayList<NewTagInfo>();
	}
	
	/**
	 * Position tag on an image. Here reverse is an int, while NewTagInfo uses a boolean and has
	 * groupId in place of tagTypeId.
	 */
	public static class TagInfo{
		public float posX;
		public float posY;
		public int reverse;
		public int tagTypeId;
		public String text;
	}

    public static class NewTagInfo {
        public float posX;
        public float posY;
        public boolean reverse;
        public int groupId;
        public String text;
    }

    /**
     * Returns "" for null or empty text without storing it, so the field can remain null.
     */
    public String getCounterPrice() {
        if (TextUtils.isEmpty(counterPrice)){
            return "";
        }
        return counterPrice;
    }

    public void setCounterPrice(String counterPrice) {
        this.counterPrice = counterPrice;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
}
