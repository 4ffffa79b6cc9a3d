/*
 * Describes one component call: the category naming the target entry, the method name, a parameter
 * map and an optional callback. It also carries flags that the proxy reads and writes while the
 * call runs. Factory builds requests with both flags false and version 1.0.0.
 */
package com.brivazo.commanager;

import java.util.Map;

public class MGJComRequest extends MGJComMessage {

    ResponseCallBack  mCallBack;

    String            mCatagory;  //the catagory of the com

    String            mMethod;

    Map               mMapPara;

    /**
     * Set by MGJComProxy once a reference on the category is taken, so that one later release
     * follows; cleared after that release.
     */
    boolean           mIfAddRef;  // ref is added.

    /**
     * Checked only when the response arrives; a cancelled request still runs its method, and only
     * the callback is skipped.
     */
    boolean           mIfCancel;  // request is canceled.

    String            mVersion;   // Request version

    public interface   ResponseCallBack{
        void onResponse( MGJComResponse response);
    }

    public static class Factory{

        public static MGJComRequest  getRequest(   String                mCatagory,
                                                   String                mMethod,
                                                   ResponseCallBack      mCallBack,
                                                   Map                   mMapPara){

            MGJComRequest request =   new  MGJComRequest();

            request.mCallBack = mCallBack;
            request.mCatagory = mCatagory;
            request.mMapPara  = mMapPara;

            request.mMethod   = mMethod;
            request.mIfAddRef = false;
            request.mIfCancel = false;
            request.mVersion  = "1.0.0";

            return request;
        }

        /**
         * With a null callback, an asynchronous response is dropped in handleResponse.
         */
        public static MGJComRequest  getRequest(   String                mCatagory,
                                                   String                mMethod,
                                                   Map                   mMapPara){

            return getRequest(mCatagory, mMethod, null, mMapPara);
        }
    }

    @Override
    public String toString() {
        return "MGJComRequest{" +
                "mCallBack=" + mCallBack +
                ", catagory='" + mCatagory + '\'' +
                ", mMethod='" + mMethod + '\'' +
                ", mMapPara=" + mMapPara +
                ", mIfAddRef=" + mIfAddRef +
                ", mIfCancel=" + mIfCancel +
                ", mVersion='" + mVersion + '\'' +
                '}';
    }

    public Map getMap(){
        return mMapPara;
    }

    void  cancel(){

        mIfCancel = true;
    }
}
