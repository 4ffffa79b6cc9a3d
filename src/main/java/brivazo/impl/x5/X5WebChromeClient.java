/*
 * Bridges the X5 engine's chrome callbacks to an optional MGWebChromeClientInterface delegate and
 * to the owning X5WebView. JavaScript alert, confirm and prompt reach the delegate through
 * HDPJSResult adapters that complete the engine's result objects. Page titles and file choosing
 * also go to the delegate. Full-screen custom views are shown and hidden through appView.
 * Geolocation prompts, database quota and the video loading spinner are handled here without the
 * delegate. Console messages are converted to platform ConsoleMessage objects and logged to
 * HDPEagleMonitor when it has an instance. Without a delegate, most callbacks use the
 * WebChromeClient default, but openFileChooser does nothing.
 */
package brivazo.impl.x5;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivazo.hdp.framework.debug.HDPEagleMonitor;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import brivazo.Interface.HDPJSResult;
import brivazo.Interface.MGWebChromeClientInterface;
import brivazo.Interface.WebViewInterface;

public class X5WebChromeClient extends WebChromeClient {
    private static final String LOG_TAG = "AndroidChromeClient";
    public static final int FILECHOOSER_RESULTCODE = 5173;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, granted whenever a database quota is exceeded,
     * whatever size was requested.
     */
    private long MAX_QUOTA = 100 * 1024 * 1024;
    protected final X5WebView appView;
    private View mVideoProgressView;
    /**
     * Only the most recent geolocation dialog is kept; a new prompt replaces it, and
     * destroyLastDialog can reach only that one.
     */
    private AlertDialog lastHandledDialog;
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Null makes the JavaScript dialog and title callbacks fall back to super, and makes the file
     * chooser callbacks do nothing.
     */
    private MGWebChromeClientInterface mChromeClient = null;

    public X5WebChromeClient(X5WebView appView) {
        this.appView = appView;
    }

    public void setWebChromeClientInterface(MGWebChromeClientInterface webChromeClient) {
        this.mChromeClient = webChromeClient;
    }

