/*
 * Prepares a folder for native crash files, registers it with the native layer and starts
 * uploading the files already in it. initGalileo fixes the folder under the app's files directory
 * and hands it to GalileoSender. It then creates the folder if needed, passes it to initBreakpad
 * together with MGACRA's callback proxy, and finally calls checkAndUpload. The other native
 * methods pass single strings across to the native side.
 */
package com.brivazo.mgacra;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mgacra.listeners.AcraCallbackProxy;

import java.io.File;

public class GalileoManager {

    public static GalileoManager sGalileoManager;
    private String mFileFolderPath;

    private GalileoManager(){

    }

    public static GalileoManager instance(){
        if(sGalileoManager == null){
            synchronized (GalileoManager.class) {
                if(sGalileoManager == null){
                    sGalileoManager = new GalileoManager();
                }
            }
        }
        return sGalileoManager;
    }

    public void initGalileo(final Context context) {
        mFileFolderPath = context.getFilesDir().getAbsolutePath() + "/galileo";
        GalileoSender.instance().initContext(context , mFileFolderPath);
        File filesDir = new File(mFileFolderPath);
        if (!filesDir.exists()) {
            // mkdir creates only this last level, which is enough here because getFilesDir returns
            // an existing directory.
            filesDir.mkdir();
        }
        initBreakpad(context.getPackageName(), filesDir.getAbsolutePath(), MGACRA.sAcraCallbackProxy);
        checkAndUpload();
    }

    public void checkAndUpload() {

        // Does nothing until initGalileo has set the folder path.
        if(TextUtils.isEmpty(mFileFolderPath)){
            return ;
        }

        try {
            // Each call starts a new thread, so scanning, zipping and uploading do not block the
            // caller.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    GalileoSender.instance().sendNativeCrash();
                }
            });
            thread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * for jni
     */
    public native void initBreakpad(String packageName, String path, AcraCallbackProxy callbackProxy);

    /**
     * Because these methods are native, the library that implements them must be loaded before any
     * of them is called; otherwise the JVM throws UnsatisfiedLinkError.
     */
    public native void setCustomInfo(String key, String value);

    public native void setStartTime(String startTime);

    public native void setVersion(String version);

    public native void setChannel(String channel);

    public native void setBuild(String build);

    public native void setUid(String uid);

    public native void setUName(String uName);

    public native void setInFocus(String inFocus);

    public native void crash();


}
