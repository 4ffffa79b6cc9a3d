/*
 * Builds a component tree from template data and drives the template's requests, refreshing the
 * tree as responses arrive. A template is chosen from a mock URL, a memoized cached copy or a
 * fresh lookup by biz domain. It is then turned into requests on the context's request manager,
 * Coach rules for the context's container, a reflectively constructed root component and finally
 * its root View. Building runs either synchronously in getContentView or off the main thread in
 * startAsyncInternal, whose view creation and request start are delivered on the main thread.
 * Request callbacks feed a two-flag gate, and once it opens the root's notifyUpdate calls are
 * coalesced onto the main looper.
 */
package com.brivazo.componentizationframework.core.tools;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.UriUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.brivazo.coach.Coach;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.debug.ComponentAspect;
import com.brivazo.componentizationframework.core.debug.LegoEngineAspect;
import com.brivazo.componentizationframework.core.data.TemplateRequest;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.ILifeCycle;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.network.api.CachePolicy;
import com.brivazo.componentizationframework.core.network.api.IDataReceiver;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestCompletedCallback;
import com.brivazo.componentizationframework.core.network.api.IRequestFactory;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.api.NetworkInterceptor;
import com.brivazo.componentizationframework.core.network.cache.CacheManager;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;
import com.brivazo.componentizationframework.template.data.TemplateData;
import com.brivazo.componentizationframework.template.data.TemplateRequestData;
import com.brivazo.componentizationframework.template.network.TemplateLoadCallback;
import com.brivazo.componentizationframework.template.network.TemplateLoader;
import com.brivazo.componentizationframework.template.tools.TemplateManager;
import com.brivazo.theme.ThemeData;
import com.brivazo.theme.ThemeManager;
import com.brivazo.tracking.service.EventCollectionManager;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 根据模版数据创建组件树，发起模版中的请求，并在请求完成后刷新组件。
 */
public final class LegoEngine implements IComponentParent {
    /**
     * Used as the tag for error and debug logs; timing logs use the "INIT", "STATS", "REQUEST" and
     * "TEMPLATE" tags instead.
     */
    private static final String LOG_TAG = LegoEngine.class.getSimpleName();
    /**
     * The update currently queued on mMainHandler; updateInternal removes it before posting a new
     * one, and the runnable clears it after running.
     */
    private Runnable mUpdateRunnable = null;

    /**
     * onRequestCompleted and onAllRequestCompleted are always posted to the main handler.
     * onComponentCreated runs on the main thread in the async path, and in the getContentView path
     * on whichever thread runs generateRootViewByTemplateData.
     */
    public interface LegoEngineCallback {
        /**
         * 根 Component 和根 View 创建完成时回调。
         * @param rootComponent
         * @param rootView
         */
        void onComponentCreated(IViewComponent rootComponent, View rootView);

        /**
         * 所有请求结束时回调，全部失败时 isAllFailed 为 true.
         * @param isAllFailed
         */
        void onAllRequestCompleted(boolean isAllFailed);

        /**
         * 单个请求完成时回调。
         * @param request
         * @param response
         */
        void onRequestCompleted(IRequest request, IResponse response);
    }

    /**
     * Shared with every component created here; it supplies the request manager, component
     * register, container and Coach.
     */
    private ComponentContext mContext;
    private LegoEngineCallback mCallback;
    /**
     * Selects the template, is passed to the request manager, and is attached to every statistics
     * event.
     */
    private String mBizDomain;

    /**
     * The rules given to the previous registerCoach call, kept so that a switch from non-empty to
     * empty rules can still clear the Coach.
     */
    private JsonArray mRules;

    /**
     * The first of two render gates; it is set once a block-render request finishes with any
     * result, or when all requests finish with at least one success.
     */
    private boolean mBlockRequestCompleted;
    /**
     * The second render gate, set by any successful, unexpired response; updates run only when
     * both gates are true.
     */
    private boolean mHasSuccessResponseCompleted;
    /**
     * Bound to the main looper in the constructor, so callbacks and root updates posted here run
     * on the UI thread.
     */
    private final Handler mMainHandler;

    // The debug aspects' advice, woven by hand as in the debug screens' click listeners.
    private static JoinPoint.StaticPart getContentViewJoinPoint;
    /**
     * These static parts are passed to the debug aspects at the start of getContentView and
     * startAsyncInternal and at the end of createRootComponent.
     */
    private static JoinPoint.StaticPart startAsyncInternalJoinPoint;
    private static JoinPoint.StaticPart createRootComponentJoinPoint;

