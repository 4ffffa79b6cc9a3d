/*
 * A caller constructs the task with a Context and a file name, then executes it with a bitmap.
 * doInBackground hands the arguments to saveBitmap on a worker thread. AsyncTask then passes the
 * Boolean result to onPostExecute, which routes it to showResult on the UI thread. Only the first
 * bitmap is used, and the file name is joined to the output directory as given, so an existing
 * file with that name is truncated and rewritten.
 */
package com.brivazo.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivazo.resources.Resources2;
import com.bellano.debug.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a bitmap to JPEG on a background thread and writes it under brivazo/image on external
 * storage. It then asks the media scanner to index the file and shows a success or failure toast
 * on the UI thread.
 */
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {

    /**
     * Recomputed on every saveBitmap call, so its starting value is never used for a path.
     */
    private String outputDir = "";
    private Context context = null;
    private String fileName = null;

    public SaveBitmapTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * saveBitmap only ever returns true or false, so the unboxing in the condition below never
     * meets null.
     */
    protected void showResult(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            MessageHandler.makeTextRes(context, Resources2.String.web_container_save_bitmap_suc,
                    Toast.LENGTH_SHORT).show();
        } else {
            MessageHandler.makeTextRes(context, Resources2.String.web_container_save_bitmap_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected Boolean saveBitmap(Bitmap... params) {
        // Only params[0] is saved; a null array or a null first bitmap fails before storage is
        // touched.
        if (params == null) {
            return false;
        }

        Bitmap bitmap = params[0];
        if (bitmap == null) {
            return false;
        }

        boolean result = false;
        // The trailing slash is followed by the file name via new File(dir, fileName); with a
        // storage root of /storage/emulated/0 and name a.jpg the file is
        // /storage/emulated/0/brivazo/image/a.jpg.
        outputDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/brivazo/image/";
        if (TextUtils.isEmpty(outputDir)) {
            return false;
        }

        File dir = new File(outputDir);
        File file = new File(dir, fileName);
        FileOutputStream fOut = null;
        try {
            // The return value is ignored; if the directory cannot be created, the
            // FileOutputStream constructor throws and the catch block reports false.
            dir.mkdirs();

            // The whole image is encoded in memory at JPEG quality 100, then written to the file
            // in a single write call.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            fOut = new FileOutputStream(file);
            fOut.write(outStream.toByteArray());
            fOut.flush();

            String[] paths = new String[] {
                    file.toString()
            };
            // Scanning is asynchronous and its listener only logs, so result becomes true before
            // indexing finishes and whether or not it succeeds.
            MediaScannerConnection.scanFile(context, paths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            result = true;
        } catch (Throwable x) {
            Log.w("ExternalStorage", "Error writing " + file, x);
            result = false;
        } finally {
            // Closing in finally releases the stream on both the success and failure paths; a
            // failing close does not change the result.
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException ignore) {
            }
        }

        return result;
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
        return saveBitmap(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
    }
}
