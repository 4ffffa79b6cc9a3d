/*
 * Integer string resource ids; PermissionActivity formats permission_tips through getString.
 */
package com.brivazo.mgpermission;

public final class Resources2 {
    public static final class Strings {
        public static final int app_name = 2131558452;
        public static final int permission_tips = 2131558535;
    }
}
