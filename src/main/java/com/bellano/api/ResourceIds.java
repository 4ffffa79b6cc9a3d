/*
 * Fixed Android string resource IDs that ApiRequestHandler uses for error toasts. The numbers are
 * hard-coded, so they must stay in step with the app's generated resources.
 */
package com.bellano.api;

public final class ResourceIds {
    public ResourceIds() {
    }

    public static final class StringIds {
        public static final int action_settings = 2131558450;
        public static final int app_name = 2131558452;
        public static final int hello_world = 2131558501;
        public static final int net_err;
        public static final int net_err_xd = 2131558530;
        public static final int server_err;
        public static final int server_new_err;
        public static final int token_err = 2131558602;

        static {
            net_err = 2131558529;
            server_err = 2131558551;
            server_new_err = 2131558552;
        }

        public StringIds() {
        }
    }
}
