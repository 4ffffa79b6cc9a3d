/*
 * Lists, reads, writes and deletes serialized crash reports kept as files, through one lazily
 * created shared instance. Reports live as ".acra" files in an "acra" directory under the app's
 * files directory; getJavaCrashReport lists them, saveCrashReport2File writes a CrashReportData
 * with Java serialization and getCrashReportFromFile reads it back. Every file operation
 * synchronizes on the instance, so listing, reading, writing and deleting do not overlap between
 * threads of one process. Failures are swallowed and show up as null, an empty set or no effect.
 */
package com.brivazo.mgacra.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mgacra.collector.CrashReportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

public class AcraFinder {

    /**
     * Created on the first getInstance call; the second null check inside the lock stops two
     * threads from each creating one.
     */
    private static AcraFinder sAcraFinder = null;

    private AcraFinder() {
    }

    public static AcraFinder getInstance() {
        if (sAcraFinder == null) {
            synchronized (AcraFinder.class) {
                if (sAcraFinder == null) {
                    sAcraFinder = new AcraFinder();
                }
            }
        }
        return sAcraFinder;
    }

    /**
     * Returns absolute paths of regular files ending in ".acra" in <filesDir>/acra. A missing
     * directory or a null listing gives an empty set, while a null context or any thrown error
     * gives null; directSendWhenCheckSend treats both alike.
     */
    public Set<String> getJavaCrashReport(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (this) {
            try {
                String filename = context.getFilesDir().getAbsolutePath()
                        + "/acra";
                Set<String> set = new HashSet<String>();
                File file = new File(filename);
                if (!file.exists() || !file.isDirectory()) {
                    return set;
                }

                File[] files = file.listFiles();

                if (files == null) {
                    return set;
                }

                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (!f.isFile()) {
                        continue;
                    }

                    String fileName = f.getName();

                    if (fileName.endsWith(".acra")) {
                        String name = f.getAbsolutePath();
                        set.add(name);
                    }
                }
                return set;
            } catch (Throwable e) {
                // ignore
            }
        }
        return null;
    }

    /**
     * Deserializes one CrashReportData; a blank path, a missing file, a wrong type or a corrupt
     * stream all yield null.
     */
    public CrashReportData getCrashReportFromFile(String crashPath) {
        if (TextUtils.isEmpty(crashPath)) {
            return null;
        }
        CrashReportData data = null;
        synchronized (this) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(crashPath);
                ois = new ObjectInputStream(fis);
                data = (CrashReportData) ois.readObject();
            } catch (Throwable e) {
            } finally {
                // Closing the object stream also closes the file stream beneath it, so the file
                // stream is closed directly only when the object stream was never built.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        // ignore
                        e.printStackTrace();
                    }

                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            return data;
        }
    }

    public void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        synchronized (this) {
            try {
                File f = new File(path);
                // When the first delete fails it is tried up to two more times; a file that does
                // not exist is left alone.
                if (f.exists() && !f.delete()) {
                    if (!f.delete()) {
                        f.delete();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    /**
     * crashReport is the destination path and an existing file there is overwritten; a blank path
     * or null data writes nothing, and errors are only printed.
     */
    public void saveCrashReport2File(String crashReport, CrashReportData data) {
        if (TextUtils.isEmpty(crashReport) || data == null) {
            return;
        }
        synchronized (this) {
            ObjectOutputStream objstr = null;
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(crashReport);
                objstr = new ObjectOutputStream(fos);
                objstr.writeObject(data);
            } catch (Throwable e) {
                e.printStackTrace();
            }  finally {
                if (objstr != null) {
                    try {
                        objstr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
