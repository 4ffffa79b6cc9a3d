/*
 * Empty marker type for results handed to ResultListener.
 */
package com.brivazo.mgpermission.base;

public interface PermissionResult {
}
