/*
 * Collects a permission request through chained setters, then execute() registers a result
 * listener with PermissionActivity under the request code and starts that activity with the
 * settings as intent extras. When PermissionActivity reports, the listener pairs each requested
 * permission with its grant result and makes one callback call. The setters must come before
 * execute(), which reads every field at that moment.
 */
package com.brivazo.mgpermission.base;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.brivazo.mgpermission.launcher.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts PermissionActivity with the request in its extras, and turns the activity's result into a
 * PermissionCallback call: onGranted when every permission was granted, else onDenied with the
 * denied ones.
 */
public class PermissionBuilderImpl implements PermissionBuilder {

    private final ActivityLauncher launcher;
    private int requestCode;
    private Object callback;
    private String[] permissions;
    private boolean retryEnabled;
    private String retryTitle;
    private String retryContent;

    public PermissionBuilderImpl(ActivityLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public PermissionBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public PermissionBuilder setCallback(Object callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public PermissionBuilder setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionBuilder setRetryEnabled(boolean enabled) {
        this.retryEnabled = enabled;
        return this;
    }

    @Override
    public PermissionBuilder setRetryDialog(String title, String content) {
        this.retryTitle = title;
        this.retryContent = content;
        return this;
    }

    @Override
    public void execute() {
        // Copies the code and callback into finals so the listener keeps this execute's values
        // even if the setters are called again before the result arrives.
        final int code = requestCode;
        final Object target = callback;
        // The listener is registered before the activity is started, so it is in place by the time
        // the activity can report.
        PermissionActivity.setResultListener(code, new PermissionActivity.PermissionResultListener() {
            @Override
            public void onResult(String[] requested, int[] grantResults) {
                // A callback that is not a PermissionCallback, null included, gets no call and the
                // result is dropped.
                if (!(target instanceof PermissionCallback)) {
                    return;
                }
                List<String> granted = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                for (int i = 0; i < requested.length; i++) {
                    // A permission with no matching entry in grantResults counts as denied; e.g.
                    // three requested and two results make the third denied.
                    boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    (ok ? granted : denied).add(requested[i]);
                }
                // An empty request leaves denied empty, so onGranted is called with an empty list.
                if (denied.isEmpty()) {
                    ((PermissionCallback) target).onGranted(code, granted);
                } else {
                    ((PermissionCallback) target).onDenied(code, denied);
                }
            }
        });

        Intent intent = new Intent(launcher.getContext(), PermissionActivity.class);
        // NEW_TASK lets the launcher's context start the activity even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_INPUT_PERMISSIONS", permissions);
        intent.putExtra("KEY_REQUEST_CODE", code);
        intent.putExtra("KEY_IS_NEED_RETRY", retryEnabled);
        intent.putExtra("KEY_RETRY_DIALOG_TITLE", retryTitle);
        intent.putExtra("KEY_RETRY_DIALOG_CONTENT", retryContent);
        launcher.startActivity(intent);
    }
}
