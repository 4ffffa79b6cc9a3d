/*
 * Finds crash files in the crash folder, compresses them and passes each one to MGACRA for upload.
 * sendNativeCrash first runs checkFiles, which zips .dmp files into .galileo archives and .logcat
 * files into .ziplog archives. Only after that scan does it send each .galileo archive along with
 * its .save metadata and .ziplog path; all three share one base name. Files are deleted only after
 * MGACRA reports success, so anything unsent is found again by the next scan. initContext must run
 * first, because every later step uses the context and folder path it stores.
 */
package com.brivazo.mgacra;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.mgacra.utils.AcraFinder;
import com.brivazo.mgacra.utils.AcraUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GalileoSender {

    /**
     * Key under which a nested JSON object read from a .save file is placed in the upload
     * parameters.
     */
    private static final String CUSTOMPARAMETER = "customParameters";

    private static final int BUFFER_SIZE = 4096;

    private static final String SAVE_FILE_SUFFIX = ".save";

    private static final String LOGCAT_FILE_SUFFIX = ".logcat";

    private static final String DUMP_FILE_SUFFIX = ".dmp";

    private static final String ZIP_FILE_SUFFIX = ".galileo";

    private static final String ZIPLOG_FILE_SUFFIX = ".ziplog";

    private Context mContext;

    private String mFileFolderPath;

    static GalileoSender sGalileoSender;


    private GalileoSender(){

    }



    /**
     * Creates the single instance lazily, using a null test both outside and inside the lock; the
     * lock is GalileoManager.class, the same one GalileoManager.instance takes.
     */
    public static GalileoSender instance(){
        if(sGalileoSender == null){
            synchronized (GalileoManager.class) {
                if(sGalileoSender == null){
                    sGalileoSender = new GalileoSender();
                }
            }
        }
        return sGalileoSender;
    }

    public void initContext(Context context , String fileFolderPath){
        mContext = context;
        mFileFolderPath = fileFolderPath;
    }


    public void sendNativeCrash() {

        Set<String> crashSets = checkFiles();
        if(crashSets == null || crashSets.size() ==0){
            return ;
        }
        // Sending starts only after the whole folder has been scanned, so every .logcat has
        // already become a .ziplog before an upload uses that path, whatever order listFiles
        // returned.
        for(String crashFile : crashSets){
            if(!TextUtils.isEmpty(crashFile) && crashFile.endsWith(ZIP_FILE_SUFFIX)){
                sendJniCrash(crashFile);
            }
        }

    }

    private boolean sendJniCrash(String filePath){
        String saveFile = getSaveFileName(filePath);
        Map<String, Object> errorParamater = getParamater(saveFile);
        // For /files/galileo/abc.galileo this gives /files/galileo/abc.ziplog; the path is passed
        // whether or not that file was produced.
        String ziplog = filePath.substring(0, filePath.length() - ZIP_FILE_SUFFIX.length()) + ZIPLOG_FILE_SUFFIX;
        boolean handlerresult =  MGACRA.sendNativeCrash(filePath, ziplog , errorParamater);
        // On failure all three files stay in the folder, so the next checkAndUpload pass sends the
        // same crash again.
        if (handlerresult) {
            AcraFinder.getInstance().deleteFile(filePath);
            AcraFinder.getInstance().deleteFile(saveFile);
            AcraFinder.getInstance().deleteFile(ziplog);
        }
        return handlerresult;
    }

    private String getSaveFileName(String filePath) {
        String saveFile = null;
        try {
            // Swaps the .galileo suffix for .save, so a.galileo becomes a.save; a path shorter
            // than the suffix makes substring throw, and null is returned, which getParamater
            // treats as no parameters.
            saveFile = filePath.substring(0, filePath.length() - ZIP_FILE_SUFFIX.length()) + SAVE_FILE_SUFFIX;
        } catch (Exception e) {
        }
        return saveFile;
    }

    private Map<String, Object> getParamater(String saveFile) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        if (TextUtils.isEmpty(saveFile)) {
            return parameterMap;
        }
        JSONObject jsonObject = null;
        try {
            byte[] bytes = AcraUtils.getIntance().getBytes(saveFile);
            String parmaeterStr = new String(bytes);
            jsonObject = new JSONObject(parmaeterStr);
            Iterator<String> keysIterator = jsonObject.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                Object valueObj = jsonObject.get(key);
                // Drops entries with an empty key or with a value that prints as none in any
                // letter case, so a value of "NONE" is left out just like a missing one.
                if (TextUtils.isEmpty(key) || valueObj == null || "none".equalsIgnoreCase(valueObj.toString())) {
                    continue;
                }
                // A nested object is flattened one level into a map stored under customParameters
                // instead of its own key; if several top-level values are objects, the one
                // iterated last replaces the others.
                if(valueObj instanceof JSONObject){
                    JSONObject customJson = (JSONObject)valueObj;
                    Iterator<String> customKeys = customJson.keys();
                    Map<String ,Object> customParameter = new HashMap<String ,Object>();
                    while (customKeys.hasNext()){
                        String customKey = customKeys.next();
                        customParameter.put(customKey, customJson.get(customKey));
                    }
                    parameterMap.put(CUSTOMPARAMETER, customParameter);
                    continue;
                }
                parameterMap.put(key, valueObj);
            }
        }catch(JSONException e){
            // Only JSON errors are caught, and whatever was collected before the bad entry is
            // still returned.
            e.printStackTrace();
        }
        return parameterMap;
    }


    private Set<String> checkFiles() {
        Set<String> fileSets = new HashSet<String>();
        File file = new File(mFileFolderPath);
        if (!file.exists() || !file.isDirectory()) {
            return fileSets;
        }

        File[] files = file.listFiles();
        if (files == null ) {
            return fileSets;
        }

        for (File child : files) {
            if (child.isFile()) {
                // .galileo archives left by earlier scans are queued as they are.
                if (child.getName().endsWith(ZIP_FILE_SUFFIX)) {
                    fileSets.add(child.getAbsolutePath());
                } else if (child.getName().endsWith(ZIPLOG_FILE_SUFFIX)) {

                } else if (child.getName().endsWith(DUMP_FILE_SUFFIX)) {
                    // replace changes every ".dmp" in the name, so crash.dmp becomes
                    // crash.galileo; the new archive is queued only if zipping returned a path.
                    String zipFileName = child.getName().replace(DUMP_FILE_SUFFIX, ZIP_FILE_SUFFIX);
                    String zipFilePath = doZip(child.getAbsolutePath(), zipFileName);
                    if (!TextUtils.isEmpty(zipFilePath)) {
                        fileSets.add(zipFilePath);
                    }
                }
                // This is a separate if, so it is checked for every file; a .logcat is zipped into
                // a .ziplog but never queued, because it is only sent together with its .galileo.
                if (child.getName().endsWith(LOGCAT_FILE_SUFFIX)) {
                    String zipLogFileName = child.getName().replace(LOGCAT_FILE_SUFFIX, ZIPLOG_FILE_SUFFIX);
                    doZip(child.getAbsolutePath(), zipLogFileName);
                }
            }
        }
        return fileSets;
    }



    private String doZip(String uncrashFilePath, String zipFileName) {
        String filePath = null;
        // The archive is written under files/galileo of the stored context, the same folder
        // GalileoManager builds; the source is deleted only after zip returns normally.
        filePath = this.mContext.getFilesDir().getAbsolutePath() + "/galileo/" + zipFileName;
        try {
            zip(uncrashFilePath, filePath);
            AcraFinder.getInstance().deleteFile(uncrashFilePath);
        } catch (IOException e) {
            String message = e.getMessage();
            String localMessage = e.getLocalizedMessage();
            // A full disk, detected by ENOSPC in either message, is not retried: the source is
            // deleted and null is returned. Any other IOException gets one more attempt, and if
            // that also fails the source is kept for a later scan and null is returned.
            if (!((message != null && message.contains("ENOSPC (No space left on device)")) || (localMessage != null && localMessage.contains("ENOSPC (No space left on device)")))) {
                try {
                    zip(uncrashFilePath, filePath);
                    AcraFinder.getInstance().deleteFile(uncrashFilePath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    filePath = null;
                }
            } else {
                AcraFinder.getInstance().deleteFile(uncrashFilePath);
                filePath = null;
            }
        }
        return filePath;
    }


    /**
     * Writes one entry named after the last path segment of the source. A read error after the
     * entry starts is printed and rethrown, so doZip does not treat a partial zip as success. If the
     * source cannot be opened, the zip stream is still closed and the exception propagates.
     */
    private void zip(String filePath, String targetPath) throws IOException {
        FileOutputStream fos = new FileOutputStream(targetPath);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
        try {
            int count;
            byte data[] = new byte[BUFFER_SIZE];
            FileInputStream fis = new FileInputStream(filePath);
            BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
            try {
                // Takes the text after the last slash, so /a/b/crash.dmp is stored as entry
                // crash.dmp; a path without a slash is used whole, since lastIndexOf returns -1.
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                ZipEntry zipEntry = new ZipEntry(name);
                zos.putNextEntry(zipEntry);
                while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                    zos.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                bis.close();
            }
        } finally {
            // Closing the zip stream finishes the archive and also closes fos through the buffered
            // wrapper.
            zos.close();
        }

    }


}
