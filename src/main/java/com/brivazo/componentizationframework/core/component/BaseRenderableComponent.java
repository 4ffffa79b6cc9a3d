/*
 * Base for components that pair a typed data model with a typed Android view. The constructor
 * resolves the model and view classes from a ComponentType annotation or the subclass's generic
 * arguments, and generateView builds the view class reflectively. setModel and setJsonModel keep
 * the bean and its Gson tree in step, mark the component invalidated and notify the parent.
 * notifyUpdate then runs update only while invalidated; update sets visibility, applies the theme
 * and hands the model to the view. Responses come in through receiveResponse and onReceive, which
 * feed setJsonModel, while setView reads click and exposure event names from the component
 * properties.
 */
package com.brivazo.componentizationframework.core.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.LogUtils;
import com.google.gson.JsonElement;
import com.brivazo.coach.CoachEvent;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.debug.ComponentAspect;
import com.brivazo.componentizationframework.core.interfaces.IModelComponent;
import com.brivazo.componentizationframework.core.interfaces.IModelView;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.network.api.IDataReceiver;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.request.BaseRequest;
import com.brivazo.componentizationframework.core.network.request.ComponentResponse;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.StyleUtil;
import com.brivazo.theme.ThemeApplicable;
import com.brivazo.theme.ThemeData;
import com.brivazo.tracking.service.EventCollectionManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * BaseRenderableComponent
 * <p>
 * IDataReceiver: Components that receive single data implement currently
 * IViewComponent: Components that have view implement currently
 */
