/*
 * An ImageView that loads network or file images through Picasso. Each load call first stores its
 * parameters in fields and the requested URI in uriState. If the view is detached it stops there,
 * and onAttachedToWindow replays the stored request. When attached, a cached match result from
 * ImageMatchCache is used directly. Otherwise the replacement URL is computed with
 * ImageCalculateUtils on an io scheduler and delivered on the main thread. The result is dropped
 * if uriState now holds a different URI; if not, it is cached and shown through showUriOnWindow.
 * When Picasso's loadSync flag is set, loadUriSync computes the URL on the calling thread and uses
 * pendingUri instead. Detaching cancels both the Picasso request and the Rx subscription.
 */
package com.ixronex.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.PictSelStra.PicUrlHandler;
import com.ixronex.image.transform.ImageTarget;
import com.ixronex.utils.LogUtils;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.daltarix.PicConfigManager;
import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * 封装一个通用的支持网络图片的 ImageView
 */
public class WebImageView extends ImageView {

    /**
     * aaabbbccc 格式的图片规则
     */
    static final Pattern URL_PATTERN = Pattern.compile("/[a-zA-Z0-9]{1,10}/_o/[a-zA-Z0-9]{2}/[a-zA-Z0-9]{2}/[a-zA-Z0-9]{28}_[0-9]{1,5}_[0-9]{1,5}.[a-zA-Z0-9]{1,10}.(jpg|jpeg|png|webp|gif)");

    /**
     * Copied from instanceCount at construction, so the first view created gets 1. It appears only
     * in debug log lines, to tell views apart.
     */
    int instanceId;
    static int instanceCount;

    /**
     * Static, so one listener serves every WebImageView. setImageDrawable calls it only for
     * drawables Picasso loaded from the network.
     */
    static LoadTimeListener loadTimeListener;

    public static interface LoadTimeListener {
        void onLoaded(String uri, long time);
    }

    /**
     * Returns the first substring that matches URL_PATTERN anywhere in uri, or null. loadUriSync
     * uses it to cut off everything after that path.
     */
    public static String matchImagePath(String uri) {
        Matcher m = URL_PATTERN.matcher(uri);
        if (m.find()) {
            return m.group(0);
        } else {
            return null;
        }
    }

    /**
     * 设置统计图片Load时间的监听器
     * @param listener
     */
    public static void setLoadFromListener(LoadTimeListener listener) {
        loadTimeListener = listener;
    }

    public static enum RoundType {
        RoundAll, RoundTop, Circle, Ring
    }

    /**
     * 默认的占位图片 Drawable
     */
    private Drawable defaultDrawable;

    /**
     * 默认的占位图资源 id
     */
    public int placeholderResId = -1;


    /**
     * -1 means no resource. Every URI load resets it to -1, and setImageResource records it so
     * onAttachedToWindow can reapply it.
     */
    private int resourceId = -1;
    /**
     * This field and those down to sourceHeight hold the parameters of the last load call.
     * onAttachedToWindow replays them when the view is attached.
     */
    com.squareup.picasso.Callback callback;
    private Transformation transformation;
    boolean useLayoutSize;
    private ImageCalculateUtils.ImageCodeType imageCodeType;
    /**
     * Also read by onMeasure, together with sourceHeight, as the aspect ratio when keepAspectRatio
     * is set.
     */
    private int sourceWidth = 0;
    private int sourceHeight = 0;

    /**
     * Used only on the synchronous path, where it holds the final URI to load. getNewUri prefers
     * it in that mode.
     */
    @Deprecated
    private Uri pendingUri;

    /**
     * Its uri is the request that async results are checked against. Its defaultUri is the URI
     * last passed to showUriOnWindow.
     */
    final UriState uriState = new UriState();


    /**
     * Starts empty, so onDetachedFromWindow can unsubscribe before any async load. A new load
     * replaces it without unsubscribing the old one, which is why results are checked against
     * uriState.
     */
    private Subscription subscription = Subscriptions.empty();

    private boolean mIsAttachedToWindow;
    private boolean keepAspectRatio = false;

    private boolean skipPlaceHolder = false;
    /**
     * Passed to each Picasso request as its persistent flag.
     */
    private boolean cacheEnabled = false;

    /**
     * @deprecated
     */
    private int matchWidth = 1;

    /**
     * @deprecated
     */
    private int matchHeight = 1;

    private boolean loading = false;

    private Picasso.Priority priority = Picasso.Priority.NORMAL;

    /**
     * Set just before each into() call. setImageDrawable subtracts it from the current time to
     * report load time.
     */
    private long loadStartTime;

