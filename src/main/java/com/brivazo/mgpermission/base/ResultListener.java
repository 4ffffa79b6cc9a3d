/*
 * Callback receiving a request code together with its PermissionResult.
 */
package com.brivazo.mgpermission.base;

public interface ResultListener {

	void onResult(int requestCode, PermissionResult permissionResult);
}
