/*
 * Holds the data of a goods item or post being published in one lazily created shared instance, so
 * separate screens in the publish flow can read and write the same draft. The data covers text,
 * category, brand, prices, images, SKUs, postage templates, location and video details. Each field
 * is a plain value behind a setter and a getter, and nothing here clears or resets the fields, so
 * values stay until they are overwritten. Most getters return the stored value as it is. The SKU
 * list, edit picture list, title and cid getters instead replace a null with an empty list or
 * string and store that replacement.
 */
package com.brivazo.base.utils;

import com.brivazo.base.data.publish.EditGoodsData;
import com.brivazo.base.data.publish.GoodsData;
import com.brivazo.base.data.publish.PostCostTemplateData;
import com.brivazo.base.data.publish.VideoLifeStyleData;
import com.brivazo.base.data.publish.drag.Item;
import com.brivazo.transformersdk.data.EditedImageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Marked Serializable, but the static instance field is not part of any serialized form.
 */
public class PublishDataKeeper implements Serializable{
    private static PublishDataKeeper instance;

    /**
     * A single free-form string slot with a plain setter and getter; nothing here reads or parses
     * it.
     */
    private String WEB_ACTIVITY_TEMP_USE_PARAMS_VALUE;
    public void setWEB_ACTIVITY_TEMP_USE_PARAMS_VALUE(String params){
        WEB_ACTIVITY_TEMP_USE_PARAMS_VALUE = params;
    }

    public String getWEB_ACTIVITY_TEMP_USE_PARAMS_VALUE(){
        return WEB_ACTIVITY_TEMP_USE_PARAMS_VALUE;
    }

    /**
     * Creates the shared draft on the first call and returns the same object afterwards. It is
     * never replaced or cleared, so a new draft must overwrite every field it relies on.
     */
    public static PublishDataKeeper instance(){
        if(instance == null){
            instance = new PublishDataKeeper();
        }
        return instance;
    }

    /**
     * Private, so instance() is the only way to get a keeper.
     */
    private PublishDataKeeper(){
    }

    private String title;
    private String cid;
    /**
     * Primitive, so a brand that was never set reads as 0 rather than null.
     */
    private int brandId;
    private String categoryname;
    private String brandName;
    private String mContent;
    private String price;
    private String counterPrice;
    private boolean isAbroad;
    private boolean isComeFromDraftBox;
    private String storage;
    private boolean isResell;
    private List<EditGoodsData.ImageInfo> mEditPicList;
    private String fromOrderId;

    /**
     * Declared as ArrayList, so setGoodsSkuInfoList accepts only an ArrayList.
     */
    private ArrayList<GoodsData.SkuInfo> mSkuInfoList;
    private boolean mHasMultiSku;
    private boolean needShowShare;

    public void setNeedShowShare(boolean needShowShare){
        this.needShowShare = needShowShare;
    }

    public boolean getNeedShowShare(){
        return needShowShare;
    }

    public String getFromOrderId() {
        return fromOrderId;
    }

    public boolean getIsResell() {
        return isResell;
    }

    /**
     * The current postage and the user-defined postage list are stored independently; setting one
     * does not change the other, and nothing checks that the current postage is in the list.
     */
    public void setCurrentPostage(PostCostTemplateData.Postages data){
        mCurrentPostage = data;
    }

    public void setUserDefPostages(List<PostCostTemplateData.Postages> datas){
        userDefTplList = datas;
    }

    public PostCostTemplateData.Postages getCurrentPostage(){
        return mCurrentPostage;
    }

    public List<PostCostTemplateData.Postages> getUserDefPostages(){
        return userDefTplList;
    }

    private PostCostTemplateData.Postages mCurrentPostage;
    private List<PostCostTemplateData.Postages> userDefTplList;

    /**
     * Creates and stores an empty list on first read, so items a caller adds to the returned list
     * stay in the draft.
     */
    public ArrayList<GoodsData.SkuInfo> getGoodsSkuInfoList() {
        if (mSkuInfoList == null) {
            mSkuInfoList = new ArrayList<GoodsData.SkuInfo>();
        }
        return mSkuInfoList;
    }

    /**
     * Same lazy creation for the edit picture list, which setEditPicList and setmEditPicList both
     * overwrite.
     */
    public List<EditGoodsData.ImageInfo> getEditPicList() {
        if (mEditPicList == null) {
            mEditPicList = new ArrayList<>();
        }
        return mEditPicList;
    }

    public void setGoodsSkuInfoList(ArrayList<GoodsData.SkuInfo> skuInfoList) {
        this.mSkuInfoList = skuInfoList;
    }

    public boolean getIsComeFromDraftBox() {
        return isComeFromDraftBox;
    }

    public void setIsComeFromDraftBox(boolean is) {
        this.isComeFromDraftBox = is;
    }

    public void setIsAbroad(boolean isAbroad) {
        this.isAbroad = isAbroad;
    }

