/*
 * Receives a request's outcome, granted or denied, with its request code.
 */
package com.brivazo.mgpermission.base;

import java.util.List;

public interface PermissionCallback {
    void onGranted(int requestCode, List<String> permissions);
    void onDenied(int requestCode, List<String> permissions);
}
