package com.brivazo.mgacra.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.CryptoHelper;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.Reflector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the crash reporter: device, process and network facts, stack text, report files and
 * reflection.
 */
public class AcraUtils {

    private static AcraUtils sAcraUtils;

    private AcraUtils() {
    }

    public static AcraUtils getIntance() {
        if (sAcraUtils == null) {
            synchronized (AcraUtils.class) {
                if (sAcraUtils == null) {
                    sAcraUtils = new AcraUtils();
                }
            }
        }
        return sAcraUtils;
    }

    /** Throws when the class or method is missing or the call fails. */
    public Object invokeStaticMethod(String className, String methodName, Class[] types, Object[] args)
            throws Exception {
        return Reflector.getInstance().invokeStaticMethod(className, methodName, types, args);
    }

    /** The app's install channel. */
    public String getChannel(Context context) {
        return ApkChannel.getChannel();
    }

    /** "1.0.1028" gives "1028": the part after the last dot. */
    public String getBuildFromVersionName(String versionName) {
        if (versionName == null || versionName.lastIndexOf('.') < 0) {
            return "";
        }
        return versionName.substring(versionName.lastIndexOf('.') + 1);
    }

    /** "1.0.1028" gives "1.0": the part before the last dot. */
    public String getSimpleVersion(String versionName) {
        if (versionName == null || versionName.lastIndexOf('.') < 0) {
            return versionName;
        }
        return versionName.substring(0, versionName.lastIndexOf('.'));
    }

    public String getDeviceId(Context context) {
        return MGInfo.getDidLegacy(context);
    }

    public String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /** Only the main process (named after the package) watches for ANRs. */
    public boolean shouldInit(Context context) {
        return context != null && context.getPackageName().equals(getProcessName(context));
    }

    /** Whether the ANR traces under /data/anr/ can be read. */
    public boolean hasTracePermission() {
        return new File(AcraFileObserver.DATA_ANR_FILE).canRead();
    }

    /** The application context of the given one; null stays null. */
    public Context getInvokedContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    public String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /** The stacks of all threads but the named one, in the layout of an ANR trace. */
    public String getOtherThreadStackTrace(String threadName) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread.getName().equals(threadName)) {
                continue;
            }
            sb.append("\"").append(thread.getName()).append("\" prio=").append(thread.getPriority())
                    .append(" tid=").append(thread.getId()).append(" ").append(thread.getState()).append("\r\n");
            for (StackTraceElement element : entry.getValue()) {
                sb.append("  at ").append(element).append("\r\n");
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /** A new file name under files/acra, where AcraFinder looks for saved reports. */
    public String getReportFilePath(Context context) {
        File dir = new File(context.getFilesDir(), "acra");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, UUID.randomUUID() + ".acra").getAbsolutePath();
    }

    /** The file's content; empty when it can't be read (a dump may come without its .save file). */
    public byte[] getBytes(String filePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return out.toByteArray();
    }

    /** Free bytes on the data partition. */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** 4 on Wi-Fi, 1 on another network, 0 with none. */
    public int getConnectivityType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
    }

    /** The lower-case hex MD5 of the text; "" for null. */
    public String strToMD5(String str) {
        return CryptoHelper.getInstance().md5Hex(str);
    }
}
