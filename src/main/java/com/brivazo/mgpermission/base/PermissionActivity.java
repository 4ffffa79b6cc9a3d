/*
 * Transient activity that runs one permission round for the request code in its launch intent,
 * then finishes. Callers register a RationaleListener or PermissionResultListener under that code
 * before launch. A rationale listener turns the launch into a query; otherwise the activity shows
 * a dialog or asks the system directly. Results reach the result listener through
 * onRequestPermissionsResult, which calls it once and clears the entry.
 */
package com.brivazo.mgpermission.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.mgpermission.Resources2;
import com.brivazo.uikit.dialog.CommonDialog;

/**
 * 请求授权中转Activity
 */
public class PermissionActivity extends Activity {

    /**
     * Keyed by request code and shared by every instance. Entries are set to null after use, not
     * removed.
     */
    private static SparseArray<RationaleListener> rationaleListeners = new SparseArray<>();

    private static SparseArray<PermissionResultListener> resultListeners = new SparseArray<>();

    public static void setRationaleListener(int requestCode, RationaleListener listener) {
        rationaleListeners.put(requestCode, listener);
    }

    public static void setResultListener(int requestCode, PermissionResultListener listener) {
        resultListeners.put(requestCode, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        // A missing code reads as 0, and a missing retry flag reads as true.
        final int requestCode = intent.getIntExtra("KEY_REQUEST_CODE", 0);
        String retryDialogTitle = intent.getStringExtra("KEY_RETRY_DIALOG_TITLE");
        String retryDialogContent = intent.getStringExtra("KEY_RETRY_DIALOG_CONTENT");
        boolean retryEnabled = intent.getBooleanExtra("KEY_IS_NEED_RETRY", true);
        if (permissions == null) {
            finish();
            return;
        }

        // A registered rationale listener takes precedence. It learns whether at least one
        // permission would show a rationale, and no request is made.
        if (rationaleListeners.get(requestCode) != null) {
            boolean rationale = false;
            for (String permission : permissions) {
                rationale = shouldShowRequestPermissionRationale(permission);
                if (rationale) {
                    break;
                }
            }
            rationaleListeners.get(requestCode).onRationale(rationale);
            rationaleListeners.put(requestCode, null);
            finish();
            return;
        }

        // Called before any branch, so it also records this code as asked. The first launch for a
        // code always gets false here.
        boolean isEverNotAsk = PermissionManager.shouldShowRationale(this, permissions);

        // When both dialog strings are present, the dialog is shown even without a result
        // listener.
        if (retryDialogTitle != null && retryDialogContent != null) {
            CommonDialog dialog = createRationaleDialog(permissions, requestCode, retryDialogTitle, retryDialogContent, isEverNotAsk);
            dialog.show();
        } else {
            if (resultListeners.get(requestCode) == null) {
                finish();
                return;
            }
            // A blocked set with retry off cannot be asked again, so a dialog pointing to settings
            // is shown, with the tip formatted from retryDialogContent.
            if (isEverNotAsk && !retryEnabled) {
                createRationaleDialog(permissions, requestCode, "权限申请",
                        getString(Resources2.Strings.permission_tips, retryDialogContent), true).show();
            } else {
                requestPermissions(permissions, requestCode);
            }
        }
    }

    /**
     * Fakes a full denial; for example, two permissions give {DENIED, DENIED}. It routes through
     * onRequestPermissionsResult so the listener fires and the activity finishes.
     */
    private void deliverDenied(final int requestCode, final String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for (int j = 0; j < permissions.length; j++) {
            grantResults[j] = PackageManager.PERMISSION_DENIED;
        }
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * In the blocked case the positive button leads to settings; otherwise it starts the system
     * request. Cancelling and the negative button both report denial.
     */
    private CommonDialog createRationaleDialog(final String[] permissions, final int requestCode,
                                               String title, String content, final boolean isEverNotAsk) {
        String buttonText = isEverNotAsk ? "去设置" : "好的";
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(title).setBodyText(content).setPositiveButton(buttonText).
        		setNegativeButton("残忍拒绝");

        CommonDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                deliverDenied(requestCode, permissions);
            }
        });

        dialog.setListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onOKButtonClick(CommonDialog dialog) {
                dialog.dismiss();
                if (isEverNotAsk) {
                	// Denial is reported before settings opens, so the listener does not wait for
                	// the user's choice there.
                	deliverDenied(requestCode, permissions);
                    openPermissionSettings();
                    finish();
                } else {
                    requestPermissions(permissions, requestCode);
                }
            }

            @Override
            public void onCancelButtonClick(CommonDialog dialog) {
            	deliverDenied(requestCode, permissions);
            }
        });

        return dialog;
    }

    /**
     * 打开权限设置页，小米系统优先使用其权限编辑页
     */
    private void openPermissionSettings() {
        // On MI and Redmi models the vendor editor is tried first. Any launch failure falls back
        // to the standard app details page.
        if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Redmi")) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
            	openAppDetailsSettings();
                e.printStackTrace();
            }
        } else {
        	openAppDetailsSettings();
        }
    }

    private void openAppDetailsSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI for this app makes settings open its own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultListeners.get(requestCode) != null) {
            resultListeners.get(requestCode).onResult(permissions, grantResults);
        }
        // Cleared even when no listener was present, making each registration one-shot.
        resultListeners.put(requestCode, null);
        finish();
    }

    interface PermissionResultListener {

        void onResult(String[] permissions, int[] grantResults);
    }

    interface RationaleListener {

        void onRationale(boolean should);
    }
}
