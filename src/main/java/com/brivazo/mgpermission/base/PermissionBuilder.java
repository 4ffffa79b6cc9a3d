/*
 * Fluent setup for one permission request: each setter returns the builder for chaining, and
 * execute starts it.
 */
package com.brivazo.mgpermission.base;

public interface PermissionBuilder {

	PermissionBuilder setRequestCode(int requestCode);

	PermissionBuilder setCallback(Object callback);

	PermissionBuilder setPermissions(String... permissions);

	PermissionBuilder setRetryEnabled(boolean enabled);

	public PermissionBuilder setRetryDialog(String title, String content);

	void execute();
}
