/*
 * Wraps one set of permissions into a request that reports a single success or failure to a
 * RequestCallback. The constructor derives the request code and a PermissionCallback. request or
 * requestWithDialog pass both to a builder from PermissionManager, and either builder outcome
 * returns to handleResult, which rechecks the real grant state. With retry enabled, one failure
 * triggers a single follow-up request that shows a dialog; after that, failures are final.
 */
package com.brivazo.mgpermission;

import android.os.Build;

import com.brivazo.mgpermission.base.PermissionCallback;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.brivazo.mgpermission.base.ProcessUtils;

import java.util.List;

public class PermissionRequest {

    private boolean retryEnabled;
    private String retryTitle, retryContent;
    private String[] permissions;
    private Integer permissionCode;
    private PermissionCallback resultCallback;
    private RequestCallback callback;

    public PermissionRequest(RequestCallback callback, String... permissions) {
        this.callback = callback;

        // Below Marshmallow the constructor returns before storing permissions or a code.
        // checkPermission then reports success without using them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        this.permissions = permissions;
        this.permissionCode = 0;
        for (String permission : this.permissions) {
            this.permissionCode = this.permissionCode + PermissionGroups.permissionCodes.get(permission);
        }

        // Granted and denied both go to handleResult, so the outcome rests on a fresh check rather
        // than on which method the builder called.
        this.resultCallback = new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> permissionList) {
                handleResult();
            }

            @Override
            public void onDenied(int requestCode, List<String> permissionList) {
                handleResult();
            }
        };
    }

    public void request() {
        if (checkPermission()) {
            PermissionManager.newBuilder()
                    .setRequestCode(permissionCode)
                    .setPermissions(permissions)
                    .setCallback(resultCallback)
                    .setRetryEnabled(retryEnabled)
                    .execute();
        }
    }

    /**
     * Stores the dialog text for the one follow-up that retry may make.
     */
    public void requestWithRetry(String title, String content) {
    	retryEnabled = true;
    	retryTitle = title;
    	retryContent = content;
        request();
    }

    public void requestWithDialog(String title, String content) {
        if (checkPermission()) {
            PermissionManager.newBuilder()
                    .setRequestCode(permissionCode)
                    .setPermissions(permissions)
                    .setRetryDialog(title, content)
                    .setCallback(resultCallback)
                    .setRetryEnabled(retryEnabled)
                    .execute();
        }
    }

    private void handleResult() {
        if (PermissionManager.hasPermissions(permissions)) {
            callback.onSuccessful();
        } else {
            retry();
        }
    }

    private void retry() {
        if (!retryEnabled) {
            callback.onFailure();
            return;
        }

        // Cleared before the dialog request, so a second failure goes to onFailure instead of
        // looping.
        retryEnabled = false;
        requestWithDialog(retryTitle, retryContent);
    }

    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSuccessful();
            return false;
        } else {
            // Outside the main process no request is started, and the callback gets the current
            // grant state at once.
            if (!ProcessUtils.isMainProcess()) {
                if (PermissionManager.hasPermissions(permissions)) {
                    callback.onSuccessful();
                } else {
                    callback.onFailure();
                }
                return false;
            }
        }
        return true;
    }

    public interface RequestCallback {

        void onSuccessful();

        void onFailure();

    }
}
