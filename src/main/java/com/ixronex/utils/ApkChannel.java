/*
 * Resolves the app's distribution channel and its CPS channel, keeping each in a static field once
 * found. getChannel calls isApkFirstRun to decide whether to trust the channel cached in
 * MGPreferenceManager or to read it again. That check compares the APK's timestamp and its
 * ZipChecksum value with copies kept in a private SharedPreferences file, and any difference
 * counts as a fresh install. A re-read tries a system text file, then a trailer at the end of the
 * APK, then a META-INF entry name, and takes the first non-empty result. getCpsChannel uses its
 * own chain: preference cache, APK trailer, then META-INF entry.
 */
package com.ixronex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.FileUtils.MGJFileUtils;
import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.mgpermission.base.PermissionGroups;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkChannel {

    /**
     * Cached result of getChannel. Once it is non-empty it is returned without reading preferences
     * or the APK. getChannelWithPermission can still replace it.
     */
    private static String sChannel;
    /**
     * Cached result of getCpsChannel. An empty string here does not count as cached, so lookups
     * repeat until something non-empty is found.
     */
    private static String sCpsChannel;

    private static int sFirstRunState = -1; // -1: 未知状态  1:是第一次运行  0:不是第一次运行

    /**
     * The APK counts as changed when either stored value differs from the current one. With
     * nothing stored, both reads default to -1, which the two getters never return, so the first
     * check after a clean install always reports a change.
     */
    private static boolean isApkModified(Context context, File apkFile, long crc) {
        SharedPreferences preferences = getPreferences(context);
        long oldTime = preferences.getLong("timestamp", -1);
        long newTime = getFileTimestamp(apkFile);
        long oldCrc = preferences.getLong("crc", -1);
        return oldTime != newTime || oldCrc != crc;
    }

    private static long getFileTimestamp(final File file) {
        long time = file.lastModified();
        if (time == -1) {
            // -1 is the default of an unsaved value, so it is never stored
            time--;
        }
        return time;
    }

    /**
     * Shifts a -1 checksum to -2 for the same reason as the timestamp, because isApkModified
     * compares against a -1 default.
     */
    private static long getFileCrc(final File file) throws IOException {
        long crc = ZipChecksum.computeZipCrc(file);
        if (crc == -1) {
            crc--;
        }
        return crc;
    }

    private static void saveApkState(Context context, long lastTime, long crc) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong("timestamp", lastTime);
        editor.putLong("crc", crc);
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004;
        return context.getSharedPreferences("am_apk_check", mode);
    }

    /**
     * 是否第一次安装成功并运行
     */
    public static boolean isApkFirstRun() {
        // 命中内存缓存
        if (sFirstRunState != -1) {
            LogUtils.logDebug("ApkCheck", "isApkFirstRun memory check, sApkFirstRunState = " + sFirstRunState);
            return sFirstRunState == 1;
        }

        // The answer is cached only when the check succeeds. On an exception, true is returned and
        // sFirstRunState stays -1, so the next call tries again.
        try {
            Context context = ApplicationContextGetter.instance().get();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String sourceDir = applicationInfo.sourceDir;
            File apkFile = new File(sourceDir);
            long crc = getFileCrc(apkFile);
            boolean isModified = isApkModified(context, apkFile, crc);
            if (isModified) {
                // The new values are saved at once, so a later process start with the same APK
                // reads as not-first-run.
                saveApkState(context, getFileTimestamp(apkFile), crc);
                sFirstRunState = 1;
            } else {
                sFirstRunState = 0;
            }
            LogUtils.logDebug("ApkCheck", "isApkFirstRun isModified = " + isModified + ", sApkFirstRunState = " + sFirstRunState);
            return isModified;
        } catch (Exception e) {
            return true; // 默认是第一次运行（用于判断是否需要读取SP缓存）
        }
    }

    /**
     * Takes the first entry whose name starts with META-INF/mgj and returns the text after its
     * first underscore. For example, META-INF/mgjx_abc_d splits into three parts, and
     * substring(14), which is the length of META-INF/mgjx plus one, gives abc_d.
     */
    private static String readMgjChannelFromZip() {
        Context context = ApplicationContextGetter.instance().get();
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = ""; //存放渠道名

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/mgj")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no matching entry, a failed open or no underscore, split yields a single element
        // and the channel stays empty.
        String[] split = ret.split("_");
        String channel = "";
        if (split != null && split.length >= 2) {
            channel = ret.substring(split[0].length() + 1);
        }
        return channel;
    }

    /**
     * The first non-empty answer stays for the rest of the process. On a first run the channel is
     * re-read and cached even when empty. Otherwise the cached value is used, and only an empty
     * cache triggers a re-read, which is cached only if it is non-empty.
     */
    public static String getChannel() {

        if (!TextUtils.isEmpty(sChannel)) {
            LogUtils.logDebug("ApkCheck", "getChannel memory check, sChannel = " + sChannel);
            return sChannel;
        }

        String channel;
        if (isApkFirstRun()) { // 第一次运行，读取channel的名字，并缓存到sp中！
            channel = readChannelFallback();
            MGPreferenceManager.getInstance().putString2("am_channel_name_cache", channel);
            LogUtils.logDebug("ApkCheck", "getChannel APK first run, readChannel = " + channel);
        } else { // 非第一次运行，读取sp缓存
            channel = MGPreferenceManager.getInstance().getString("am_channel_name_cache");
            LogUtils.logDebug("ApkCheck", "getChannel read from SP, channel = " + channel);
            if (TextUtils.isEmpty(channel)) {
                channel = readChannelFallback();
                if (!TextUtils.isEmpty(channel)) {
                    MGPreferenceManager.getInstance().putString2("am_channel_name_cache", channel);
                }
                LogUtils.logDebug("ApkCheck", "getChannel read from SP is empty, readChannel = " + channel);
            }
        }

        // When every source is empty the literal NAXTest is used, so this method never returns
        // null or empty.
        sChannel = TextUtils.isEmpty(channel) ? "NAXTest" : channel;
        LogUtils.logDebug("ApkCheck", "getChannel return = " + sChannel);

        Log.i("Channel", "get Channel from comment is----> " + "   " + sChannel);

        return sChannel;
    }

    /**
     * Returns empty unless a context exists and the package name equals the one checked below. Any
     * Throwable also gives empty. Every occurrence of 806 is removed from the text that is read.
     */
    private static String readSystemChannel() {
        try {
            Context context = ApplicationContextGetter.instance().get();
            if (context == null) {
                return "";
            }
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai == null) {
                return "";
            }
            if (!"com.brivazo".equals(ai.packageName)) { //不处理其他包
                return "";
            }
            String channel = MGJFileUtils.readTextAtPath("/system/etc/brivazo_channel");
            if (!TextUtils.isEmpty(channel)) {
                channel = channel.replace("806", "");
            }
            return channel;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * With storage permission, a non-empty system channel overrides both the memory cache and the
     * preference cache. Otherwise sChannel is returned unchanged, which is null if getChannel has
     * not run yet.
     */
    public static String getChannelWithPermission() {
        if (PermissionManager.hasPermissions(PermissionGroups.storagePermissions)) {
            String c = readSystemChannel();
            if (!TextUtils.isEmpty(c)) {
                MGPreferenceManager.getInstance().putString2("am_channel_name_cache", c);
                sChannel = c;
            }
        }
        return sChannel;
    }

    private static String readChannelFallback() {
        String mgjChannel = readSystemChannel();
        if (TextUtils.isEmpty(mgjChannel)) {
            mgjChannel = readChannelFromComment();
            if (TextUtils.isEmpty(mgjChannel)) {
                mgjChannel = readMgjChannelFromZip();
            }
        }
        return mgjChannel;
    }

    /**
     * Builds a signed short with the low byte first. Bytes 0x10, 0x00 give 16, and values above
     * 32767 come back negative.
     */
    private static short readLittleEndianShort(byte[] source, int pos) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(source[pos]);
        buffer.put(source[pos + 1]);
        return buffer.getShort(0);
    }

    /**
     * Reads the last two bytes of the APK as a length N, then decodes the N bytes just before them
     * as UTF-8. If the text contains CpsChannel, only the part before the first & is kept, so
     * A&CpsChannelB yields A. Any exception leaves the result empty.
     */
    private static String readChannelFromComment() {
        String channel = "";

        RandomAccessFile raf = null;
        try {
            Context context = ApplicationContextGetter.instance().get();
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            File apkFile = new File(sourceDir);
            raf = new RandomAccessFile(apkFile, "r");
            long size = raf.length();

            byte[] length_byte = new byte[2];
            raf.seek(size - length_byte.length);
            raf.readFully(length_byte);

            // A negative length makes the array allocation throw, and the generic catch then
            // returns an empty channel.
            int byteBufferLength = readLittleEndianShort(length_byte, 0);
            byte[] comment = new byte[byteBufferLength];
            raf.seek(size - length_byte.length - comment.length);
            raf.readFully(comment);

            channel = new String(comment, "utf-8");
            if (channel.contains("CpsChannel")) {
                String[] splitSource = channel.split("&");
                channel = splitSource[0];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (Exception e) {
                    Log.i("Channel", "zip exception");
                }
        }

        return channel;
    }

    /**
     * Reads the same trailer as readChannelFromComment but keeps the part after the first &, so
     * A&CpsChannelB yields CpsChannelB. Text without CpsChannel is returned whole. Text with
     * CpsChannel but no & throws on the index, and the result stays empty.
     */
    private static String readCpsChannelFromComment() {
        String channel = "";

        RandomAccessFile raf = null;
        try {
            Context context = ApplicationContextGetter.instance().get();
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            File apkFile = new File(sourceDir);
            raf = new RandomAccessFile(apkFile, "r");
            long size = raf.length();

            byte[] length_byte = new byte[2];
            raf.seek(size - length_byte.length);
            raf.readFully(length_byte);

            int byteBufferLength = readLittleEndianShort(length_byte, 0);
            byte[] comment = new byte[byteBufferLength];
            raf.seek(size - length_byte.length - comment.length);
            raf.readFully(comment);

            String content = new String(comment, "utf-8");
            if (content.contains("CpsChannel")) {
                String[] splitSource = content.split("&");
                content = splitSource[1];
            }
            channel = content;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (Exception e) {
                    Log.i("Channel", "zip exception");
                }

        }

        return channel;
    }

    /**
     * Returns the second path segment of the first entry whose name starts with META-INF/channel,
     * so META-INF/channel_x gives channel_x with the prefix kept. With no such entry the result is
     * empty.
     */
    private static String readChannelFromMetaInf() {
        Context context = ApplicationContextGetter.instance().get();
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = ""; //存放渠道名

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = ret.split("\\/");
        String channel = "";
        if (split != null && split.length >= 2) {
            channel = split[1];
        }
        return channel;
    }

    /**
     * Checks the memory cache, then the cps_channle_key preference, then the APK trailer. The
     * trailer value is kept only if it is non-empty and contains the lowercase text channel (a
     * case-sensitive test); otherwise the META-INF/channel entry is used. The result, even if
     * empty, is stored in sCpsChannel only, not in preferences.
     */
    public static String getCpsChannel() {
        if (!TextUtils.isEmpty(sCpsChannel)) {
            return sCpsChannel;
        }
        String channel = MGPreferenceManager.getInstance().getString("cps_channle_key");
        sCpsChannel = channel;
        if (!TextUtils.isEmpty(sCpsChannel)) {
            return sCpsChannel;
        }

        channel = readCpsChannelFromComment();
        Log.i("Channel", "get from comment is cps channel is   ----> " + "   " + channel);
        if (TextUtils.isEmpty(channel) || !channel.contains("channel")) {
            channel = readChannelFromMetaInf();
        }
        sCpsChannel = channel;
        Log.i("Channel", "cps channel is   ----> " + "   " + sCpsChannel);

        return sCpsChannel;
    }
}
