/*
 * Keeps one process-wide holder that asks the XCore controller whether the XCore kernel is enabled
 * and passes it page URLs, plus a plain X5 flag that callers set; without a context, XCore queries
 * report false and URLs are dropped.
 */
package brivazo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.xcoreapp4mgj.XCoreAppController;

/**
 * 用来获取当前webview内核状况
 */
public class MGWebViewController {
    private static MGWebViewController instance = null;
    private XCoreAppController mXCoreController = null;
    boolean enableX5 = false;

    /**
     * Only the first call's context is used; later calls return that same instance and ignore
     * their argument.
     */
    public static MGWebViewController getInstance(Context context){
        if(instance == null)
        {
            instance = new MGWebViewController(context);
        }
        return instance;
    }

    private MGWebViewController(Context context){
        if(context != null){
            mXCoreController = XCoreAppController.getInstance(context);
        }
    }

    /**
     * 把非空的url传给xcore控制器
     */
    public void setUrl(String url){
        if(TextUtils.isEmpty(url))
        {
            return;
        }
        if(mXCoreController != null){
            mXCoreController.setUrl(url);
        }
    }

    /**
     * 判断是否开启xcore，没有xcore控制器时返回false
     */
    public boolean isEnableXCore(){
        if(mXCoreController == null){
            return false;
        }else{
            return mXCoreController.enableXCore();
        }
    }

    public void setEnableX5(boolean enable){
        this.enableX5 = enable;
    }

    public boolean isEnableX5(){
        return this.enableX5;
    }
}