    public WebImageView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor comes here with null attrs, so every instance is counted.
     */
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        instanceCount++;

        instanceId = instanceCount;
    }

    /**
     * 设置图片的默认资源 drawable。
     *
     * @param defaultRes
     */
    public void setDefaultDrawable(Drawable defaultRes) {
        defaultDrawable = defaultRes;
    }

    /**
     * 设置默认的图片 ResourceId
     *
     * @param defaultRes
     */
    public void setDefaultResId(int defaultRes) {
        // Resolved once, now. It acts as the placeholder only for loads started after this call.
        defaultDrawable = getResources().getDrawable(defaultRes);
    }


    public void setImageUrl(String uri) {
        loadUrl(uri, 0);
    }

    public void loadUrl(String uri, int w) {
        loadUrlWithType(uri, w, ImageCalculateUtils.ImageCodeType.Adapt);
    }

    /**
     * An empty uri clears the view and cancels its Picasso request. Parse and load exceptions are
     * printed and swallowed.
     */
    public void loadUrlWithType(String uri, int w, ImageCalculateUtils.ImageCodeType type) {
        try {
            if (TextUtils.isEmpty(uri)) {
                clearImage();
            } else {
                loadUriAsync(Uri.parse(uri), null, null, false, w, 0, type, Picasso.Priority.NORMAL, cacheEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载不受限制的大图
     *
     * @param uri
     * @param w
     */
    public void loadUrlUnlimited(String uri, int w) {
        try {
            if (TextUtils.isEmpty(uri)) {
                clearImage();
            } else {
                // Passes useLayoutSize true with height 999. For example, w=300 shows the image
                // resized to 300x999 with centerCrop, and w=0 skips the resize.
                loadUriAsync(Uri.parse(uri), null, null, true, w, 999, ImageCalculateUtils.ImageCodeType.Adapt, Picasso.Priority.NORMAL, cacheEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据uri + options + callback 来加载网络图片
     *
     * @param uri
     * @param callback
     * @param useLayoutSize
     * @param w
     * @param h
     */
    public void loadUrlWithCallback(String uri, com.squareup.picasso.Callback callback, final boolean useLayoutSize, final int w, final int h) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        // The ImageTarget is passed as the Transformation argument, so Picasso applies it to the
        // loaded image. Exceptions are swallowed silently.
        ImageTarget imageTarget = new ImageTarget();

        try {
            loadUriAsync(Uri.parse(uri), imageTarget, callback, useLayoutSize, w, h, ImageCalculateUtils.ImageCodeType.Adapt, Picasso.Priority.NORMAL, cacheEnabled);
        } catch (Exception e) {

        }
    }

    /**
     * 设置圆角图片.要在 onLayout 或者 onmeasure 后再配置圆角以获取 ImageView 的宽高
     *
     * @param uri 网络图片 uri
     */
    public void setCircleImageUrl(String uri) {
        // Layout params can hold MATCH_PARENT (-1) or WRAP_CONTENT (-2). Negative sizes fail the
        // >0 checks later, so no resize is made in those cases.
        if (this.getLayoutParams() != null) {
            loadUrlWithCallback(uri, null, true, this.getLayoutParams().width, this.getLayoutParams().height);
        } else {
            loadUrlWithCallback(uri, null, false, 0, 0);
        }

    }


    /**
     * 异步计算图片地址后加载，回调时与当前设置的 Uri 比对，一致时才显示结果。
     *
     * @param originalUri
     * @param transformation
     * @param callback
     */
    private void loadUriAsync(Uri originalUri, Transformation transformation, com.squareup.picasso.Callback callback, boolean useLayoutSize,
                              int w, int h, ImageCalculateUtils.ImageCodeType imageCodeType, Picasso.Priority priority, boolean cacheEnabled) {

        Uri uri = originalUri;

        // loadSync is read from the Picasso instance on every call, so the path can differ between
        // loads.
        if (Picasso.with(getContext()).loadSync) {
            Log.i("ImageRxJava", "do not use the async image");
            loadUriSync(uri, transformation, callback, useLayoutSize, w, h, imageCodeType, priority, cacheEnabled, true);
        } else {
            Log.i("ImageRxJava", "use the async image....");

            if (uri != null) {
                ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageUri enter: " + uri.toString());
            }

            // The parameters are stored before the empty check and the attach check.
            // onAttachedToWindow then replays the latest parameters even if this call goes no
            // further.
            resourceId = -1;
            this.transformation = transformation;
            this.useLayoutSize = useLayoutSize;
            this.sourceWidth = w;
            this.sourceHeight = h;
            this.callback = callback;
            this.imageCodeType = imageCodeType;
            this.priority = priority;

            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return;
            }

            // Set before the attach check so that onAttachedToWindow finds it through getNewUri
            // and the async subscriber can compare against it.
            uriState.setUri(uri);

            if (!mIsAttachedToWindow) {
                if (uri != null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageUri mIsAttachedToWindow is false: " + uri.toString());
                }
                return;
            }


            // Looks up by the original URI and width, the same key the subscriber stores under,
            // since uriState's uri equals finalOriginalUri when it stores. A hit skips the
            // background work.
            ImageCalculateUtils.ImageResult result = ImageMatchCache.getInstance().getMatchResult(uri.toString(), w);
            if (result != null) {
                String url = result.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    uri = Uri.parse(url);
                }
                if (uri != null) {
                    ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageUri find cache match result: " + uri.toString());
                }

                showUriOnWindow(uri, transformation, callback, useLayoutSize, w, h, priority, cacheEnabled);
                return;
            }

            final Uri finalOriginalUri = originalUri;
            final int finalW = w;
            final int finalH = h;
            final boolean finalUseLayoutSize = useLayoutSize;
            final Picasso.Priority finalPriority = priority;
            final boolean finalCacheEnabled = cacheEnabled;
            final Transformation finalTransformation = transformation;
            // The URL calculation runs on DispatchQueueSchedulers.io(), and the subscriber runs on
            // the Android main thread, where uriState and the view are touched.
            subscription = Observable.just(uri)
                    .flatMap(new Func1<Uri, Observable<Uri>>() {
                        @Override
                        public Observable<Uri> call(Uri uri) {
                            if (uri != null) {
                                ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageUri begin getUrlMatchResult: " + uri.toString());
                            }
                            ImageCalculateUtils.ImageResult result = ImageCalculateUtils.calculateWithBounds(getContext(), uri.toString(), finalW, finalH, imageCodeType);

                            if (uri != null) {
                                ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageUri end getUrlMatchResult: " + uri.toString());
                            }

                            return Observable.just(Uri.parse(result.getUrl()));
                        }
                    })
                    .subscribeOn(DispatchQueueSchedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Uri>() {
                        @Override
                        public void call(Uri uriReplace) {
                            // 查看请求的UriChange ，如果没有变化，返回的数据才可以使用。
                            if (!finalOriginalUri.equals(uriState.getUri())) {
                                LogUtils.logDebug("ImageRxJava", "id =" + instanceId + " the result is false");
                                return;
                            }

                            // The cached entry pairs the requested w and h with the replacement
                            // URL, not the full result of calculateWithBounds.
                            ImageCalculateUtils.ImageResult result = new ImageCalculateUtils.ImageResult();
                            result.setHeight(finalH).setUrl(uriReplace.toString()).setWidth(finalW);


                            ImageMatchCache.getInstance().putMatchResult(uriState.getUri().toString(), finalW, result);

                            if (uriReplace != null) {
                                ImageTracker.addLog(BitmapUtils.getUriPrefix(uriReplace), Thread.currentThread().getName(), "setImageUri prepare setImageToAttachedWindow: " + uriReplace.toString());
                            }

                            showUriOnWindow(uriReplace, finalTransformation, callback, finalUseLayoutSize, finalW, finalH, finalPriority, finalCacheEnabled);

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Reported against the URI that failed. While it is still the one
                            // requested, it is loaded unchanged.
                            throwable.printStackTrace();
                            ImageErrorReporter.getInstance().reportUriError(finalOriginalUri, throwable);
                            if (!finalOriginalUri.equals(uriState.getUri())) {
                                return;
                            }
                            showUriOnWindow(finalOriginalUri, finalTransformation, callback, finalUseLayoutSize, finalW, finalH, finalPriority, finalCacheEnabled);
                        }
                    });
        }
    }

    /**
     * Does the same job as loadUriAsync but computes the replacement URL on the calling thread. It
     * stores the final URI in pendingUri instead of uriState.
     */
    @Deprecated
    private void loadUriSync(Uri uri, Transformation transformation, com.squareup.picasso.Callback callback, boolean useLayoutSize,
                             int w, int h, ImageCalculateUtils.ImageCodeType imageCodeType, Picasso.Priority priority, boolean cacheEnabled, boolean directFrom) {

        resourceId = -1;
        this.transformation = transformation;
        this.useLayoutSize = useLayoutSize;
        this.sourceWidth = w;
        this.sourceHeight = h;
        this.callback = callback;
        this.imageCodeType = imageCodeType;
        this.priority = priority;

        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }
        ImageCalculateUtils.ImageResult result;

        String imgPath = matchImagePath(uri.toString());

        // The lookup key is the full URI string. A computed match is stored under obligatePath,
        // which equals the full string only when nothing follows the matched path.
        result = ImageMatchCache.getInstance().getMatchResult(uri.toString(), w);
        if (result != null) {
            String url = result.getUrl();
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
            }
        } else {
            // Taken only when the URI contains a pattern path and at least one size is given.
            // Sizes of 0 or less become 999; for example, w=200, h=0 calculates the image with
            // bounds 200x999.
            if (!TextUtils.isEmpty(imgPath) && (w > 0 || h > 0)) {
                // 获取匹配到的图片的路径
                String obligatePath = uri.toString().split(imgPath)[0] + imgPath;

                w = w > 0 ? w : 999;
                h = h > 0 ? h : 999;

                result = ImageCalculateUtils.calculateWithBounds(getContext(), obligatePath, w, h, imageCodeType);

                Uri replace = Uri.parse(result.getUrl());

                ImageMatchCache.getInstance().putMatchResult(obligatePath, w, result);

                uri = replace;
            } else {
                // Without a pattern path or a size, the URI is rewritten only when
                // PicConfigManager has a config. The URI shown comes from PicUrlHandler, while the
                // cache stores the calculateWithBounds result.
                if (PicConfigManager.getInstance().getPicConfig() != null) {
                    // 处理图片的等比例压缩
                    Uri finalUri = new PicUrlHandler(getContext(), w, imageCodeType).getCompUrl(uri, true);

                    result = ImageCalculateUtils.calculateWithBounds(getContext(), uri.toString(), w, h, imageCodeType);

                    ImageMatchCache.getInstance().putMatchResult(uri.toString(), w, result);

                    uri = finalUri;
                }
            }
        }

        // Stored before the attach check so a detached view can replay it from onAttachedToWindow.
        pendingUri = uri;

        if (!mIsAttachedToWindow) {
            return;
        }

        loadStartTime = System.currentTimeMillis();

        RequestCreator requestCreator = Picasso.with(getContext()).load(pendingUri).tag(getContext());

        if (defaultDrawable != null) {
            requestCreator = requestCreator.placeholder(defaultDrawable);
        }

        if (transformation != null) {
            requestCreator = requestCreator.transform(transformation);
        }

        // 处理 LayoutSize，
        if (useLayoutSize && w > 0 && h > 0) {
            // The resize and centerCrop apply only when both sizes are positive. The caller's
            // values may already have been raised to 999 in the branch above.
            requestCreator.resize(w, h).centerCrop();

        }

        if (priority != null) {
            requestCreator.priority(priority);
        }

        requestCreator.persistent(cacheEnabled);
        requestCreator.into(this, callback);
    }

    /**
     * Records uri as defaultUri even when detached, but starts the Picasso request only while
     * attached. setImageDrawable needs a non-null defaultUri before it reports load time.
     */
    private void showUriOnWindow(final Uri uri, Transformation finalTransformation, com.squareup.picasso.Callback callback, boolean finalUseLayoutSize, int finalW, int finalH, Picasso.Priority finalPriority, boolean finalCacheEnabled) {
        if (uri != null) {
            ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageToAttachedWindow: " + uri.toString());
        }
        uriState.setDefaultUri(uri);

        if (mIsAttachedToWindow) {
            LogUtils.logDebug("ImageRxJava", "id =" + instanceId + " attach to window and result uri is " + uri);

            loadStartTime = System.currentTimeMillis();

            RequestCreator requestCreator = Picasso.with(getContext()).load(uri).tag(getContext());

            if (defaultDrawable != null) {
                requestCreator = requestCreator.placeholder(defaultDrawable);
            }

            if (finalTransformation != null) {
                requestCreator = requestCreator.transform(finalTransformation);
            }

            if (finalUseLayoutSize && finalW > 0 && finalH > 0) {
                requestCreator.resize(finalW, finalH).centerCrop();

            }

            if (finalPriority != null) {
                requestCreator.priority(finalPriority);
            }

            requestCreator.persistent(finalCacheEnabled);

            if (uri != null) {
                ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "setImageToAttachedWindow prepare RequestCreator.into: " + uri.toString());
            }

            requestCreator.into(this, callback);

        }
    }

    /**
     * 设置图片路径
     *
     * @param path
     */
    public void setImagePath(String path) {
        loadFile(path, null, false, 0, 0);

    }

    /**
     * File URIs take the same async path as network ones, including the ImageCalculateUtils URL
     * calculation.
     */
    public void loadFile(String path, Transformation transformation, boolean useLayoutSize, int w, int h) {
        this.transformation = transformation;
        Uri uri = Uri.fromFile(new File(path));

        if (uri == null) {
            return;
        }

        loadUriAsync(uri, transformation, null, useLayoutSize, w, h, ImageCalculateUtils.ImageCodeType.Adapt, Picasso.Priority.NORMAL, cacheEnabled);
    }

    @Override
    public void setImageResource(int resId) {
        // Clearing both URIs and pendingUri means onAttachedToWindow will not reload a URL over
        // the resource. Any async result still in flight fails the uriState comparison and is
        // dropped.
        super.setImageResource(resId);
        resourceId = resId;
        uriState.setDefaultUri(null);
        uriState.setUri(null);
        pendingUri = null;
    }

    @Override
    public void onAttachedToWindow() {
        // In the layout editor the view skips loading and leaves the attach flag unset.
        if (isInEditMode()) {
            super.onAttachedToWindow();
            return;
        }

        // Set before replaying, because loadUriAsync and showUriOnWindow stop early while the flag
        // is false.
        mIsAttachedToWindow = true;

        Uri uri = getNewUri();

        if (uri != null) {
            LogUtils.logDebug("ImageRxJava", "id =" + instanceId + " the onattach uri is " + uri.toString());

            if (uri != null) {
                ImageTracker.addLog(BitmapUtils.getUriPrefix(uri), Thread.currentThread().getName(), "onAttachedToWindow: " + uri.toString());
            }
            // Replays the stored parameters, so a view reattached in a recycled list reloads its
            // last requested image.
            loadUriAsync(uri, transformation, callback, useLayoutSize, sourceWidth, sourceHeight, imageCodeType, priority, cacheEnabled);
        }

        // The replay above always resets resourceId to -1, so the resource is reapplied only when
        // no URI was replayed.
        if (resourceId != -1) {
            setImageResource(resourceId);
        }


        super.onAttachedToWindow();
    }

    /**
     * In async mode it returns uriState's uri, or pendingUri if that is null. In sync mode
     * pendingUri comes first, then uriState's uri.
     */
    private Uri getNewUri() {
        if (!Picasso.with(getContext()).loadSync) {
            if (uriState.getUri() != null)
                return uriState.getUri();
        } else {
            if (pendingUri != null)
                return pendingUri;
            else if (uriState.getUri() != null)
                return uriState.getUri();
        }
        return pendingUri;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public int getMatchImageWidth() {
        return matchWidth;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public int getMatchImageHeight() {
        return matchHeight;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public String getMatchUrl() {
        Uri uri = getNewUri();
        return uri == null ? "" : uri.toString();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling and unsubscribing stop any Picasso load or URL calculation from delivering to
        // the detached view. uriState's uri is kept so reattaching reloads it.
        Picasso.with(getContext()).cancelRequest(this);
        subscription.unsubscribe();

        mIsAttachedToWindow = false;

        setImageBitmap(null);
        uriState.setDefaultUri(null);


        super.onDetachedFromWindow();
    }

    private void clearImage() {
        Picasso.with(getContext()).cancelRequest(this);

        // Uses Uri.EMPTY instead of null, so getNewUri still returns a value. On reattach,
        // loadUriAsync gets an empty string and stops after storing parameters. In-flight async
        // results no longer match and are dropped.
        uriState.setDefaultUri(Uri.EMPTY);
        uriState.setUri(Uri.EMPTY);
        pendingUri = Uri.EMPTY;

        setImageBitmap(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.keepAspectRatio) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width comes from the spec and height keeps the source ratio, with integer multiply
            // before divide. For example, source 400x300 at width 200 gives 150. A source width of
            // 0 gives height 0.
            int height = sourceWidth > 0 ? (sourceHeight * width / sourceWidth) : 0;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Reports only network loads after showUriOnWindow has set defaultUri. The URI reported is
        // getNewUri's, which in async mode is the requested URI, not the replacement.
        if (loadTimeListener != null && drawable instanceof PicassoDrawable) {
            Picasso.LoadedFrom loadedFrom = ((PicassoDrawable) drawable).getLoadedFrom();

            if (Picasso.LoadedFrom.NETWORK == loadedFrom && uriState.getDefaultUri() != null) {
                Uri uri = getNewUri();
                if (uri != null) {
                    loadTimeListener.onLoaded(uri.toString(), System.currentTimeMillis() - loadStartTime);
                }
            }
        }

        // Animated drawables are started as soon as they are set, so callers need not start them.
        if (drawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) drawable).start();
        }
    }

    public void setSkipPlaceHolder(boolean skip) {
        skipPlaceHolder = skip;
    }


}