public abstract class BaseRenderableComponent<M, V extends View>
        extends BaseComponent implements View.OnAttachStateChangeListener,
        IModelComponent<M>, IViewComponent<V>, IDataReceiver {

    /**
     * Current bean. setModel and setJsonModel keep it paired with mJson, and a null value makes
     * update hide the view.
     */
    protected M mModel;

    /**
     * JSON tree form of the model, compared with equals in setJsonModel to decide whether anything
     * changed.
     */
    protected JsonElement mJson;

    /**
     * Target type for Gson.fromJson. It stays Object when neither the annotation nor a generic
     * argument supplies one.
     */
    protected Type mModelType; // model type

    protected V mView;

    /**
     * Class that generateView instantiates. It needs a public constructor that takes a Context.
     */
    protected Class<V> mViewType; // view type

    // ### Used to deal with tardy response
    private String _message = null;

    /**
     * True only while onReceive runs. It tells setModel and setJsonModel to keep a parse error in
     * _message so onReceive can report it with its request, instead of reporting it at once.
     */
    private boolean _onReceive = false;

    /**
     * Unparsed response content stored by onReceive so subclasses can read it through
     * getRawResponseContent.
     */
    private JsonElement mRawResponseContent;

    public BaseRenderableComponent(ComponentContext context) {
        super(context);
        // Runs in the constructor, where getClass() already names the concrete subclass, so both
        // types are set before any model or view arrives.
        parseModelAndViewType();
    }

    private void parseModelAndViewType() {
        mModelType = Object.class;
        mViewType = (Class<V>) View.class;
        // The annotation takes priority; generic arguments are read only when the class has no
        // ComponentType.
        if (getClass().isAnnotationPresent(ComponentType.class)) {
            parseTypeByAnnotation();
        } else {
            parseTypeByGeneric();
        }
    }

    private void parseTypeByGeneric() {
        // Only the direct superclass is inspected. For Foo extends BaseRenderableComponent<Bar,
        // TextView> this gives Bar and TextView, but a subclass of Foo keeps the defaults Object
        // and View.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType p_type = (ParameterizedType) type;
            Type[] ts = p_type.getActualTypeArguments();
            if (ts != null) {
                if (ts.length > 0)
                    mModelType = p_type.getActualTypeArguments()[0];
                // The second argument must be a concrete class for this cast to Class to succeed.
                if (ts.length > 1)
                    mViewType = (Class<V>) p_type.getActualTypeArguments()[1];
            }
        }
    }

    private void parseTypeByAnnotation() {
        ComponentType annotation = getClass().getAnnotation(
                ComponentType.class);
        if (annotation != null) {
            mModelType = annotation.modelType();
            try {
                mViewType = (Class<V>) annotation.viewType();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    // ### IModelComponent
    @Override
    public M getModel() {
        return mModel;
    }

    @Override
    public JsonElement getJsonModel() {
        return mJson;
    }

    @Override
    public Type getModelType() {
        return mModelType;
    }

    @Override
    public void setModel(M model) {
        // Once the component has ended, model changes are ignored.
        if (isEnd()) {
            return;
        }

        // change detect
        if ((mModel != null && model == null) || model != null
                && !model.equals(mModel)) {
            // Reached only on a real change, either non-null to null or a non-null value not equal
            // to the current one. Setting the same model twice does nothing.
            setIsInvalidated(true);
            mModel = model;

            try {
                // Derives the JSON form from the new bean. If conversion fails, mJson keeps its
                // previous tree.
                mJson = AppGlobals.getGson().toJsonTree(mModel);
            } catch (Exception e) {
                Logger.d("setModelM", getComponentId() + " toJsonTree error: ",
                        e);
                _message = e.getMessage();
                // Outside onReceive the error is reported at once with no request. Inside
                // onReceive it stays in _message for onReceive to handle.
                if (!_onReceive) {
                    // report exception
                    logResponseParseFailed(null, _message);
                    _message = null;
                }
            }

            // The hook and the parent notification run even when conversion failed.
            onModelChanged();
            notifyParentInvalidated();
        }
    }

    @Override
    public void setJsonModel(JsonElement json) {
        if (isEnd()) {
            return;
        }

        // change detect
        if ((mJson != null && json == null) || json != null
                && !json.equals(mJson)) {
            // Same change rule as setModel, compared on the JSON tree.
            setIsInvalidated(true);
            mJson = json;

            try {
                // Parses with mModelType, which may be a full generic Type taken from the class
                // declaration. If parsing fails, mModel keeps its previous value.
                mModel = AppGlobals.getGson().fromJson(mJson, mModelType);
            } catch (Exception e) {
                Logger.d("setModelJ", getComponentId() + " fromJson error: ",
                        e);
                _message = e.getMessage();
                if (!_onReceive) {
                    // report exception
                    logResponseParseFailed(null, _message);
                    _message = null;
                }
            }

            onModelChanged();
            notifyParentInvalidated();
        }
    }

    //### IViewComponent
    @Override
    public V getView() {
        return mView;
    }

    @Override
    public Type getViewType() {
        return mViewType;
    }

    @Override
    public V generateView() {
        try {
            // getConstructor finds only public constructors, so a view class without a public
            // Context constructor ends in the catch block.
            Constructor<?> constructor = mViewType
                    .getConstructor(Context.class);
            V newInstance = (V) constructor.newInstance(getContext().getContext());
            return newInstance;
        } catch (Exception e) {
            // When LogUtils.enabled is set, the failure is rethrown. Otherwise two tracking events
            // are logged and null is returned, so callers must handle a null view.
            if (LogUtils.enabled) {
                throw new RuntimeException("in " + toString() + " " + e + ":"
                        + e.getMessage());
            }
            EventCollectionManager.getInstance().logEventWithParam("000010005", "reason",
                    e.getMessage());

            Map<String, Object> params = new HashMap<String, Object>();
            // Biz domain
            params.put("bizDomain", getContext().getRequestManager().getBizDomain());
            // Component info
            params.put("componentId", getComponentId());
            params.put("dataId",getDataId());
            // Exception
            params.put("exception", e.getMessage());
            EventCollectionManager.getInstance().logEventWithParams("000100018",
                    params);
            Logger.e("generateView", getComponentId() + " newInstance error: ",
                    e);
            return null;
        }
    }

    @Override
    public void setView(V view) {
        // Same change rule as the model. Setting the same view again is a no-op, so the attach
        // listener is never added twice.
        if ((mView != null && view == null) || (view != null && !view.equals(mView))) {
            if (mView != null) {
                // Moves the attach listener from the old view to the new one, so only the current
                // view triggers exposure logging.
                mView.removeOnAttachStateChangeListener(this);
            }
            mView = view;

            if (mView != null) {
                mView.addOnAttachStateChangeListener(this);
            }
            setIsInvalidated(true);
            // Style, size and properties are reapplied on every view change. The event names are
            // read before onBindView runs.
            applyStyleAndLayout(getStyle() , getLayout() , mView);
            applyProperties(getComponentProperties());
            onBindView();
        }
    }

    @Override
    public void unsetView() {
        // onUnbindView runs while mView is still set, so subclasses can still reach the view.
        onUnbindView();
        if (mView != null) {
            // The detach callback is invoked by hand because the listener is removed before the
            // view actually detaches.
            onViewDetachedFromWindow(mView);
            mView.removeOnAttachStateChangeListener(this);
        }
        mView = null;
    }

    @Override
    public ThemeData getTheme() {
        return getThemeData();
    }

    @Override
    public void setTheme(ThemeData themeData) {
        setThemeData(themeData);
    }

    public void applyStyleAndLayout(ComponentStyle style, ComponentLayout layout,
                                    View view) {
        StyleUtil.applyStyleAndLayout(style, layout, view);
        // An explicit component size overrides what StyleUtil set. Without existing params, a
        // wrap_content ViewGroup.LayoutParams is created and then given the configured width and
        // height.
        if (getComponentLayoutParams() != null && view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null){
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = getComponentLayoutParams().getComponentWidth();
            lp.height = getComponentLayoutParams().getComponentHeight();
            view.setLayoutParams(lp);
        }
    }

    public void applyProperties(Map<String, Object> properties){
        // A null or empty map leaves the previous event names in place.
        if(properties == null || properties.isEmpty()){
            return;
        }
        mEventToSendOnClick = getPropertyByKey(properties, PROPERTY_ON_CLICK_SEND_EVENT);
        mEventToLogOnClick = getPropertyByKey(properties, PROPERTY_ON_CLICK_EVENT_LOG);
        mExposureEvent = getPropertyByKey(properties,PROPERTY_EXPOSURE_EVENT_LOG);
    }

    private String getPropertyByKey(Map<String,Object> properties ,String key){
        String value = "";
        // A missing key, a null value or a non-String value gives "", because a failed cast is
        // swallowed.
        if(properties != null && !TextUtils.isEmpty(key) && properties.get(key) != null){
            try{
                value = (String) properties.get(key);
            } catch(Exception e){
            }
        }
        return value;
    }

    private static final String PROPERTY_ON_CLICK_SEND_EVENT = "clicked_event_send";

    private static final String PROPERTY_ON_CLICK_EVENT_LOG = "clicked_event_log";

    private static final String PROPERTY_EXPOSURE_EVENT_LOG = "exposure_event_log";

    protected String mEventToSendOnClick = "";

    protected String mEventToLogOnClick = "";

    protected String mExposureEvent = "";

    /**
     * Set once the exposure event is logged and never reset here, so exposure is logged at most
     * once per component even if its view is attached again.
     */
    protected boolean mIsExposed = false;

    public boolean hasClickedProperties(){
        return !TextUtils.isEmpty(mEventToSendOnClick) || !TextUtils.isEmpty(mEventToLogOnClick);
    }

    public String getPropertyOnClickSendEvent(){
        return mEventToSendOnClick;
    }

    public String getPropertyOnClickEventLog(){
        return mEventToLogOnClick;
    }

    public String getPropertyExposureEventLog(){
        return mExposureEvent;
    }

    public void dealWithClickedProperties(){
        dealWithClickedSendEvent();
        dealWithClickedLogEvent();
    }

    public void dealWithClickedSendEvent(){
        if(!TextUtils.isEmpty(mEventToSendOnClick)){
            if(getContext() != null && getContext().getCoach() != null){
                // The event is dropped when no context or coach is available.
                getContext().getCoach().post(new CoachEvent(mEventToSendOnClick, this));
            }
        }
    }

    public void dealWithClickedLogEvent(){
        if(!TextUtils.isEmpty(mEventToLogOnClick)){
            EventCollectionManager.getInstance().logSimpleEvent(mEventToLogOnClick);
        }
    }

    public void dealWithExposureEvent(){
        if(!TextUtils.isEmpty(mExposureEvent) && !mIsExposed){
            EventCollectionManager.getInstance().logSimpleEvent(mExposureEvent);
            mIsExposed = true;
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
            // Every attach of the current view tries the exposure event, and mIsExposed limits it
            // to the first time.
            dealWithExposureEvent();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Do nothing
    }

    //### Model view interactions
    @Override
    public boolean isValidToDisplay() {
        // An ended component never displays. Otherwise display depends only on having a model.
        if(isEnd()){
            return false;
        }
        if (mModel != null) {
            return true;
        }
        return false;
    }

    /**
     * Static join point describing notifyUpdate, built once when the class loads and passed to
     * ComponentAspect.
     */
    private static JoinPoint.StaticPart notifyUpdateJoinPoint;
    static {
        initJoinPoints();;
    }
    private static void initJoinPoints(){
        Factory factory = new Factory("BaseRenderableComponent.java", BaseRenderableComponent.class);
        notifyUpdateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "notifyUpdate", "com.brivazo.componentizationframework.core.component.BaseRenderableComponent", "", "", "", "void"),    451);
    }

    @Override
    public void notifyUpdate() {
        // logBefore and logAfter bracket every call, and logAfter is in finally so it runs even if
        // update throws.
        JoinPoint joinPoint = Factory.makeJP(notifyUpdateJoinPoint, this, this);
        try{
            ComponentAspect.aspectOf().logBefore(joinPoint);
            // update runs only after a change set the invalidated flag, so repeated notifyUpdate
            // calls do not re-render. The flag stays set if update throws.
            if (isInvalidated()) {
                update();
                setIsInvalidated(false);
            }
        } finally{
            ComponentAspect.aspectOf().logAfter(joinPoint);
        }
    }

    @Override
    public void update() {
        // With no view, nothing is drawn, but notifyUpdate still clears the flag. A later setView
        // sets it again.
        if (mView == null) {
            return;
        }

        if (mModel == null) {
            mView.setVisibility(View.GONE);
        }
        else {
            mView.setVisibility(View.VISIBLE);
            // The theme is applied before the model is rendered, so renderView sees themed state.
            if(mView instanceof ThemeApplicable){
                ((ThemeApplicable) mView).applyTheme(getThemeData());
            }
            if(mView instanceof IModelView){
                if(mModel != null){
                    ((IModelView<M>) mView).renderView(mModel);
                }
            }
        }
    }

    //### IDataReceiver
    @Override
    public void receiveResponse(ComponentResponse componentResponse) {
        if (isEnd()) {
            return;
        }

        // Failed or expired responses are dropped and the current model is kept.
        if (!componentResponse.isSuccess() || componentResponse.isExpire()) {
            return;
        }

        // Takes the first path element of this component's data key. The response goes to
        // onReceive when there is no key, or when the response has no attribute under that key.
        DataIdUtil.DataIdParseResult parseResult = DataIdUtil.getInstance().parseDataId(getDataId());
        String key = DataIdUtil.getInstance().getFirstPathElement(
                parseResult == null ? null : parseResult.dataKey);
        if (key != null) {
            if (componentResponse.getAttribute(key) == null) {
                onReceive(componentResponse);
            }
        } else {
            onReceive(componentResponse);
        }
    }

    @Override
    public void onReceive(ComponentResponse componentResponse) {
        if (isEnd()) {
            return;
        }

        // Makes setJsonModel defer error reporting so it can be reported here together with the
        // request.
        _onReceive = true;
        try {
            // parse exceptions are handled by `setJsonModel`
            setJsonModel(componentResponse.getData());

            // Reports only when no model exists after parsing and a message was stored.
            if (mModel == null && _message != null) {
                // `setJsonModel` has not been called successfully.
                logResponseParseFailed(componentResponse.getRequest(),_message);
            }
            // Cleared on every response so an old message never reaches a later report.
            _message = null;
            setRawResponseContent(componentResponse.getRawResponseContent());
            // Falls back to DEFAULT when the request or its refresh type is null.
            DataRefreshType requestRefreshType = DataRefreshType.DEFAULT;
            if(componentResponse.getRequest() != null && componentResponse.getRequest().getDataRefreshType() != null){
                requestRefreshType = componentResponse.getRequest().getDataRefreshType();
            }
            setDataRefreshType(requestRefreshType);
        } catch (Exception e) {
            Logger.d("OnReceive",
                    getComponentId() + " DataReceiver onReceive error: ", e);
        }

        // Reset after the try block. Any Exception is caught and only logged, so later setModel
        // calls report their errors at once again.
        _onReceive = false;
    }

    //### Extended functions
    protected JsonElement getRawResponseContent() {
        return mRawResponseContent;
    }

    protected void setRawResponseContent(JsonElement rawResponseContent) {
        mRawResponseContent = rawResponseContent;
    }

    /**
     * Report exception when response cannot be parsed into Java Bean.
     *
     * @param message exception description
     */
    private void logResponseParseFailed(IRequest request , String message) {
        Map<String, Object> params;
        // A BaseRequest supplies its own stats map, which is then extended. A null or other
        // request starts from an empty map.
        if (request instanceof BaseRequest) {
            params = ((BaseRequest) request).createStatsExtra();
        } else {
            params = new HashMap<String, Object>();
        }
        params.put("componentId", getComponentId());
        params.put("dataId",getDataId());
        params.put("msg", message);
        EventCollectionManager.getInstance().logEventWithParams("000100020", params);
        Logger.i("STATS", getComponentId() + " logResponseParseFailed with: " + params);
    }

    /**
     * Callback when binding view
     */
    protected void onBindView() {
    }

    /**
     * Callback when unbinding view
     */
    protected void onUnbindView() {
    }

    /**
     * Callback when model has been changed
     */
    protected void onModelChanged() {
    }

    /**
     * Unsets the view when the component ends
     */
    @Override
    public void onEnd() {
        super.onEnd();
        // super.onEnd runs first, then unsetView fires onUnbindView and the detach callback.
        unsetView();
    }

    @Override
    public ComponentLayoutParams getFitLayoutParams(int spanCount) {
        // No fitted layout params by default.
        return null;
    }
}
