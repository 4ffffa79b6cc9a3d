/*
 * Static entry point holding the application context, a device-model flag and a preferences store,
 * all set by init, which must run before any other call. hasPermissions answers from the AppOps
 * and runtime grant checks. shouldShowRationale uses the preferences to remember which request
 * codes were already asked, so the first ask of a set never reports a blocked state. newBuilder
 * hands out builders wired to a launcher over the stored context, and getContext shares that
 * context with ProcessUtils.
 */
package com.brivazo.mgpermission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.brivazo.mgpermission.base.PermissionBuilder;
import com.brivazo.mgpermission.base.PermissionBuilderImpl;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.brivazo.mgpermission.launcher.DefaultActivityLauncher;

import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    private static Context context;
    private static String requestedKey = "HasPermissionRequested";
    private static SharedPreferences preferences;

    private static boolean miuiDevice;

    /**
     * Only the first call takes effect. Later calls keep the earlier context and flags.
     */
    public static void init(Context ctx) {
        if (context == null) {
        	context = ctx.getApplicationContext();

            /**
             * 判断小米系统
             */
            if (Build.MODEL.startsWith("NX") || Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Redmi")) {
            	miuiDevice = true;
            }

            // The store is keyed by summed request codes, written in shouldShowRationale.
            preferences = ctx.getSharedPreferences(requestedKey, Context.MODE_PRIVATE);
        }
    }

    /**
     * 检测是否已经授权
     */
    public static boolean hasPermissions(String... permissions) {
        return hasPermissions(Arrays.asList(permissions));
    }

    /**
     * Every listed permission must pass, and an empty list yields true. On devices not flagged by
     * init, a permission that maps to an AppOps operation fails when that operation is ignored,
     * even if the runtime grant is present.
     */
    public static boolean hasPermissions(List<String> permissionList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissionList) {
        	if (!miuiDevice) {
        		final String op = AppOpsManagerCompat.permissionToOp(permission);
                // op 为空时跳过 AppOps 检查
                if (!TextUtils.isEmpty(op)) {
                    // 检查当前app是否允许
                    if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) ==
                            AppOpsManagerCompat.MODE_IGNORED) {
                        return false;
                    }
                }
        	}
            // 检查是否被授予
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回 true 表示选中不再提示；
     * 系统版本在Android M之前、权限为空或首次请求时返回 false
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions.length == 0) {
            return false;
        }

        // Sums each permission's power-of-two code from PermissionGroups. For example, CAMERA 8
        // plus RECORD_AUDIO 512 gives 520, stored under the key "520".
        Integer requestCode = 0;
        for (String permission : permissions) {
            requestCode = requestCode + PermissionGroups.permissionCodes.get(permission);
        }

        if (!preferences.getBoolean(requestCode.toString(), false)) {
            /**
             * 在这里把请求的code 缓存起来，认为第一次请求永远返回false
             */
            preferences.edit().putBoolean(requestCode.toString(), true).apply();
            return false;
        }

        // Reached only once this code was recorded before. Any permission for which the system
        // offers no rationale makes the result true.
        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each call creates a new builder with its own launcher bound to the stored application
     * context.
     */
    public static PermissionBuilder newBuilder() {
        return new PermissionBuilderImpl(new DefaultActivityLauncher(context));
    }

    public static Context getContext() {
        return context;
    }
}
