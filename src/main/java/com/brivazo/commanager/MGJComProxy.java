/*
 * Runs component method calls by reflection, either synchronously through doInvoke or
 * asynchronously through a Handler bound to the main looper. doRequest posts the request, and
 * handleRequest then takes a reference on the request's category. It stores the request under a
 * fresh numeric code in mRequestMap and invokes the named method on the category's entry, passing
 * that code in a ResponsePara. sendResponse posts a response tagged with such a code;
 * handleResponse looks the code up, drops the map entry, delivers the callback unless the request
 * was cancelled, and releases the reference. Failures in either path become a failure response
 * rather than an exception.
 */
package com.brivazo.commanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixronex.utils.Reflector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MGJComProxy {

    final static String TAG = "MGJComProxy";

    /**
     * Message.what values that RequestHandler dispatches on; any other value is only logged.
     */
    final static  int  START_REQUEST   = 0;
    final static  int  START_RESPONSE  = 1;

    RequestHandler     mHandler;

    /**
     * Pending asynchronous requests, keyed by the request code handed to the entry; an entry lives
     * from handleRequest until handleResponse or the error path removes it.
     */
    Map<Long,RequestContainer> mRequestMap;

    static  class RequestContainer{

        MGJComRequest  request;

    }

    /**
     * Carries a response together with the request code it answers, as msg.obj of a START_RESPONSE
     * message.
     */
    static  class   ResponseHolder{

        long            code;
        MGJComResponse  response;
    }

    class   RequestHandler extends Handler {

        final static  String Tag = "MGJCOMProxy.RequestHandler";

        RequestHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == START_REQUEST){

                MGJComLog.d(Tag, "handle START_REQUEST");
                handleRequest(msg);

            }else if(msg.what == START_RESPONSE){

                MGJComLog.d(Tag, "handle START_RESPONSE");
                handleResponse(msg);

            }else {

                MGJComLog.w(TAG, "RequestHandler:invalid message type:" + msg.what);
            }

            super.handleMessage(msg);

        }
    }

    MGJComProxy(){

        mRequestMap = new ConcurrentHashMap<>();
        // The main looper makes handleRequest and handleResponse run on the main thread, whichever
        // thread calls doRequest or sendResponse.
        mHandler = new RequestHandler(Looper.getMainLooper());

    }

    void    sendResponse(long requestCode, MGJComResponse response){

        MGJComLog.d(TAG, "sendResponse");

        // sendResponse only queues the holder; the lookup and callback happen later in
        // handleResponse, so a code with no pending request is dropped there without error.
        Message msg = new Message();
        msg.what = START_RESPONSE;

        ResponseHolder holder = new ResponseHolder();
        holder.response = response;
        holder.code     = requestCode;

        msg.obj = holder;
        mHandler.sendMessage(msg);

    }

    /**
     * Synchronous counterpart of doRequest: the method named by request.mMethod is called with the
     * request as its only argument, and its return value is cast to MGJComResponse and returned. A
     * null request, null category or missing config gives null; any exception gives a response
     * built from getRespErrCode or the run-error status.
     */
    MGJComResponse  doInvoke(MGJComRequest request){

        if ( request == null){

            return null;
        }

        try{

            MGJComResponse  response = null;
            final String catagory = request.mCatagory;

            if (catagory == null){

                return null;
            }

            if (!MGJComManager.instance().ifReplaceToPlugin(catagory)) {

                MGJComManager.instance().mMGJComCore.addRef(catagory);
            }
            // The flag is set whether or not the reference add above ran, and the finally block
            // keys its release on it.
            request.mIfAddRef = true;

            MGJComCore.MGJEntryInfo entryInfo = MGJComManager.instance()
                    .mMGJComCore.getEntryByCate(catagory);

            MGJComConfig config = MGJComManager.instance().mMGJComCore.getConfigByCate(catagory);

            if ( config == null){

                MGJComLog.w(TAG, "doInvoke, catagory or config is null");

                return null;
            }

            if ( !MGJComManager.instance().mMGJComCore.ifInit()){

                MGJComLog.w(TAG,"com manager has not inited");

                // Thrown inside the try, so the catch turns it into a failure response and the
                // finally still releases the reference.
                throw  new MGJComException(MGJComException.ErrorCode.COM_MANAGER_NOT_INIT,
                        "com manager has not inited");
            }

            response = (MGJComResponse) Reflector.getInstance().invokeMethod(
                            request.mMethod,
                            entryInfo.mEntry,
                            new Class[]{ request.getClass() },
                            new Object[]{ request });

            return response;

        }catch (Exception e){

            e.printStackTrace();
            MGJComResponse.ResponseStatus status = MGJComResponse.ResponseStatus.COM_PESPONSE_STATUS_COM_RUN_ERROR;

            if (e instanceof  MGJComException) {

                MGJComException exception = (MGJComException)e;
                status = getRespErrCode(exception.mCode);
            }

            return  MGJComResponse.Factory.getResponse(status, new Object());

        }finally {

            // Runs on every exit, including the early null returns, so the reference is released
            // once the synchronous call is over.
            try{

                if(request != null && request.mIfAddRef){

                    MGJComManager.instance().mMGJComCore.releaseRef(request.mCatagory);
                    request.mIfAddRef = false;
                }

            }catch (Exception e){

                e.printStackTrace();
            }
        }

    }

    void    doRequest(MGJComRequest request){

        if ( request == null ) {

            return;
        }

        //Send the msg to the mHandler
        Message  msg = mHandler.obtainMessage();
        msg.what = START_REQUEST;
        msg.obj  = request;

        // Nothing is checked here; category, initialisation and reflection failures surface later
        // on the main thread through the callback.
        mHandler.sendMessage(msg);
    }

    //HandleRespose is handled in the main thread;
    void         handleResponse(Message msg){

        if ( msg == null ){

            return;
        }

        // instanceof is already false for null, so this test alone rejects a missing obj.
        if(msg.obj != null && msg.obj instanceof ResponseHolder ){

            ResponseHolder holder = (ResponseHolder)msg.obj;

            RequestContainer requestContainer = mRequestMap.get(holder.code);

            if (requestContainer == null){

                return;
            }

            MGJComRequest request = requestContainer.request;

            if (request == null){

                return;
            }

            try{

                // Removed before the callback runs, so a callback that throws leaves no stale
                // entry, and a second response with the same code finds nothing.
                mRequestMap.remove(holder.code);

                // A cancelled request, or one built without a callback, has its response
                // discarded, but the finally block still releases its reference.
                if (request.mIfCancel
                        || request.mCallBack == null){

                    MGJComLog.d(TAG,"request is canceled or need not response");
                    return;
                }

                request.mCallBack.onResponse(holder.response);

            }catch (Exception e){

                e.printStackTrace();

            }finally {

                try{

                    // The reference taken in handleRequest is held across the whole asynchronous
                    // call and given back only here or in handleRequest's error path.
                    if (request.mIfAddRef){

                        MGJComManager.instance()
                                .mMGJComCore.releaseRef(request.mCatagory);

                        request.mIfAddRef = false;
                    }

                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        }else{

            MGJComLog.w(TAG,"response error msg.obj not a ResponseHolder");
        }

    }

    // handleRequest is handled in the main thread
    void        handleRequest(Message msg){

        MGJComRequest request = null;
        // Stays 0 if the failure happens before a code is chosen, so the error path only removes a
        // map entry that was actually stored.
        long requestCode = 0L;

        try {

            request = (MGJComRequest) msg.obj;

            if (request == null){

                return;
            }

            final String cate = request.mCatagory;
            MGJComLog.d(TAG, "request :" + request);

            if (cate == null){

                //cate is null, can't find the entry by cate so just return
                return;
            }

            if (!MGJComManager.instance().ifReplaceToPlugin(cate)) {

                MGJComManager.instance().mMGJComCore.addRef(cate);
            }

            request.mIfAddRef = true;

            MGJComCore.MGJEntryInfo entryInfo = MGJComManager.instance()
                    .mMGJComCore.getEntryByCate(cate);

            if (! MGJComManager.instance().mMGJComCore.ifInit()){

                MGJComLog.w(TAG,"com manager has not inited");

                throw  new MGJComException(MGJComException.ErrorCode.COM_MANAGER_NOT_INIT,
                        "com manager has not inited");
            }

            // The code starts at the current time in milliseconds and is bumped until unused; for
            // example, if the clock reads 1000 and codes 1000 and 1001 are pending, the request
            // gets 1002.
            requestCode = ( System.currentTimeMillis());
            while (mRequestMap.containsKey(requestCode)) {
                requestCode++;
            }

            RequestContainer requestContainer = new RequestContainer();
            requestContainer.request = request;
            mRequestMap.put(requestCode, requestContainer);

            MGJComResponse.ResponsePara  responsePara = new MGJComResponse.ResponsePara();
            responsePara.setRequestCode(requestCode);

            // The entry receives the request plus a ResponsePara holding the code; the return
            // value is ignored, so the reply has to arrive through sendResponse with that code.
            Reflector.getInstance().invokeMethod(  request.mMethod,
                    entryInfo.mEntry,
                    new Class<?>[]{ request.getClass(), MGJComResponse.ResponsePara.class },
                    new Object[] { request, responsePara });


        }catch(Exception e){

            e.printStackTrace();

            // Reports the failure through the callback instead of throwing, after undoing the
            // reference and the map entry taken so far.
            MGJComResponse.ResponseStatus status = MGJComResponse.ResponseStatus.COM_PESPONSE_STATUS_COM_RUN_ERROR;

            if (e instanceof  MGJComException) {

                MGJComException exception = (MGJComException)e;
                status = getRespErrCode(exception.mCode);
            }

            //return on error
            MGJComResponse  response = MGJComResponse.Factory.getResponse(status, new Object());

            //call callback
            if (request != null) {

                try{

                    if (request.mIfAddRef){

                        MGJComManager.instance().mMGJComCore.releaseRef(request.mCatagory);
                        request.mIfAddRef = false;
                    }
                    if(mRequestMap.containsKey(requestCode)){

                        mRequestMap.remove(requestCode);
                    }

                    if (request.mCallBack != null) {

                        request.mCallBack.onResponse(response);
                    }

                }catch (Exception e1){

                    e1.printStackTrace();
                }
            }

        }

    }

    //todo:convert exception errcode to response errcode
    MGJComResponse.ResponseStatus   getRespErrCode(MGJComException.ErrorCode errcode){

        // Every error code maps to the same failure status; the argument is not read.
        return MGJComResponse.ResponseStatus.COM_RESPONSE_STATUS_FAIL;
    }

}
