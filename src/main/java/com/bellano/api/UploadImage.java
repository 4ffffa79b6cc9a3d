/*
 * Describes one image to upload: its form field name, remote file name and bitmap; this
 * constructor always leaves file null.
 */
package com.bellano.api;

import android.graphics.Bitmap;

import java.io.File;

public final class UploadImage {
    public final String name;
    public final String fileName;
    public final Bitmap bitmap;
    public final File file;

    public UploadImage(String name, String fileName, Bitmap image) {
        this.name = name;
        this.fileName = fileName;
        this.bitmap = image;
        this.file = null;
    }
}
