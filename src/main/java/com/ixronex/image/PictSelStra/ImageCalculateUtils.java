/*
 * Computes a target width and height for an image URL and builds a URL that requests that size.
 * calculateImageInfo is the common entry point: URLs on one host whose path matches the four-part
 * pattern go to calculateFromFileName, which reads the original size from the file name and
 * appends a signed suffix through buildImageUrl. Every other URL has its original size read by
 * PictUrlParse and its URL rewritten by PicUrlHandler. In both paths a height of 999 means the
 * height is derived from the width, and a negative width with a real height means the width is
 * derived from the height. ImageResult carries the outcome and keeps -1 sizes when nothing was
 * computed.
 */
package com.ixronex.image.PictSelStra;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.utils.CryptoHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageCalculateUtils {

  /**
   * The setters return this so they can be chained; calculateFromFileName sets the fields
   * directly.
   */
  public static class ImageResult {
    private String url;
    private int height ;
    private int width ;

    public ImageResult() {
      this.height = -1;
      this.width = -1;
    }

    public int getHeight() {
      return height;
    }

    public ImageResult setHeight(int height) {
      this.height = height;
      return this;
    }

    public int getWidth() {
      return width;
    }

    public ImageResult setWidth(int width) {
      this.width = width;
      return this;
    }

    public String getUrl() {
      return url;
    }

    public ImageResult setUrl(String url) {
      this.url = url;
      return this;
    }

  }
  /**
   * The matched path looks like /seg/_o/xx/yy/ followed by a 28-character name, then two numeric
   * fields that calculateFromFileName reads as width and height, and then the extensions.
   */
  private static final Pattern imagePattern = Pattern.compile("/[a-zA-Z0-9]{1,10}/_o/[a-zA-Z0-9]{2}/[a-zA-Z0-9]{2}/[a-zA-Z0-9]{28}_[0-9]{1,5}_[0-9]{1,5}.[a-zA-Z0-9]{1,10}.(jpg|jpeg|png|webp|gif)");

  /**
   * buildImageUrl separates only Adapt from every other type when it picks the size-type segment.
   */
  public enum ImageCodeType{
    Crop("v1cOK"),
    Adapt("v1c96")
    ;

    private String codeType;
    ImageCodeType(String codeType) {
      this.codeType = codeType;
    }

    public String getCodeType() {
      return codeType;
    }

  }


  public static ImageResult calculateAdaptSize (Context context, String mwpUrl, int width){
    // Passing 999 as the height asks for the height to be derived from the width.
    return calculateWithBounds(context, mwpUrl, width,999, ImageCodeType.Adapt);
  }

  public static ImageResult calculateSize (Context context, String mwpUrl, int width, ImageCodeType codeType){
    return calculateWithBounds(context, mwpUrl, width,999, codeType);
  }

  /**
   *
   * 匹配四段式图片路径
   */
  public static String matchImagePath(String url){
    Matcher m = imagePattern.matcher(url);
    if (m.find()){
      return m.group(0);
    }
    return null;
  }

  public static String buildImageUrl(String url, ImageCodeType codeType, String cropWidth, String cropHeight, boolean updateQuality ){
    // The signature hashes the host-less path, an optional quality marker, the width, the height
    // and a fixed string, and keeps the first 8 characters of the digest. For example, width 300,
    // height 200, Adapt and no quality update append _<8 chars>_s0_300_200.jpg to url.
    String path = normalizeUrlPath(url);
    String authCode = "";
    String type = null;
    if (codeType == ImageCodeType.Adapt){
      type = "s0";
    } else {
      type = "s5";
    }
    if (updateQuality){
      authCode += "15050";
    }
    authCode += cropWidth+cropHeight+"SIGN_SALT_PLACEHOLDER";
    String md5 = CryptoHelper.getInstance().md5Hex(path+authCode);

    String code = md5.substring(0,8)+"_"+type;
    if(updateQuality){
      code+="_q0_150_5_0";
    }
    code += "_"+cropWidth+"_"+cropHeight+".jpg";
    return url +"_"+ code;
  }

  /**
   * 如果是url, 则返回url的path, 相对路径不变
   * @param path
   * @return
   */
  private static String normalizeUrlPath(String path) {
    // A full URL whose path is /a/b.jpg gives a/b.jpg; a malformed URL gives an empty string,
    // which then goes into the signature.
    if(path.startsWith("http") || path.startsWith("https")) {
      try {
        URL url = new URL(path);

        path = url.getPath();
      } catch (MalformedURLException e) {
        e.printStackTrace();
        return "";
      }
    }
    if(path.startsWith("/")) {
      return path.replaceAll("^/+", "");
    }
    return path;
  }

  // 根据四段式图片路径中的原始宽高计算目标尺寸并生成对应的url
  public static ImageResult calculateFromFileName(Context context, String url, int targetWidth, int targetHeight, ImageCodeType codeType, String 四段式图片的url) {
    ImageResult imageResult = new ImageResult();
    // baseUrl keeps what comes before the matched path, plus that path, and drops anything after
    // it, such as an earlier size suffix.
    String baseUrl = url.split( 四段式图片的url)[0]+ 四段式图片的url;
    imageResult.url = baseUrl;

    if (TextUtils.isEmpty( 四段式图片的url)){
      return imageResult;
    }

    //用算好的宽和高设置上去
    String[] nameParts = 四段式图片的url.split("\\.")[0].split("_");
    if (nameParts == null || nameParts.length != 4 ){
      return imageResult;
    }
    int imageWidth = 0;
    int imageHeight = 0;
    // With an original of 800x600 and targetWidth 400 with height 999, the height becomes
    // 600/800*400 = 300. Non-numeric fields make the size 0x0.
    if (TextUtils.isDigitsOnly(nameParts[2]) && TextUtils.isDigitsOnly(nameParts[3])){
      imageWidth = Integer.valueOf(nameParts[2]);
      imageHeight = Integer.valueOf(nameParts[3]);

      if(targetWidth > 0 && targetHeight != 999){
        //宽高都指定的情况
      } else if (targetWidth > 0 && targetHeight == 999){
        //只给定宽 , 计算高的值
        targetHeight = Double.valueOf(imageHeight*1.0/imageWidth * targetWidth).intValue();
      } else if (targetWidth < 0 && targetHeight > 0 && targetHeight != 999){
        //只给定高，计算宽的值
        targetWidth = Double.valueOf(imageWidth*1.0/imageHeight * targetHeight).intValue();
      } else {
        //宽高都没有的情况，或者宽高都为0的情况
        targetWidth = imageWidth;
        targetHeight = imageHeight;
      }
    } else {
      targetWidth = 0;
      targetHeight = 0;
    }

    imageResult.width  = targetWidth;
    imageResult.height = targetHeight;

    // Only positive sizes get a signed URL; otherwise the result keeps baseUrl.
    if (targetWidth >0 && targetHeight > 0) {
      String imageUrl = buildImageUrl(baseUrl, codeType, targetWidth+"", targetHeight + "", false);

      imageResult.url = imageUrl;
    }
    return imageResult;
  }

  public static ImageResult calculateWithBounds (Context context,
      String originalUrl,
      int targetWidth,
      int targetHeight,
      ImageCodeType codeType){
    return calculateImageInfo(context, originalUrl, targetWidth, targetHeight, codeType, false);
  }

  /**
   * 根据给定的宽、高指定码、图片的url计算生成新的图片url，用于加载对应尺寸的图片
   * @param context 应用的上下文
   * @param originalUrl 图片原始的url地址
   * @param targetWidth 加载的图片的宽
   * @param targetHeight 加载的图片的高
   * @param codeType
   * @param keepOriginalFormat 是否保持图片原始的格式
   * @return 返回一个图片计算的结果，包括新的url、宽、高等信息
   */
  public static ImageResult calculateImageInfo(Context context,
      String originalUrl,
      int targetWidth,
      int targetHeight,
      ImageCodeType codeType,
      Boolean keepOriginalFormat){

    if (TextUtils.isEmpty(originalUrl)){
      return new ImageResult();
    }

    // 图片新的服务域名，如果是新的服务域名的话, 需要走新的解析规则 (calculateFromFileName 是新规则， 下面是旧规则)
    if (originalUrl.contains("res.imagehost.example/")){
      String 四段式图片的url = matchImagePath(originalUrl);
      if (!TextUtils.isEmpty( 四段式图片的url)) {
        return calculateFromFileName(context, originalUrl, targetWidth, targetHeight, codeType, 四段式图片的url);
      }
    }

    PictUrlParse parse = new PictUrlParse(originalUrl);
    // Keeps the caller's width before the branches below can replace it; the URL builder uses it.
    int requestedWidth = targetWidth;

    //宽、高都指定
    if (targetWidth > 0 && targetHeight != 999){
      //不做处理
    } else {
      if (targetWidth > 0 && targetHeight == 999){
        //只给定宽, 那么根据原始图片的宽、高自适应算出来
        if (parse.oriWidth != 0 && parse.oriHeight != 0) {
          // Original 1000x500 with targetWidth 300 gives 150; if the original size is unknown (0),
          // the derived side becomes 1.
          targetHeight = Double.valueOf(parse.oriHeight * 1.0 / parse.oriWidth * targetWidth).intValue();
        } else {
          targetHeight = 1;
        }
      } else if (targetWidth < 0 && targetHeight > 0 && targetHeight != 999){
        //只给定高
        if (parse.oriWidth != 0 && parse.oriHeight != 0) {
          targetWidth = Double.valueOf(parse.oriWidth * 1.0 / parse.oriHeight * targetHeight).intValue();
        } else {
          targetWidth = 1;
        }

      } else {
        //两个都有，或者都没有，这里表示都没有的情况
        if (parse.oriWidth != 0 && parse.oriHeight != 0){
          targetHeight = parse.oriHeight;
          targetWidth = parse.oriWidth;
        } else {
          targetHeight = 1;
          targetWidth = 1;
        }
      }
    }

    ImageResult imageResult = new ImageResult();
    // 调用方传入的宽为0时，生成url时宽度传0
    int compWidth = requestedWidth == 0 ? 0 : targetWidth;
    Uri uri = new PicUrlHandler(context, compWidth, codeType).getCompUrl(Uri.parse(originalUrl), false);
    if (keepOriginalFormat){//保持图片原始的格式
      Uri originalUri = Uri.parse(originalUrl);
      String lastPathSegment = originalUri.getLastPathSegment();
      // The rewritten URL keeps everything up to its last dot, and the original file's extension
      // replaces what followed: an original named x.png and a rewritten URL ending in .webp give
      // the same URL ending in .png.
      String[] paths = lastPathSegment.split("\\.");
      String fileExtName = paths[paths.length-1]; //文件原始的后缀名
      String url = uri.toString();
      String fileNameWithoutExt = url.substring(0, url.lastIndexOf(".") + 1);
      String sizeCodedUrl = fileNameWithoutExt + fileExtName;
      uri = Uri.parse(sizeCodedUrl);
    }
    imageResult.setUrl(uri.toString());
    imageResult.setWidth(targetWidth);
    imageResult.setHeight(targetHeight);

    return imageResult;
  }


}
