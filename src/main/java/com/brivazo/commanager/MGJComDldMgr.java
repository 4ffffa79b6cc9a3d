/*
 * Runs the component upgrade. startUpgrade takes the config URL from the manager's core data and,
 * on a new thread, fetches the module list as JSON. It skips modules whose category already has a
 * config of the same version. It downloads the rest to files/loader as an .apk named after the
 * module id, and keeps only those whose md5 matches the list. The result goes to the callback on
 * that worker thread. LoaderApi does the plain HTTP GET for both the list and the files.
 * updateDebugCom fetches a list from another URL and hands it straight to the core's updateConfig.
 */
package com.brivazo.commanager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixronex.utils.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the component list from the upgrade server, downloads the components whose version
 * differs from the installed config into files/loader and keeps those whose md5 matches.
 */
class MGJComDldMgr {

    interface OnUpgradeFinish {
        void onFinish(List<MGJComCoreData.MGJComInfo> comInfoList);
    }

    private static MGJComDldMgr sInstance;

    private final File mCacheDir;

    private MGJComDldMgr(Context context) {
        mCacheDir = new File(context.getFilesDir(), "loader");
    }

    /**
     * A lazily created singleton; the first caller's context fixes the cache directory, and later
     * contexts are ignored.
     */
    static synchronized MGJComDldMgr instance(Context context) {
        if (sInstance == null) {
            sInstance = new MGJComDldMgr(context);
        }
        return sInstance;
    }

    /**
     * Runs on its own thread; onFinish gets the downloaded, verified components (maybe none).
     */
    void startUpgrade(final Map<String, MGJComConfig> configs, final OnUpgradeFinish onFinish) {
        final String url = MGJComManager.instance().mMGJComCore.mMGJComCoreData.getConfigUrl();
        // With no URL no thread starts and onFinish is never called, so callers cannot wait on
        // onFinish in that case.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MGJComCoreData.MGJComInfo> list = new ArrayList<>();
                Modules modules = LoaderApi.fetchModules(url);
                if (modules != null && modules.result != null && modules.result.getModules() != null) {
                    for (Modules.Module module : modules.result.getModules()) {
                        MGJComConfig config = configs.get(module.category);
                        // TextUtils.equals also treats two nulls as equal, so a module with no
                        // version is skipped when its config has no version either.
                        if (config != null && TextUtils.equals(config.version, module.version)) {
                            continue;
                        }
                        // Named by module id, so a newer version of the same module writes over
                        // the older file.
                        File target = new File(mCacheDir, module.id + ".apk");
                        // The && means the md5 is computed only after a successful download; on a
                        // mismatch the module is left out of the list.
                        if (LoaderApi.downloadApk(module.url, target)
                                && TextUtils.equals(module.md5, CryptoHelper.getInstance().md5OfFile(target))) {
                            MGJComCoreData.MGJComInfo info = new MGJComCoreData.MGJComInfo();
                            info.packageName = module.id;
                            info.version = module.version;
                            info.fileName = target.getName();
                            info.filePath = target.getPath();
                            info.mProtocalVersion = module.msgVersion;
                            info.mCatagory = module.category;
                            // Every downloaded component gets the entry name ComEntry, whatever
                            // the module list holds.
                            info.entryName = "ComEntry";
                            info.type = module.type;
                            info.services = module.services;
                            list.add(info);
                        }
                    }
                }
                // Also called when the fetch failed, then with an empty list, and always on this
                // worker thread.
                onFinish.onFinish(list);
            }
        }).start();
    }

    /**
     * For QA: takes the component list at url instead of the configured one.
     */
    void updateDebugCom(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchModules returns null on failure, and that null is passed on to updateConfig
                // as is.
                MGJComManager.instance().mMGJComCore.updateConfig(LoaderApi.fetchModules(url));
            }
        }).start();
    }

    static class LoaderApi {

        static Modules fetchModules(String url) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (!get(url, out)) {
                    return null;
                }
                // The body is decoded as UTF-8 and then parsed; any exception, bad JSON included,
                // turns into null.
                return new Gson().fromJson(out.toString("UTF-8"), Modules.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        static boolean downloadApk(String url, File target) {
            File parent = target.getParentFile();
            // Creates the loader directory on first use so the target file can be opened.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(target)) {
                if (get(url, out)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a status other than 200 or on an exception, so no partial file is left
            // behind.
            target.delete();
            return false;
        }

        private static boolean get(String url, OutputStream out) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200 returns false before the body is read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                return true;
            } finally {
                // Disconnects on every path, including the early false return and thrown
                // exceptions.
                connection.disconnect();
            }
        }
    }
}
