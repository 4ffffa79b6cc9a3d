/*
 * Holds the data for editing a goods post. The outer class's only state is a Result, and Result
 * carries the nested ImageInfo and PostageSet types. getResult and most Result getters handle a
 * null field the same way: they create an empty default, store it and return it. Later calls then
 * return that same object, so callers can write into it. Result reuses GoodsData's Location,
 * GoodsInfo, SkuInfo and tag types and PostCostTemplateData.Postages, so those values are shared
 * between the two models.
 */
package com.brivazo.base.data.publish;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.io.Serializable;
import java.util.ArrayList;

public class EditGoodsData extends MGBaseData {
    
    /**
     * Image entry for an edited item. Unlike GoodsData.ImageInfo, its fields are named path, img
     * and thumbUrl, so moving data between the two types means copying field by field. It holds
     * both the TagInfo list and the NewTagInfo list, and each starts empty.
     */
    public static class ImageInfo implements Serializable{
    	public String path = "";
    	public String img = "";
        public String thumbUrl = "";
    	public int w = 0;
    	public int h = 0;
        public ArrayList<GoodsData.TagInfo> tagInfo = new ArrayList<GoodsData.TagInfo>();	
        public ArrayList<GoodsData.NewTagInfo> tags = new ArrayList<GoodsData.NewTagInfo>();
    }
    
    /**
     * Postage choices for the item. choosePostage is never assigned in this class, so it is null
     * unless set elsewhere. postageList starts empty, and its getter returns the live list.
     */
    public static class PostageSet {
        private PostCostTemplateData.Postages choosePostage;
        private ArrayList<PostCostTemplateData.Postages> postageList = new ArrayList<PostCostTemplateData.Postages>();
        public boolean isShow;
        public PostCostTemplateData.Postages getChoosePostage() {
            return choosePostage;
        }

        public ArrayList<PostCostTemplateData.Postages> getPostageList() {
            return postageList;
        }
    }
    
    /**
     * Only counterPrice has a setter here. When a field is null, getItemId, getContent, getTitle,
     * getCategoryId, getCategoryName and getBrandName return "". getLocation, getGoodsInfo,
     * getSkuList and getImageList return new empty objects. getStyleId, getItemList, getGoodsList,
     * getPostageSet and the video getters return the field unchanged, so they can yield null. The
     * public postage field has no initializer.
     */
    public static class Result{
        
        private String itemId;
        private String styleId;
        private String content;
        private GoodsData.Location location;
        private GoodsData.GoodsInfo goodsInfo;
        public boolean isGoods;
        private ArrayList<GoodsData.SkuInfo> skuList;
        public ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>(); 
        public ArrayList<String> itemList = new ArrayList<String>();
        public ArrayList<GoodsListItemData.GoodsInfo> goodsList = new ArrayList<GoodsListItemData.GoodsInfo>(); 
        private boolean showBrand;
        public boolean isAbroad;
        public int skuDimension;
        private String cid;
        private String cateName;
        private int brandId;
        private String brandName;
        private String counterPrice;
        private String title;
        public boolean canEditSku;
        public PostageSet postage;
        private String videoId = "";
        private String videoUserUnique = "";
        private String videoUnique = "";
        private VideoLifeStyleData.VideoCover videoCover = new VideoLifeStyleData.VideoCover();

        public PostageSet getPostageSet() {
            return postage;
        }

        public String getItemId() {
            if(itemId == null){
                itemId = "";
            }
            return itemId;
        }
        public String getStyleId() {
            return styleId;
        }
        public String getContent() {
            if(content == null){
                content = "";
            }
            return content;
        }
        public GoodsData.Location getLocation() {
            if(location == null){
                location = new GoodsData.Location();
            }
            return location;
        }
        public GoodsData.GoodsInfo getGoodsInfo() {
            if(goodsInfo == null){
                goodsInfo = new GoodsData.GoodsInfo();
            }
            return goodsInfo;
        }
        public ArrayList<GoodsData.SkuInfo> getSkuList() {
            if(skuList == null){
                skuList = new ArrayList<GoodsData.SkuInfo>();
            }
            return skuList;
        }
        public ArrayList<ImageInfo> getImageList() {
            if(imageList == null){
                imageList = new ArrayList<EditGoodsData.ImageInfo>();
            }
            return imageList;
        }

        public ArrayList<String> getItemList() {
            return itemList;
        }

        public ArrayList<GoodsListItemData.GoodsInfo> getGoodsList() {
            return goodsList;
        }

        /**
         * Returns "" for both null and empty text without writing back, so the field itself stays
         * null.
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

        public String getCategoryId() {
            if (cid == null) {
                cid = "";
            }
            return cid;
        }

        public String getCategoryName() {
            if (cateName == null) {
                cateName = "";
            }
            return cateName;
        }

        /**
         * brandId is a primitive, so an absent value reads as 0.
         */
        public int getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            if (brandName == null) {
                brandName = "";
            }
            return brandName;
        }

        public boolean showBrand() {
            return showBrand;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getVideoUserUnique() {
            return videoUserUnique;
        }

        public String getVideoUnique() {
            return videoUnique;
        }

        public VideoLifeStyleData.VideoCover getVideoCover() {
            return videoCover;
        }
    }
    
    private Result result;

    public Result getResult() {
        if(result == null){
            result = new Result();
        }
        return result;
    }
}