    @Override
    public boolean onJsAlert(WebView view,final String url,final String message, final JsResult result) {
        if (mChromeClient != null) {
            // confirmWithResult does nothing here; only confirm and cancel reach the engine's
            // JsResult.
            HDPJSResult hdpjsResult = new HDPJSResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void confirmWithResult(String rst) {
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
            // The delegate's return value tells the engine whether the dialog is handled; if it
            // returns true, the delegate is expected to call confirm or cancel.
            return mChromeClient.onJsAlert((WebViewInterface) view,url,message,hdpjsResult);
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view,final String url,final String message, final JsResult result) {
        if (mChromeClient != null) {
            // Same adapter shape as for alerts: confirm and cancel map straight onto JsResult.
            HDPJSResult hdpjsResult = new HDPJSResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void confirmWithResult(String rst) {
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
            return mChromeClient.onJsConfirm((WebViewInterface) view,url,message,hdpjsResult);
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }
    
    @Override
    public boolean onJsPrompt(WebView view,final String url,final String message, final String defaultValue,final JsPromptResult result) {
        if (mChromeClient != null) {
            HDPJSResult hdpjsResult = new HDPJSResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void confirmWithResult(String rst) {
                    // The text passed here becomes the value returned by prompt() in the page;
                    // plain confirm leaves it to the engine's default.
                    result.confirm(rst);
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
            return mChromeClient.onJsPrompt((WebViewInterface) view,url,message,defaultValue,hdpjsResult);
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        Log.d(LOG_TAG, "onExceededDatabaseQuota");
        // Grants the fixed MAX_QUOTA every time, with no check against estimatedSize or
        // totalUsedQuota.
        quotaUpdater.updateQuota(MAX_QUOTA);
    }

    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
        // Legacy three-argument console callback. It acts only on API level 7 (ECLAIR_MR1),
        // wrapping the values with a null level and handing them to super without going through
        // logJSConsole.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            super.onConsoleMessage(new ConsoleMessage() {
                @Override
                public String message() {
                    return message;
                }

                @Override
                public String sourceId() {
                    return sourceID;
                }

                @Override
                public int lineNumber() {
                    return lineNumber;
                }

                @Override
                public MessageLevel messageLevel() {
                    return null;
                }
            });
        }
    }

    /**
     * 记录js控制台输出
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logged before calling super, so the monitor sees every message regardless of what super
        // returns.
        logJSConsole(consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // OK grants access and Cancel or Back denies it, both with retain false, so the permission
        // is asked again next time.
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
                        // Dialog.cancel triggers this listener, so destroyLastDialog also answers
                        // the prompt with a denial.
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
        android.webkit.WebChromeClient.CustomViewCallback customViewCallback = null;
        // appView.showCustomView takes the platform callback type, so the X5 callback is wrapped
        // and hiding is forwarded to it.
        customViewCallback = new android.webkit.WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        };
        this.appView.showCustomView(view, customViewCallback);
    }

    @Override
    public void onHideCustomView() {
        this.appView.hideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Built once and then reused. The spinner sits in a vertical LinearLayout whose
        // RelativeLayout parameters centre it when its parent is a RelativeLayout.
        if (mVideoProgressView == null) {
            LinearLayout layout = new LinearLayout(appView.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(layoutParams);
            ProgressBar bar = new ProgressBar(appView.getContext());
            LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            barLayoutParams.gravity = Gravity.CENTER;
            bar.setLayoutParams(barLayoutParams);
            layout.addView(bar);
            mVideoProgressView = layout;
        }
        return mVideoProgressView;
    }

    /**
     * With no delegate the callback is not invoked here; the same holds for the other two
     * overloads.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (mChromeClient != null) {
            mChromeClient.openFileChooser(uploadMsg);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mChromeClient != null) {
            mChromeClient.openFileChooser(uploadMsg, acceptType);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mChromeClient != null) {
            mChromeClient.openFileChooser(uploadMsg,acceptType,capture);
        }
    }

    public void destroyLastDialog() {
        // cancel fires the dialog's cancel listener, so a pending location request is answered as
        // denied.
        if(lastHandledDialog != null)
            lastHandledDialog.cancel();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mChromeClient != null) {
            mChromeClient.onReceivedTitle((WebViewInterface) view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean returnValue = false;
            if (mChromeClient != null) {
                // True means the page waits for filePathCallback. Without a delegate, super runs
                // but false is returned regardless of its answer.
                returnValue = true;
                // Adapts the single-Uri delegate callback to the array form. A chosen Uri becomes
                // a one-element array, and null is passed on as null.
                ValueCallback<Uri> communicationBridge = new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        if (filePathCallback != null) {
                            if (uri != null) {
                                Uri[] valueCallbackUris = new Uri[1];
                                valueCallbackUris[0] = uri;
                                filePathCallback.onReceiveValue(valueCallbackUris);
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
                // The capture argument is always the empty string on this path.
                mChromeClient.openFileChooser(communicationBridge, type, "");
            } else {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return returnValue;
        } else {
            return false;
        }
    }

    private void logJSConsole(ConsoleMessage consoleMessage) {
        // 未初始化Monitor或者meesage为空统一不处理
        if (consoleMessage == null || HDPEagleMonitor.getInstance() == null) {
            return;
        }

        // The X5 level is mapped by enum name through valueOf, for example ERROR to ERROR, so both
        // enums must share constant names.
        android.webkit.ConsoleMessage dumpMessage = new android.webkit.ConsoleMessage(
                consoleMessage.message(), consoleMessage.sourceId(),
                consoleMessage.lineNumber(), android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name()));
        HDPEagleMonitor.getInstance().logJSConsole(dumpMessage);
    }
}
