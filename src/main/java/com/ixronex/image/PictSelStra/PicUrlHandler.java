/*
 * Turns an image URI into the URI of a resized, recompressed variant chosen by a size strategy and
 * the current network, and falls back to the input URI whenever a check fails or anything throws.
 * The constructor snapshots the picture configs and fixes the requested width and height mode.
 * getCompUrl then runs the domain and whitelist checks, an optional debug host rewrite, parsing
 * through PictUrlParse and a PictStrategy match. Candidate entries become suffixed URLs through
 * buildCompUrl, and the first one Picasso already caches is returned. Otherwise
 * buildPostKeyAndCache builds the default URL and, when offline, records a lower-quality fallback
 * in the shared static cache.
 */
package com.ixronex.image.PictSelStra;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixronex.image.BitmapUtils;
import com.ixronex.image.ImageTracker;
import com.ixronex.image.data.PicConfig;
import com.ixronex.image.data.PicSubConfig;
import com.daltarix.PicConfigManager;
import com.squareup.picasso.NetStatusUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Utils;

/**
 * 图片选择服务
 * <p>
 * 根据目标尺寸以及当前网络情况选择并且返回相应尺寸的图片链接
 */
public class PicUrlHandler {

    Context context;
    PicConfig picConfig;
    PicSubConfig subConfig;
    ImageCalculateUtils.ImageCodeType codeType;
    /**
     * Shared by every handler and null until the first offline build creates it; it maps a
     * suffixed URL to the same size and format with the end entry's quality.
     */
    public static LruCache<String, String> cache;
    /**
     * Height part of the size key: 999 for Adapt, the requested width for Crop, and 0 for any
     * other mode because the constructor leaves it unset.
     */
    int targetWidth;
    /**
     * getCompUrlWithWidth may replace a non-positive value with the source width, and because this
     * is a field, that change stays for later calls on the same handler.
     */
    int width;//按设计尺寸

    public PicUrlHandler(Context context, int targetWidth, ImageCalculateUtils.ImageCodeType codeType) {
        this.width = targetWidth;
        this.context = context;
        this.codeType = codeType;
        picConfig = PicConfigManager.getInstance().getPicConfig();
        subConfig = PicConfigManager.getInstance().getPicSubConfig();

        if (ImageCalculateUtils.ImageCodeType.Adapt == codeType) {
            this.targetWidth = 999;
        } else if (ImageCalculateUtils.ImageCodeType.Crop == codeType) {
            this.targetWidth = width;
        }
    }

    /**
     * Rewrites only while Picasso's debug indicators are on. The text after the first matching
     * domain is appended to debugUrl; otherwise the URL is returned as is.
     */
    private String rewriteDebugUrl(String imgUrl) {
        // split treats each domain as a regular expression, so characters such as dots in the
        // domain match any character.
        if (Picasso.with(context).areIndicatorsEnabled() && !TextUtils.isEmpty(imgUrl) && subConfig != null) {
            if (subConfig.domain != null && !TextUtils.isEmpty(subConfig.debugUrl)) {
                for (String domain : subConfig.domain) {
                    if (imgUrl.contains(domain)) {
                        String[] debugDomainArray = imgUrl.split(domain);
                        imgUrl = subConfig.debugUrl + debugDomainArray[debugDomainArray.length - 1];
                        break;
                    }
                }
            }
        }
        return imgUrl;
    }

    /**
     * usecache only turns on the whitelist check; the static cache is never read here.
     */
    public Uri getCompUrl(Uri srcImageUrl, boolean usecache) {
        return getCompUrlWithWidth(srcImageUrl,usecache);
    }