    /**
     * A null title is replaced by the empty string and kept, so getTitle returns non-null until
     * setTitle(null) is called.
     */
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

    public void setCid(String brandId) {
        this.cid = brandId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrand(int brand) {
        this.brandId = brand;
    }

    /**
     * Unlike getTitle and getCid, these return null when unset.
     */
    public String getCategoryname() {
        return categoryname;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public void setBrandName(String brandname) {
        brandName = brandname;
    }

    public void setEditPicList(List<EditGoodsData.ImageInfo> mEditPicList) {
        this.mEditPicList = mEditPicList;
    }

    /**
     * Takes a boxed Boolean and unboxes it into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setIsResell(Boolean is) {
        isResell = is;
    }

    public void setFromOrderId(String orderId) {
        this.fromOrderId = orderId;
    }

    /**
     * Prices and storage are kept as strings exactly as given, with no parsing or checking here.
     */
    public void setCounterPrice(String counterPrice) {
        this.counterPrice = counterPrice;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setmContent(String content) {
        mContent = content;
    }

    public void setmIsGoods(boolean isgoods) {
        mIsGoods = isgoods;
    }

    /**
     * itemList holds strings and is separate from items, which holds Item objects set through
     * setItems.
     */
    public void setItemList(List<String> imglist) {
        itemList = imglist;
    }

    public void setLocation(GoodsData.Location location) {
        this.location = location;
    }

    public List<String> getItemList() {
        return itemList;
    }

    /**
     * Holds the edited images, separately from the ImageInfo edit picture list.
     */
    public void setmGoodsPicList(List<EditedImageData> list) {
        mGoodsPicList = list;
    }

    public String getmContent() {
        return mContent;
    }

    public String getPrice() {
        return price;
    }

    public String getCounterPrice() {
        return counterPrice;
    }

    public boolean isAbroad() {
        return isAbroad;
    }

    public String getStorage() {
        return storage;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Any int is stored unchecked, and the field stays 0 until set, which matches neither progress
     * type constant.
     */
    public void setProgressType(int progressType){
        this.progressType = progressType;
    }

    public void setmEditPicList(List<EditGoodsData.ImageInfo> picList){
        mEditPicList = picList;
    }

    public void setHasMultiSku(boolean hasMultiSku) {
        this.mHasMultiSku = hasMultiSku;
    }

    public int getProgressType(){
        return progressType;
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean ismIsGoods() {
        return mIsGoods;
    }

    public boolean hasMultiSku() {
        return mHasMultiSku;
    }

    public GoodsData.Location getLocation() {
        return location;
    }

    public List<EditedImageData> getmGoodsPicList() {
        return mGoodsPicList;
    }

    /**
     * Returns the raw field, so it can be null, unlike getEditPicList.
     */
    public List<EditGoodsData.ImageInfo> getmEditPicList() {
        return mEditPicList;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private boolean mIsGoods;
    private List<EditedImageData> mGoodsPicList;
    private List<String> itemList;
    private GoodsData.Location location;
    private List<Item> items;
    private String itemId;

    //定值进入图片编辑页进的场景
    public final static int PROGRESS_TYPE_PUBLISH = 1;
    //动态编辑进图片编辑页的场景
    public final static int PROGRESS_TYPE_EDIT = 2;

    private int progressType;

    private String styleId;

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String style) {
        styleId = style;
    }

    //视频
    private boolean mIsVideo;

    /**
     * Video and cover paths are plain strings, and nothing here checks that the files exist.
     */
    private String mVideoPath;
    private String mVideoCoverPath;

    private String mLetvUserUnique;
    private String mLetvUnique;

    private VideoLifeStyleData.VideoCover mCover;

    public boolean ismIsVideo() {
        return mIsVideo;
    }

    /**
     * Setting the video flag leaves the image fields as they are, so both kinds of data can be set
     * at once.
     */
    public void setmIsVideo(boolean mIsVideo) {
        this.mIsVideo = mIsVideo;
    }

    public String getmVideoPath() {
        return mVideoPath;
    }

    public void setmVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public String getmVideoCoverPath() {
        return mVideoCoverPath;
    }

    public void setmVideoCoverPath(String mVideoCoverPath) {
        this.mVideoCoverPath = mVideoCoverPath;
    }

    public String getmLetvUserUnique() {
        return mLetvUserUnique;
    }

    public void setmLetvUserUnique(String mLetvUserUnique) {
        this.mLetvUserUnique = mLetvUserUnique;
    }

    public String getmLetvUnique() {
        return mLetvUnique;
    }

    public void setmLetvUnique(String mLetvUnique) {
        this.mLetvUnique = mLetvUnique;
    }

    public VideoLifeStyleData.VideoCover getmCover() {
        return mCover;
    }

    public void setmCover(VideoLifeStyleData.VideoCover mCover) {
        this.mCover = mCover;
    }
}