    static {
        // The join-point static parts are built once per class load, so each call only has to
        // create the dynamic join point.
        Factory factory = new Factory("LegoEngine.java", LegoEngine.class);
        getContentViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContentView",
                "com.brivazo.componentizationframework.core.tools.LegoEngine", "", "", "", "android.view.View"), 197);
        startAsyncInternalJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "startAsyncInternal",
                "com.brivazo.componentizationframework.core.tools.LegoEngine", "", "", "", "void"), 365);
        createRootComponentJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createRootComponent",
                "com.brivazo.componentizationframework.core.tools.LegoEngine", "", "", "", "com.brivazo.componentizationframework.core.interfaces.IComponent"), 505);
    }

    /**
     * Replaced on every createRootComponent call; the previous root, if it is a container, is
     * ended first.
     */
    private IViewComponent mRootComponent;
    /**
     * Kept across template rebuilds and only regenerated when its class no longer matches the
     * root's view type.
     */
    private View mRootComponentView;
    /**
     * The template whose requests were last added; identity with a newly read template decides the
     * reuse flag passed to createRootComponent.
     */
    private TemplateData mUsingTemplateData;
    /**
     * Filled on the first cache-template start and then reused, so later cache starts see the same
     * instance as mUsingTemplateData.
     */
    private TemplateData mCacheTemplateData;
    /**
     * Start of the current build; the first stats-bearing update reports the time since this
     * value.
     */
    private long mStartTime;
    /**
     * Reset to true on every build, so only the first request-driven update after it logs the
     * page-load event.
     */
    private boolean mIsFirstUpdate;

    public LegoEngine(ComponentContext context, String bizDomain) {
        mContext = context;
        mBizDomain = bizDomain;

        // Created before any callback can arrive, because request completions and updates are
        // posted to it.
        mMainHandler = new Handler(Looper.getMainLooper());
        // 透传给 context 中的 RequestManager
        mContext.getRequestManager().setBizDomain(bizDomain);
        // Exposure tracking is hooked to activity lifecycle callbacks using the context's Android
        // context.
        ExposureHelper.getInstance().initActLifecycleCallback(context.getContext());
    }

    /**
     * @param callback 默认回调，可以不设置
     */
    public void setCallBack(LegoEngineCallback callback) {
        // A null callback is allowed here, but the overloads without a callback argument then
        // refuse to start.
        mCallback = callback;
    }

    /**
     * 创建或重置 Coach，并注册组件与 rules
     * @param rulesElement
     */
    private void registerCoach(ComponentContext context, String templateId, JsonElement rulesElement) {
        // The component register plus a template-id entry for the container class; it is only used
        // when a new Coach has to be built.
        Map componentMap = new HashMap<>();
        componentMap.putAll(context.getComponentRegister());
        // 重要！！！ 必须要把容器的注册关系，传递给 Coach 才行
        componentMap.put(templateId, context.getContainer().getClass());

        JsonArray rulesObj = null;
        boolean needRerack = false;
        boolean isNullRules = false;
        boolean hasRules = false;
        // A missing or non-array rules element is treated as an empty array, so later size checks
        // never see null.
        if (rulesElement == null || !rulesElement.isJsonArray()) {
            rulesObj = new JsonArray();
        } else {
            rulesObj = rulesElement.getAsJsonArray();
        }
        isNullRules = rulesObj == null || rulesObj.size() == 0;
        // Example: the previous template had 2 rules and the new one has none, so needRerack is
        // true and the empty array is pushed to clear the old rules.
        needRerack = mRules != null && mRules.size() > 0 && isNullRules;
        hasRules = !isNullRules;
        mRules = rulesObj;

        Coach coach = context.getCoach();
        boolean needCreateCoach = false;
        // An existing Coach is reset and reused, keeping the component map it was built with; only
        // a missing Coach is built from componentMap.
        if (coach == null) {
            needCreateCoach = true;
            coach = new Coach(componentMap);
        } else {
            coach.reset();
        }

        // setRules is skipped only when a Coach already exists, the new rules are empty and the
        // previous rules were empty too.
        if (needCreateCoach || hasRules || needRerack) {
            coach.setRules(templateId, rulesObj);
        }

        // The container is bound again after every reset so the Coach acts on the current
        // container, and the Coach is stored back on the context.
        coach.bindContainer(context.getContainer());
        context.setCoach(coach);
    }

    /**
     * Query parameters of the URI are handed to the request manager; a null URI passes null
     * parameters.
     */
    public void initNetworkInterceptorWithUri(Uri url) {
        Map<String, String> params = null;
        if (url != null) {
            params = UriUtils.getQueryParams(url.toString());
        }
        // Called even with null parameters, so it also replaces any parameters set earlier.
        mContext.getRequestManager().setUrlParams(params);
    }

    public void initNetworkInterceptorWithMap(Map<String, String> mutableMap) {
        mContext.getRequestManager().setUrlParams(mutableMap);
    }

    /**
     * A null map is ignored and leaves any interceptors set earlier in place.
     */
    public void setNetworkInterceptors(Map<String, List<NetworkInterceptor>> interceptors) {
        if (interceptors != null) {
            mContext.getRequestManager().setNetworkInterceptors(interceptors);
        }
    }

    /**
     * A null factory is ignored, keeping the request manager's current factory.
     */
    public void setRequestFactory(IRequestFactory requestFactory) {
        if (requestFactory != null) {
            mContext.getRequestManager().setRequestFactory(requestFactory);
        }
    }

    /**
     * 读取模版数据并构建根 View；使用 mock 模版时异步构建。
     * @return 当前的根 View，出错时为 null
     */
    public View getContentView() {
        // The debug aspect is notified before any template loading starts.
        LegoEngineAspect.aspectOf().getContentViewBefore(Factory.makeJP(getContentViewJoinPoint, this, this));
        try {
            // Restarting the first-update flag and start time makes the page-load stat measure
            // from this call.
            mIsFirstUpdate = true;
            mStartTime = System.currentTimeMillis();

            // With mock mode on, the template is fetched from the mock URL and the tree is built
            // inside the loader's success callback rather than before this method returns.
            boolean isMustUseMock = LegoTemplateDataKeeper.getInstance().isUseMock(mBizDomain);
            if (isMustUseMock) {
                TemplateLoader.load(
                    LegoTemplateDataKeeper.getInstance().getMockUrl(mBizDomain),
                    new TemplateLoadCallback() {
                        @Override
                        public void onSuccess(String rawData) {
                            try {
                                TemplateData templateData = AppGlobals.getGson().fromJson(rawData, TemplateData.class);
                                generateRootViewByTemplateData(templateData);
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {}
                    });
            } else {
                long startTime = System.currentTimeMillis();
                // Otherwise the template is read synchronously by biz domain on the calling
                // thread, and a null result ends the call with a null View.
                TemplateData templateData = getTemplateData(mBizDomain);
                if (templateData == null) {
                    Logger.e(LOG_TAG, "can not get template data");
                    return null;
                }
                long afterGetTemplate = System.currentTimeMillis();
                Logger.d("INIT", "load template data use = " + (afterGetTemplate - startTime) + "ms");
                generateRootViewByTemplateData(templateData);
                long afterAddReq = System.currentTimeMillis();
                Logger.d("INIT", "getContentView total use = " + (afterAddReq - startTime) + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned View is whatever mRootComponentView holds once the chosen branch has run.
        return mRootComponentView;
    }

    /**
     * Builds synchronously: it adds requests with a network-only policy, registers the Coach,
     * creates the root component and its View, reports creation and then starts the requests.
     */
    private void generateRootViewByTemplateData(TemplateData templateData) {
        if (templateData == null) {
            return;
        }
        try {
            long startTime = System.currentTimeMillis();
            boolean needReuseRootComponent = false;
            // Compared before addRequestsFromTemplateData overwrites mUsingTemplateData, so the
            // flag reflects the previous build.
            if (mUsingTemplateData == templateData) {
                needReuseRootComponent = true;
            }
            // The cache policy is stored on the context as well as passed to the request manager,
            // so components can read it.
            mContext.putExtra("CACHE_POLICY", CachePolicy.NETWORK_ONLY);
            addRequestsFromTemplateData(CachePolicy.NETWORK_ONLY, templateData);
            long afterAddReq = System.currentTimeMillis();
            Logger.d("INIT", "add requests use = " + (afterAddReq - startTime) + "ms");
            registerCoach(mContext, templateData.getTemplateId(), templateData.getRules());
            long afterRegCoach = System.currentTimeMillis();
            Logger.d("INIT", "register coach use = " + (afterRegCoach - afterAddReq) + "ms");
            createRootComponent(templateData, needReuseRootComponent);
            long afterCreateComponents = System.currentTimeMillis();
            Logger.d("INIT", "create components use = " + (afterCreateComponents - afterRegCoach) + "ms");
            createRootComponentView();
            long afterCreateComponentView = System.currentTimeMillis();
            Logger.d("INIT", "create component view use = " + (afterCreateComponentView - afterCreateComponents) + "ms");

            if (mCallback != null) {
                // The callback runs after the View exists and before any request starts, so it can
                // attach the View before data arrives.
                mCallback.onComponentCreated(mRootComponent, mRootComponentView);
            }

            notifyRequestData(mCallback);
            long afterNotifyRequestData = System.currentTimeMillis();
            Logger.d("INIT", "notify request data use = " + (afterNotifyRequestData - afterCreateComponentView) + "ms");
        } catch (Exception e) {
            Logger.e(LOG_TAG, "generateRootViewByTemplateData error, ", e);
            // Failures are logged and rethrown unchecked; getContentView's own catch turns them
            // into a null return.
            throw new RuntimeException(e);
        }
    }

    private View createRootComponentView() {
        // The View is regenerated when none exists yet or when the new root component expects a
        // different View class.
        if (mRootComponentView == null || mRootComponent.getViewType() != mRootComponentView.getClass()) {
            // TemplateData 有变化时，View 会有可能不一致
            // 通常情况下 TemplateData 有变化，View 也跟着变化
            mRootComponentView = mRootComponent.generateView();
        }
        return mRootComponentView;
    }

    @Deprecated
    public void getMockContentViewAsync(final String srcFileAddress, final LegoEngineCallback callback) {
        // Always reads the template from the given mock address, without the cached template and
        // with a network-only policy.
        startAsyncInternal(mBizDomain, CachePolicy.NETWORK_ONLY, false,
            true, srcFileAddress, callback);
    }

    /**
     * 使用缓存的模版数据异步构建
     * @param cachePolicy
     * @param callback
     */
    public void startAsyncWithCacheTemplate(CachePolicy cachePolicy, LegoEngineCallback callback) {
        // Uses the memoized template from the first cache-template start; mock mode still wins
        // when a mock URL is configured.
        startAsyncInternal(mBizDomain, cachePolicy, true,
            LegoTemplateDataKeeper.getInstance().isUseMock(mBizDomain),
            LegoTemplateDataKeeper.getInstance().getMockUrl(mBizDomain), callback);
    }

    /**
     * 异步读取模版数据并构建组件，之后发起请求
     */
    public void startAsync(CachePolicy cachePolicy, LegoEngineCallback callback) {
        // Reads a fresh template on each call unless mock mode supplies a mock URL.
        startAsyncInternal(mBizDomain, cachePolicy, false,
            LegoTemplateDataKeeper.getInstance().isUseMock(mBizDomain),
            LegoTemplateDataKeeper.getInstance().getMockUrl(mBizDomain), callback);
    }

    /**
     * 使用默认回调
     * @param srcFileAddress
     */
    @Deprecated
    public void getMockContentViewAsync(String srcFileAddress) {
        // Without a default callback, debug builds throw and release builds log and start nothing.
        if (mCallback == null) {
            if (AppGlobals.isDebug) {
                throw new RuntimeException("A callback must be set");
            } else {
                Logger.e(LOG_TAG, "A callback must be set, the request will not be send");
                return;
            }
        }
        getMockContentViewAsync(srcFileAddress, mCallback);
    }

    /**
     * Same guard as the other default-callback overloads: nothing starts if no callback was set.
     */
    public void startAsyncWithCacheTemplate(CachePolicy cachePolicy) {
        if (mCallback == null) {
            if (AppGlobals.isDebug) {
                throw new RuntimeException("A callback must be set");
            } else {
                Logger.e(LOG_TAG, "A callback must be set, the request will not be send");
                return;
            }
        }
        startAsyncWithCacheTemplate(cachePolicy, mCallback);
    }

    /**
     * 使用默认回调
     * @param cachePolicy
     */
    public void startAsync(CachePolicy cachePolicy) {
        // Same guard again, before delegating with the stored callback.
        if (mCallback == null) {
            if (AppGlobals.isDebug) {
                throw new RuntimeException("A callback must be set");
            } else {
                Logger.e(LOG_TAG, "A callback must be set, the request will not be send");
                return;
            }
        }
        startAsync(cachePolicy, mCallback);
    }

    /**
     * Template reading, Coach registration, request setup and component creation run on the I/O
     * scheduler. The View, the callbacks and the request start follow on the main thread.
     */
    private void startAsyncInternal(final String bizDomain,
            final CachePolicy cachePolicy, final boolean useCacheTemplate,
            final boolean isMock, final String mockTemplateUrl,
            final LegoEngineCallback callback) {
        LegoEngineAspect.aspectOf().startAsyncInternalBefore(Factory.makeJP(startAsyncInternalJoinPoint, this, this));

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Quits early if nothing is subscribed, so no template is read.
                if (subscriber == null || subscriber.isUnsubscribed()) {
                    return;
                }
                try {
                    mIsFirstUpdate = true;
                    mStartTime = System.currentTimeMillis();

                    long startTime = System.currentTimeMillis();
                    TemplateData templateData = null;
                    // Mock mode needs a non-empty URL; with an empty URL it falls back to the
                    // cache or fresh path.
                    if (isMock && !TextUtils.isEmpty(mockTemplateUrl)) {
                        templateData = getMockTemplateData(mockTemplateUrl);
                    } else if (useCacheTemplate) {
                        if (mCacheTemplateData == null) {
                            mCacheTemplateData = getTemplateData(bizDomain);
                        }
                        templateData = mCacheTemplateData;
                    } else {
                        templateData = getTemplateData(bizDomain);
                    }

                    boolean needReuseRootComponent = false;
                    // Checked before the null test, and before addRequestsFromTemplateData
                    // replaces mUsingTemplateData; a repeat cache start therefore gets true
                    // because it yields the same instance.
                    if (mUsingTemplateData == templateData) {
                        needReuseRootComponent = true;
                    }

                    if (templateData == null) {
                        Logger.e(LOG_TAG, "startAsyncInternal templateData == null, bizDomain = " + bizDomain);
                        // A missing template becomes an error, which the subscriber reports as all
                        // requests failed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new IOException("Read TemplateData error, returns null."));
                        }
                        return;
                    }
                    long afterGetTemplate = System.currentTimeMillis();
                    Logger.d("INIT", "load template data use = " + (afterGetTemplate - startTime) + "ms");

                    // Unlike the synchronous path, the Coach is registered before the requests are
                    // added.
                    registerCoach(mContext, templateData.getTemplateId(), templateData.getRules());
                    long afterRegCoach = System.currentTimeMillis();
                    Logger.d("INIT", "register coach use = " + (afterRegCoach - afterGetTemplate) + "ms");

                    mContext.putExtra("CACHE_POLICY", cachePolicy);
                    addRequestsFromTemplateData(cachePolicy, templateData);
                    long afterAddReq = System.currentTimeMillis();
                    Logger.d("INIT", "add requests use = " + (afterAddReq - afterRegCoach) + "ms");

                    createRootComponent(templateData, needReuseRootComponent);
                    long afterCreateComponents = System.currentTimeMillis();
                    Logger.d("INIT", "create components use = " + (afterCreateComponents - afterAddReq) + "ms");
                    Logger.d("INIT", "startAsync total use = " + (afterCreateComponents - startTime) + "ms");

                    if (!subscriber.isUnsubscribed()) {
                        // Only success reaches onNext; the Boolean is not read by the subscriber.
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "startAsyncInternal parse templateData error, ", e);
                    if (!subscriber.isUnsubscribed()) {
                        // Any exception while parsing or creating components is wrapped in an
                        // IOException and takes the same error route as a missing template.
                        subscriber.onError(new IOException(
                                    "Parse TemplateData to Request and Component error, returns null.", e));
                    }
                }
            }
        })
        .subscribeOn(DispatchQueueSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(final Throwable e) {
                // On failure onComponentCreated is never called, only onAllRequestCompleted(true),
                // on the main thread.
                callback.onAllRequestCompleted(true);
            }

            @Override
            public void onNext(Boolean successState) {
                // View creation is deferred to here so it runs on the main thread after the
                // components were built in the background.
                createRootComponentView();

                callback.onComponentCreated(mRootComponent, mRootComponentView);
                // Requests start only after the callback has the root View.
                notifyRequestData(callback);
            }
        });
    }

    /**
     * Load-more works only when the root is a container; it finds the last child able to load more
     * and triggers it.
     */
    public IContainer loadMore() {
        if (!(mRootComponent instanceof IContainer)) {
            return null;
        }
        IContainer loadMoreContainer = ((IContainer) mRootComponent).findLastCanLoadMoreChild();
        Logger.d(LOG_TAG, "loadMore with "
            + ((loadMoreContainer == null) ? "no container" : loadMoreContainer.getComponentId()));
        if (loadMoreContainer != null) {
            boolean success = loadMoreContainer.loadMore();
            Logger.d(LOG_TAG, "loadMore success = "+success + " with " + loadMoreContainer.getComponentId());
        }
        // The container is returned even when its loadMore reports failure; null means no root
        // container or no such child.
        return loadMoreContainer;
    }

    private TemplateData getTemplateData(String bizDomain) {
        // Template lookup by biz domain is delegated to the template manager; callers treat null
        // as failure.
        return TemplateManager.getInstance().getTemplateConfigByBizDomain2(bizDomain);
    }

    /**
     * Loads the mock template synchronously from the address and parses it with the app's Gson.
     */
    private TemplateData getMockTemplateData(String srcFileAddress) {
        if (TextUtils.isEmpty(srcFileAddress)) {
            return null;
        }
        TemplateData mockTemplateData = null;
        String tag = "TEMPLATE";
        try {
            Logger.visual(tag, "----------------");
            String templateString = TemplateLoader.load(srcFileAddress);
            mockTemplateData = AppGlobals.getGson().fromJson(templateString, TemplateData.class);
            Logger.visual(tag, "读取 mock 模版，URL = " + srcFileAddress
                    + ", templateId = " + (mockTemplateData == null ? null : mockTemplateData.templateId)
                    + ", templateVersion = " + (mockTemplateData == null ? null : mockTemplateData.version));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null for an empty address or on any load or parse failure, since Throwable is caught.
        return mockTemplateData;
    }

    /**
     * The root class is looked up by the config's componentId and must have a public constructor
     * taking ComponentContext, or getConstructor throws NoSuchMethodException.
     */
    private IComponent createRootComponent(TemplateData templateData, boolean reuseRootComponent)
    throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        IntervalHelper interval = new IntervalHelper();
        interval.start();
        // 第一层：RootComponent
        ConfigTreeItem rootConfig = new ConfigTreeItem(templateData.getRootComponent());

        Class rootComponentClass = mContext.getComponentRegister().get(rootConfig.componentId);
        Constructor rootComponentCs = rootComponentClass.getConstructor(ComponentContext.class);
        // Ending the old tree before creating the new root lets its components release state
        // first.
        if (mRootComponent != null && mRootComponent instanceof IContainer) {
            traverseForEnd((IContainer) mRootComponent);
        }
        mRootComponent = (IViewComponent) rootComponentCs
            .newInstance(mContext);
        // Setting this engine as parent routes the root's invalidateChild calls back here.
        mRootComponent.setParent(this);
        mRootComponent.setConfigData(rootConfig);
        // An empty template themeName yields a null theme, which is still passed to setTheme.
        ThemeData themeData = getThemData(templateData.themeName);
        mRootComponent.setTheme(themeData);

        // A root that receives data is subscribed under its config's dataId, so responses for that
        // id reach it directly.
        if (mRootComponent instanceof IDataReceiver) {
            mContext.getRequestManager()
                    .subscribe(rootConfig.dataId, (IDataReceiver) mRootComponent);
        }

        Map params = new HashMap<>();
        params.put("bizDomain", mBizDomain);
        params.put("templateId", templateData.templateId);
        params.put("templateVersion", templateData.version);
        // The duration covers creating the root from the template, measured by IntervalHelper.
        params.put("duration", interval.end());
        EventCollectionManager.getInstance().logEventWithParams("000100011", params);
        Logger.i("STATS", "createRootComponent finish with: " + params);

        // The debug aspect is notified only after the root is fully set up and the stat has been
        // logged.
        ComponentAspect.aspectOf().createRootComponentAfter(Factory.makeJP(createRootComponentJoinPoint, this, this));
        return mRootComponent;
    }

    /**
     * Builds a new helper around the current root on each call, so it reflects the latest tree.
     */
    public ILifeCycle getComponentLifeCycle() {
        LifeCycleHelper lifeCycleHelper = new LifeCycleHelper(mRootComponent);
        return lifeCycleHelper.getComponentsLifeCycle();
    }

    /**
     * Ends the tree depth-first: nested containers recurse, leaves are ended directly, and each
     * container is ended after all its children.
     */
    private void traverseForEnd(IContainer container){
        if(container == null){
            return;
        }

        if(container.getChildrenCopy() != null){
            for(IComponent component : container.getChildrenCopy()){
                if(component != null) {
                    if (component instanceof IContainer) {
                        traverseForEnd((IContainer) component);
                    } else {
                        component.end();
                    }
                }
            }
        }
        container.end();
    }

    /**
     * Replaces all requests on the request manager with those of the template and records the
     * template as the one in use.
     */
    private void addRequestsFromTemplateData(CachePolicy cachePolicy, TemplateData templateData) {
        // 检查缓存的版本
        CacheManager.getInstance().checkVersion();

        // The reset always happens; a template without requests therefore leaves the manager with
        // none.
        mContext.getRequestManager().reset();

        if (templateData != null
            && templateData.getRequests() != null
            && templateData.getRequests().size() > 0) {
            List<TemplateRequest> templateRequests = new ArrayList<TemplateRequest>();
            // Null entries are skipped, and each request is stamped with the template's id and
            // version.
            for (TemplateRequestData requestData : templateData.getRequests()) {
                if (requestData == null) {
                    continue;
                }
                TemplateRequest request = new TemplateRequest(requestData);
                templateRequests.add(request);

                // 记录所属模版的信息
                request._templateId = templateData.templateId;
                request._templateVersion = templateData.version;
            }
            mContext.getRequestManager().setRawRequests(templateRequests, cachePolicy);
        }
        // Set even when no requests were added, so later identity checks still see this template.
        mUsingTemplateData = templateData;

        Logger.e(LOG_TAG, "addRequestsFromTemplateData finish");
    }

    public TemplateData getCurrentTemplateData() {
        return mUsingTemplateData;
    }

    /**
     * Both gates are closed before requests start, so no update can run until the responses open
     * them again.
     */
    private void notifyRequestData(final LegoEngineCallback callback) {
        mBlockRequestCompleted = false;
        mHasSuccessResponseCompleted = false;
        final String tag = "REQUEST";
        Logger.e(LOG_TAG, "------ startRequesting ------");
        mContext.getRequestManager().startRequesting(new IRequestCompletedCallback() {
            @Override
            public void onRequestCompleted(final IRequest request, final IResponse response) {
                final String requestId = request.getRequestId();
                final boolean isBlockRender = request.isBlockRender();
                // An expired response counts as a failure for gating, even if it reports success.
                final boolean isResponseSuccess = response.isSuccess() && !response.isExpire();
                final boolean isCacheData = response.isCacheData();
                // A finished block-render request opens the first gate with any result; on failure
                // the null-id invalidate flushes an earlier success from a non-blocking request.
                if (isBlockRender) {
                    mBlockRequestCompleted = true;
                    if (!isResponseSuccess) {
                        // An earlier success may already be waiting on this gate.
                        invalidateChildInternal(null);
                    }
                }
                // Each valid response sets the second gate and requests an update tagged with its
                // id; the update still waits if no blocking request has finished.
                if (isResponseSuccess) {
                    mHasSuccessResponseCompleted = true;
                    invalidateChildInternal(requestId);
                }
                // 阻塞渲染的请求成功时，按返回数据中的 themeName 更新主题
                if (isBlockRender && isResponseSuccess) {
                    JsonElement data = JsonUtil.toJsonElement(response.getData());
                    if (data != null) {
                        try {
                            if (data.isJsonObject()) {
                                String themeName = null;
                                boolean contains = ((JsonObject) data).get("themeName") != null;
                                if (contains) {
                                    // getAsString throws for a value that is not a primitive; the
                                    // catch below logs this and keeps the current theme.
                                    themeName = ((JsonObject) data).get("themeName")
                                            .getAsString();
                                    ThemeData themeData = getThemData(themeName);
                                    mRootComponent.setTheme(themeData);
                                }
                            }
                        }
                        catch (Exception e) {
                            Logger.e("deal with theme error", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }

                // The user callback and logs are posted to the main thread, independent of the
                // gate.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRequestCompleted(request, response);
                        }
                        Logger.e(LOG_TAG, "onRequestCompleted " + requestId
                                + ", isBlockRender = " + isBlockRender
                                + ", isResponseSuccess = " + isResponseSuccess
                                + ", isCache = " + isCacheData);
                        Logger.visual(tag, "请求 [" + requestId + "] 完成, 结果 = " + (isResponseSuccess ? "成功" : "失败")
                                + ", blockRender = " + isBlockRender
                                + ", 数据来源 = " + (isCacheData ? "缓存" : "网络"));
                    }
                });
            }

            @Override
            public void onAllRequestCompleted(final boolean isAllFailed) {
                // With no block-render request among them, the gates open here once any request
                // succeeded; if all failed, the tree is never updated by this batch.
                if (!isAllFailed && !mBlockRequestCompleted) {
                    mBlockRequestCompleted = true;
                    mHasSuccessResponseCompleted = true;
                    invalidateChildInternal(null);
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAllRequestCompleted(isAllFailed);
                        }
                        Logger.e(LOG_TAG, "onAllRequestsCompleted, isAllFailed = " + isAllFailed);
                        Logger.visual(tag, "所有批量请求完成" + (isAllFailed ? "，全部失败" : ""));
                    }
                });
            }
        });
    }

    @Override
    public void invalidateChild(IComponent component) {
        // Only the root may be invalidated here; other components throw in debug builds and are
        // ignored in release builds.
        if (component != mRootComponent) {
            if (AppGlobals.isDebug) {
                throw new RuntimeException("Lego Engine only invalidate root component");
            }
            return;
        }
        // Routed through the gate, so an invalidate before the gates open does nothing.
        invalidateChildInternal(null);
    }

    private void invalidateChildInternal(final String requestId) {
        // Example: a non-blocking request succeeds first, so success is true but the block gate is
        // false and nothing runs; the block request then finishes and the next call updates.
        if (mBlockRequestCompleted && mHasSuccessResponseCompleted) {
            // Reattaches the kept root View when a newly created root component is not yet bound
            // to it.
            if (mRootComponent.getView() != mRootComponentView) {
                try {
                    mRootComponent.setView(mRootComponentView);
                } catch (Exception e) {
                    if (AppGlobals.isDebug) {
                        throw e;
                    } else {
                        Logger.e(LOG_TAG, "RootComponent setView error: ", e);
                    }
                }
            }
            updateInternal(requestId);
        }
    }

    private void updateInternal(final String requestId) {
        // Removing the pending runnable coalesces bursts: several completions before the main loop
        // runs lead to one notifyUpdate, carrying the last requestId.
        if (mUpdateRunnable != null) {
            mMainHandler.removeCallbacks(mUpdateRunnable);
        }
        mUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                long beforeNotifyUpdate = System.currentTimeMillis();
                if (mRootComponent != null) {
                    mRootComponent.notifyUpdate();
                }
                long afterNotifyUpdate = System.currentTimeMillis();
                // Cleared only after notifyUpdate, so a post made during the update is not removed
                // by this runnable.
                mUpdateRunnable = null;

                // Stats are logged only for updates triggered by a request id; null-id updates
                // from gating or invalidateChild log nothing.
                if (!TextUtils.isEmpty(requestId) && mUsingTemplateData != null) {
                    Map params = new HashMap<>();
                    params.put("requestId", requestId);
                    params.put("bizDomain", mBizDomain);
                    params.put("templateId", mUsingTemplateData.getTemplateId());
                    params.put("templateVersion", mUsingTemplateData.version);

                    // The first logged update after a build reports the time since mStartTime;
                    // later ones report only the notifyUpdate time.
                    if (mIsFirstUpdate) {
                        mIsFirstUpdate = false;
                        Map firstPageParam = new HashMap<>(params);
                        firstPageParam.put("duration", afterNotifyUpdate - mStartTime);
                        EventCollectionManager.getInstance().logEventWithParams("000100025", firstPageParam);
                        Logger.i("STATS", "LEGO page loaded with: " + firstPageParam);
                    }

                    Map updateParam = new HashMap<>(params);
                    updateParam.put("duration", afterNotifyUpdate - beforeNotifyUpdate);
                    EventCollectionManager.getInstance().logEventWithParams("000100012", updateParam);
                    Logger.i("STATS", "updateInternal with: " + updateParam);

                }
            }
        };

        // The update always runs later on the main looper, never inline, even when
        // invalidateChildInternal is called on the main thread.
        mMainHandler.post(mUpdateRunnable);
    }

    /**
     * Returns null for an empty name without consulting the theme manager; otherwise the manager's
     * result is returned as is.
     */
    private ThemeData getThemData(String themeName){
        ThemeData themeData = null;
        if(!TextUtils.isEmpty(themeName)){
            themeData = ThemeManager.getInstance()
                .getThemeData(themeName);
        }

        return themeData;
    }

}