    /**
     * 判断图片是否属于配置的图片域名
     */
    private boolean isPicDomain(String url) {
        // Plain substring test, so a domain also matches when it appears in the path or query;
        // with no configured list, no URL qualifies.
        if (subConfig != null && subConfig.domain != null) {
            for (String domain : subConfig.domain) {
                if (url.contains(domain)) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * 调整获得图片压缩的方案
     *
     * @param imgUri 原始图片
     * @param usecache 是否检查白名单
     * @return 返回最终的图片链接
     */
    private Uri getCompUrlWithWidth(Uri imgUri, boolean usecache) {
        try {
            if (imgUri!=null) {
                ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri),Thread.currentThread().getName(),"PicUrlHandler.getCompUrlWithWidth: "+ imgUri.toString());
            }
            if (subConfig == null || imgUri == null || TextUtils.isEmpty(imgUri.toString())) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth mPicSubConfig==null: " + imgUri.toString());
                }
                return imgUri;
            }

            String imgUrl = imgUri.toString();

            if (!isPicDomain(imgUrl)) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth !isPicDomain(url): " + imgUri.toString());
                }
                // 不属于配置的图片域名的 url，不需要进行优化
                return imgUri;
            }

            // Whitelisted URLs are returned before any resizing; the query is dropped only when
            // splitting on '?' gives exactly two parts, so a?b yields a, while a?b?c or a URL
            // ending in '?' comes back unchanged.
            if (usecache) {
                if (subConfig.whiteList != null) {
                    // 命中白名单时去掉查询参数直接返回
                    for (String s : subConfig.whiteList) {
                        if (imgUrl.contains(s)) {
                            final String[] urls = imgUrl.split("\\?");
                            if (urls.length == 2) {
                                return Uri.parse(urls[0]);
                            } else {
                                return Uri.parse(imgUrl);
                            }
                        }
                    }
                }
            }

            // Rewriting happens before parsing, so the debug host becomes part of oriPath and of
            // every URL built below.
            imgUrl = rewriteDebugUrl(imgUrl);

            PictUrlParse urlParse = new PictUrlParse(imgUrl);

            // A width of zero or less means no design size was given; a non-GIF source without an
            // existing suffix and wider than 750 then uses its own width, e.g. _800x600.jpg gives
            // width 800, while narrower sources return unchanged below.
            if (!"gif".equals(urlParse.format) && urlParse.onlyOriPath && width <= 0 && urlParse.oriWidth > 750) {
                width = urlParse.oriWidth;
            }

            if (width <= 0) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth mWidth <= 0: " + imgUri.toString());
                }
                return imgUri;
            }

            if (PictStrategy.getInstance().getStrategyMap() == null) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth preConfig == null: " + imgUri.toString());
                }
                return imgUri;
            }

            //基础url
            String url_without_post = urlParse.oriPath;

            if (!urlParse.isValid()) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth !urlParse.isValid(): " + imgUri.toString());
                }
                return imgUri;
            }

            // Key is width, 'x', targetWidth, '.', then codeType's string form; width 360 in Adapt
            // mode gives 360x999 plus the mode, and PictUrlPostKey stores any height unequal to
            // the width as 999.
            PictUrlPost.PictUrlPostKey targetPostKey = new PictUrlPost.PictUrlPostKey(width + "x" + targetWidth + "." + codeType);
            // 设置当前网络类型
            PictStrategy.getInstance().setNetworkType(NetStatusUtil.getNetworkType(context));
            //获取图片优化选择策略
            PictStrategy.MatchResult result = PictStrategy.getInstance().matchSize(targetPostKey, false);

            if (!result.isMatched()) {
                if (imgUri!=null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(imgUri), Thread.currentThread().getName(), "PicUrlHandler.getCompUrlWithWidth PictStrategy.MatchPictResult is not valid: " + imgUri.toString());
                }
                return imgUri;
            }

            // 依次检查各候选链接，命中则直接使用；都没有命中则使用默认的优化图

            String imgFormat = Utils.getKeptFormat(urlParse.format);
            // Entries are tried in order, and the first URL already in the memory cache is returned.
            for (PictStrategy.StrategyEntry entry : result.entries) {
                // Each candidate is built exactly like the default URL, so any variant already
                // held in memory is reused instead of fetching a new one.
                String comp_url = buildCompUrl(url_without_post, entry, imgFormat);

                if (Picasso.with(context).isCached(comp_url)) {
                    return Uri.parse(comp_url);
                }
            }

            // The entry at result.index supplies the size and quality of the returned URL; the
            // entry at result.tailCount only supplies the quality of the offline fallback record.
            return Uri.parse(buildPostKeyAndCache(url_without_post, result.entries.get(result.index), result.entries.get(result.tailCount), imgFormat));
        } catch (Throwable throwable) {
            // 出错时返回原始链接
        }

        // Reached only when the try block throws, so any failure yields the original URI.
        return imgUri;
    }

    /**
     * 构造图片链接；无网络或网络类型未知时同时写入cache，key为当前策略的链接，value为使用 endEntry 质量的链接
     */
    private String buildPostKeyAndCache(String url_without_post, PictStrategy.StrategyEntry entry, PictStrategy.StrategyEntry endEntry, String img_Format) {

        // A non-empty format kept from the source URL overrides the strategy's format.
        String targetFormat = entry.size.format;

        if (!TextUtils.isEmpty(img_Format)) {
            targetFormat = img_Format;
        }

        if ("webp".equals(targetFormat) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//低版本系统上 webp 改用 png
            targetFormat = "png";
        }

        //当前策略的后缀
        String lastPost = "";
        // Suffix is compWidth x height . code . quality . format; e.g. compWidth 360, quality 75
        // and jpg in Adapt mode append _360x999.<code>.75.jpg to oriPath.
        if (ImageCalculateUtils.ImageCodeType.Adapt == codeType) {
            lastPost = entry.size.getPostKey().compWidth + "x" + 999 + "." + codeType.getCodeType() + "." + entry.size.getQuality() + "." + targetFormat;
        } else {
            lastPost = entry.size.getPostKey().compWidth + "x" + entry.size.getPostKey().compWidth + "." + codeType.getCodeType() + "." + entry.size.getQuality() + "." + targetFormat;
        }

        String originPost = "";
        // Key and value differ only in quality: both use entry's size and the same format, and the
        // value takes endEntry's quality.
        if (NetStatusUtil.networkType == NetStatusUtil.NetworkType.NONE || NetStatusUtil.networkType == null) {
            //仅在无网络或网络类型未知时写入兜底的cache
            if (ImageCalculateUtils.ImageCodeType.Adapt == codeType) {
                originPost = entry.size.getPostKey().compWidth + "x" + 999 + "." + codeType.getCodeType() + "." + endEntry.size.getQuality() + "." + targetFormat;
            } else {
                originPost = entry.size.getPostKey().compWidth + "x" + entry.size.getPostKey().compWidth + "." + codeType.getCodeType() + "." + endEntry.size.getQuality() + "." + targetFormat;
            }

            // The class lock makes concurrent handlers create a single cache;
            // android.util.LruCache counts each entry as 1 by default, so 1024 * 100 caps it at
            // 102400 entries.
            synchronized (PicUrlHandler.class) {
                if (cache == null) {
                    cache = new LruCache<>(1024 * 100);
                }
            }

            cache.put(url_without_post + "_" + lastPost, url_without_post + "_" + originPost);
        }

        return url_without_post + "_" + lastPost;
    }

    /**
     * 根据策略直接生成一个图片链接
     */
    private String buildCompUrl(String url_without_post, PictStrategy.StrategyEntry pictResult, String img_Format) {
        //图片格式不为空时使用该格式，否则使用策略中的格式
        String targetFormat = pictResult.size.format;

        if (!TextUtils.isEmpty(img_Format)) {
            targetFormat = img_Format;
        }

        if ("webp".equals(targetFormat) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//低版本系统上 webp 改用 png
            targetFormat = "png";
        }

        //如果是自适应，后缀用compWidth x 999.codeType.quality.format, 否则后缀用compWidth x compWidth.codeType.quality.format
        String comp_url;
        if (ImageCalculateUtils.ImageCodeType.Adapt == codeType) {
            comp_url = url_without_post + "_" + pictResult.size.getPostKey().compWidth + "x" + 999 + "." + codeType.getCodeType() + "." + pictResult.size.getQuality() + "." + targetFormat;
        } else {
            comp_url = url_without_post + "_" + pictResult.size.getPostKey().compWidth + "x" + pictResult.size.getPostKey().compWidth + "." + codeType.getCodeType() + "." + pictResult.size.getQuality() + "." + targetFormat;
        }

        return comp_url;
    }

}
