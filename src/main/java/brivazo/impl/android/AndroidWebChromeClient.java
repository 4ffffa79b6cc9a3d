/*
 * Chrome client for the AndroidWebView wrapper that routes JS dialogs, page titles and file
 * choosing to an optional MGWebChromeClientInterface, falling back to WebChromeClient defaults
 * when none is set. Other callbacks are handled here: database quota is raised to a fixed cap, and
 * geolocation prompts show an AlertDialog. Full-screen custom views go back to the AndroidWebView,
 * and console messages go to HDPEagleMonitor. Each callback reads the delegate when invoked, so
 * setWebChromeClientInterface may be called at any time. Forwarded callbacks cast the WebView to
 * WebViewInterface, so the view passed in must implement it.
 */
package brivazo.impl.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivazo.hdp.framework.debug.HDPEagleMonitor;

import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.WebViewInterface;

/**
 * This class is the WebChromeClient that implements callbacks for our web view.
 * Most callbacks are forwarded to the MGWebChromeClientInterface when one is set.
 */

public class AndroidWebChromeClient extends WebChromeClient {
    private static final String LOG_TAG = "AndroidChromeClient";
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Owning view; supplies the Context for dialogs and the progress view, and receives
     * custom-view show and hide calls.
     */
    protected final AndroidWebView appView;
    public static final int FILECHOOSER_RESULTCODE = 5173;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the quota granted on every database quota overflow.
     */
    private long MAX_QUOTA = 100 * 1024 * 1024;
    private View mVideoProgressView;

    private MGWebChromeClientInterface mChromeClient = null;

    public AndroidWebChromeClient(AndroidWebView appView) {
        this.appView = appView;
    }

    public void setWebChromeClientInterface(MGWebChromeClientInterface client)
    {
        this.mChromeClient = client;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        if (mChromeClient != null) {
            // The delegate's return value is passed straight through: true tells WebView the
            // delegate will confirm or cancel the JsResult itself.
            return mChromeClient.onJsAlert((WebViewInterface) view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        if (mChromeClient != null) {
            return mChromeClient.onJsConfirm((WebViewInterface) view, url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String origin, String message,
                              String defaultValue, JsPromptResult result) {
        if (mChromeClient != null) {
            return mChromeClient.onJsPrompt((WebViewInterface) view, origin, message, defaultValue,
                    result);
        }
        return super.onJsPrompt(view, origin, message, defaultValue, result);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        Log.d(LOG_TAG, "onExceededDatabaseQuota");
        // Grants the same fixed quota whatever the current or estimated size; for example, a
        // request for 200 MB still gets 100 MB.
        quotaUpdater.updateQuota(MAX_QUOTA);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // This older overload reaches the superclass only on API 7; on other levels it does
        // nothing, and the ConsoleMessage overload below carries console output.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs first, then returns the superclass result, which decides whether WebView treats the
        // message as handled.
        logJSConsole(consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        // The superclass prompt runs first. The dialog's choice then goes to callback.invoke with
        // retain false, so the answer covers only this request, and a Back or outside-touch cancel
        // counts as a denial.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Stored so destroyLastDialog can cancel it; only the most recent prompt is kept.
        lastHandledDialog = new AlertDialog.Builder(appView.getContext())
                .setMessage(origin + " wants to use your location.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.appView.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        this.appView.hideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Built once on first request and reused: a vertical LinearLayout centred in a
        // RelativeLayout parent, holding one centred spinner.
        if (mVideoProgressView == null) {
            LinearLayout layout = new LinearLayout(appView.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(layoutParams);
            ProgressBar bar = new ProgressBar(appView.getContext());
            LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            barLayoutParams.gravity = Gravity.CENTER;
            bar.setLayoutParams(barLayoutParams);
            layout.addView(bar);
            mVideoProgressView = layout;
        }
        return mVideoProgressView;
    }

    /**
     * These three openFileChooser overloads are not WebChromeClient overrides; each forwards to
     * the matching delegate method and, without a delegate, leaves uploadMsg unanswered here.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (mChromeClient != null)
            mChromeClient.openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType) {
        if (mChromeClient != null)
            mChromeClient.openFileChooser(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        if (mChromeClient != null)
            mChromeClient.openFileChooser(uploadMsg, acceptType, capture);
    }

    private AlertDialog lastHandledDialog;
    /**
     * Cancelling fires the OnCancelListener set above, so a still-open location prompt ends as a
     * denial for its origin.
     */
    public void destroyLastDialog() {
        if (lastHandledDialog != null)
            lastHandledDialog.cancel();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // With a delegate the superclass is skipped, so only the delegate sees the title.
        if(mChromeClient != null) {
            mChromeClient.onReceivedTitle((WebViewInterface) view, title);
        }
        else {
            super.onReceivedTitle(view, title);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Runtime guard matching @TargetApi: below API 21 this returns false without touching the
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mChromeClient != null) {
                // 把单个Uri的回调适配成Uri数组的回调
                ValueCallback<Uri> tempCallBack = new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        // A chosen Uri arrives as a one-element array and a null Uri as null,
                        // which WebView treats as cancelling the choice.
                        if (filePathCallback != null) {
                            if (uri != null) {
                                Uri[] uris = new Uri[1];
                                uris[0] = uri;
                                filePathCallback.onReceiveValue(uris);
                            } else {
                                filePathCallback.onReceiveValue(null);
                            }
                        }
                    }
                };
                String type = "filesystem";
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                    if (fileChooserParams.getAcceptTypes().length > 0) {
                        type = fileChooserParams.getAcceptTypes()[0];
                    } else {
                        type = "";
                    }
                }
                mChromeClient.openFileChooser(tempCallBack, type, "");
                // Returning true promises WebView that filePathCallback will be answered, here
                // through tempCallBack.
                return true;

            } else {
                // Without a delegate the default runs, and false is returned whatever super
                // returned.
                super.onShowFileChooser(view, filePathCallback, fileChooserParams);
                return false;
            }
        } else {
            return false;
        }
    }

    private void logJSConsole(ConsoleMessage consoleMessage) {
        // Skips null messages and a missing monitor instance; getInstance is called twice, once to
        // check and once to log.
        if(consoleMessage != null && HDPEagleMonitor.getInstance() != null) {
            HDPEagleMonitor.getInstance().logJSConsole(consoleMessage);
        }
    }
}
