/*
 * Wraps the remote call builder. request sets the method, API name, version, cache flag and
 * parameters, then starts an asynchronous call and returns its ICall handle. The two get overloads
 * only fix the method to GET, and the shorter overload also turns caching off. ResultCallback
 * routes each completed response to onSuccess or onFailure according to isApiSuccess. On failure
 * it can also show the response message as a short toast, using the toast settings that request
 * places on the callback before the call starts.
 */
package com.brivazo.base.utils;

import android.content.Context;
import android.widget.Toast;

import com.bellano.debug.MessageHandler;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.EasyRemoteCallback;
import com.brivazo.mwpsdk.api.ICall;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.Map;

public class RemoteRequestHelper {

    private static RemoteRequestHelper instance;

    private RemoteRequestHelper() {
    }

    /**
     * Creates the instance on first use; the helper has no other fields, so every caller gets the
     * same stateless object.
     */
    public static RemoteRequestHelper getInstance() {
        if (instance == null) {
            synchronized (RemoteRequestHelper.class) {
                if (instance == null) {
                    instance = new RemoteRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The toast settings live on the callback, so a callback reused across requests keeps the
     * settings from the latest request call.
     */
    public static abstract class ResultCallback<T> extends EasyRemoteCallback<T> {
        private boolean showToast;

        private Context context;

        public void setShowToast(boolean showToast) {
            this.showToast = showToast;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * onFailure runs before the toast, and the toast needs both showToast to be true and a
         * non-null context.
         */
        @Override
        public void onCompleted(IRemoteContext context, IRemoteResponse<T> response) {
            if (response.isApiSuccess()) {
                onSuccess(response);
            } else {
                onFailure(response);

                if (showToast && this.context != null) {
                    // The message is taken directly from the response and shown as it is.
                    MessageHandler.makeToast(this.context, response.getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        public abstract void onSuccess(IRemoteResponse<T> response);

        public abstract void onFailure(IRemoteResponse<T> response);

    }

    public <T> ICall get(String api, String version, Map<String, Object> params, boolean showToast,
                         boolean needCache, Context context, ResultCallback<T> callback) {
        return request(MethodEnum.GET, api, version, params, showToast, needCache,
                context, callback
        );
    }

    /**
     * Same as the full get with needCache set to false.
     */
    public <T> ICall get(String api, String version, Map<String, Object> params, boolean showToast,
                         Context context, ResultCallback<T> callback) {
        return get(api, version, params, showToast, false, context, callback);
    }

    public <T> ICall request(MethodEnum methodEnum, String api, String version, Map<String, Object> params,
                             boolean showToast, boolean needCache,
                             Context context, ResultCallback<T> callback) {
        // A null callback skips this setup and is passed on to asyncCall unchanged.
        if (callback != null) {
            callback.setContext(context);
            callback.setShowToast(showToast);
        }
        // The builder is filled in step by step, and asyncCall starts the request and returns the
        // handle for it.
        return EasyRemote.getRemote()
                .method(methodEnum)
                .apiAndVersionIs(api, version)
                .needCache(needCache)
                .parameterIs(params)
                .asyncCall(callback);
    }

}
