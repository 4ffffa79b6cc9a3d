/*
 * Static tables of dangerous permissions, built once when the class loads. permissionCodes gives
 * each permission a distinct power of two from 2 up to 8388608. Adding the codes of a set of
 * distinct permissions therefore yields a number unique to that set, and PermissionManager and
 * PermissionRequest use such sums as request codes and preference keys. Each group array lists
 * some of its group's permissions, and groupNames maps each array to a display name.
 */
package com.brivazo.mgpermission.base;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PermissionGroups {

    /**
     * A permission that is not listed looks up as null.
     */
    public static final Map<String, Integer> permissionCodes = new HashMap<>();
    /**
     * Keys are arrays, which hash by identity. A lookup finds a name only with one of the array
     * fields below, not with an equal copy.
     */
    public static final Map<String[], String> groupNames = new HashMap<>();

    public static String[] calendarPermissions;
    public static String[] cameraPermissions;
    public static String[] contactsPermissions;
    public static String[] locationPermissions;
    public static String[] microphonePermissions;
    public static String[] phonePermissions;
    public static String[] sensorPermissions;
    public static String[] smsPermissions;
    public static String[] storagePermissions;

    static {
        // Below Marshmallow every group array is empty and both maps stay empty, since runtime
        // permissions do not apply there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            calendarPermissions = new String[]{};
            cameraPermissions = new String[]{};
            contactsPermissions = new String[]{};
            locationPermissions = new String[]{};
            microphonePermissions = new String[]{};
            phonePermissions = new String[]{};
            sensorPermissions = new String[]{};
            smsPermissions = new String[]{};
            storagePermissions = new String[]{};
        } else {
            calendarPermissions = new String[]{
                    "android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR"};
            // Calendar takes 2 and 4, so asking for both gives request code 6.
            permissionCodes.put("android.permission.READ_CALENDAR", 2);
            permissionCodes.put("android.permission.WRITE_CALENDAR", 4);
            groupNames.put(calendarPermissions, "日历");

            cameraPermissions = new String[]{
                    "android.permission.CAMERA"};
            permissionCodes.put("android.permission.CAMERA", 8);
            groupNames.put(cameraPermissions, "相机");

            // The group array lists only READ_CONTACTS, yet WRITE_CONTACTS and GET_ACCOUNTS still
            // get codes and can be summed into requests.
            contactsPermissions = new String[]{
                    "android.permission.READ_CONTACTS"};
            permissionCodes.put("android.permission.READ_CONTACTS", 16);
            permissionCodes.put("android.permission.WRITE_CONTACTS", 32);
            permissionCodes.put("android.permission.GET_ACCOUNTS", 64);
            groupNames.put(contactsPermissions, "通讯录");

            locationPermissions = new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};
            permissionCodes.put("android.permission.ACCESS_FINE_LOCATION", 128);
            permissionCodes.put("android.permission.ACCESS_COARSE_LOCATION", 256);
            groupNames.put(locationPermissions, "位置信息");

            microphonePermissions = new String[]{
                    "android.permission.RECORD_AUDIO"};
            permissionCodes.put("android.permission.RECORD_AUDIO", 512);
            groupNames.put(microphonePermissions, "麦克风");

            // Phone codes run from 1024 to 32768, but the group array holds only READ_PHONE_STATE.
            phonePermissions = new String[]{
                    "android.permission.READ_PHONE_STATE"};
            permissionCodes.put("android.permission.READ_PHONE_STATE", 1024);
            permissionCodes.put("android.permission.CALL_PHONE", 2048);
            permissionCodes.put("android.permission.READ_CALL_LOG", 4096);
            permissionCodes.put("android.permission.WRITE_CALL_LOG", 8192);
            permissionCodes.put("android.permission.USE_SIP", 16384);
            permissionCodes.put("android.permission.PROCESS_OUTGOING_CALLS", 32768);
            groupNames.put(phonePermissions, "电话");

            sensorPermissions = new String[]{
                    "android.permission.BODY_SENSORS"};
            permissionCodes.put("android.permission.BODY_SENSORS", 65536);
            groupNames.put(sensorPermissions, "传感器");

            // SEND_SMS, RECEIVE_WAP_PUSH and RECEIVE_MMS have codes yet are outside the group
            // array.
            smsPermissions = new String[]{
                    "android.permission.RECEIVE_SMS",
                    "android.permission.READ_SMS"};
            permissionCodes.put("android.permission.SEND_SMS", 131072);
            permissionCodes.put("android.permission.RECEIVE_SMS", 262144);
            permissionCodes.put("android.permission.READ_SMS", 524288);
            permissionCodes.put("android.permission.RECEIVE_WAP_PUSH", 1048576);
            permissionCodes.put("android.permission.RECEIVE_MMS", 2097152);
            groupNames.put(smsPermissions, "短信");

            storagePermissions = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
            // The two storage codes are the largest; both together give 4194304 + 8388608 =
            // 12582912. All codes together sum to 16777214, well within int range.
            permissionCodes.put("android.permission.READ_EXTERNAL_STORAGE", 4194304);
            permissionCodes.put("android.permission.WRITE_EXTERNAL_STORAGE", 8388608);
            groupNames.put(storagePermissions, "存储空间");
        }
    }
}
