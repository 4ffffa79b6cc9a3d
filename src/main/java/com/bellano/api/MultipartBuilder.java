/*
 * Turns images into multipart request parts. createImagePart wraps a bitmap with a field name and
 * a fixed file name. buildMultipartBody turns a list of such entries into a map from each part's
 * header map to its body, the form that RequestBuilder.setMultipartParts takes.
 */
package com.bellano.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixronex.net.MediaType;
import com.ixronex.net.RequestBody;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MultipartBuilder {

    public static UploadImage createImagePart(String formFieldName, Bitmap bitmap) {
        if (bitmap != null) {
            // A null or empty field name falls back to "image", and the remote file name is always
            // "image.jpg"; a null bitmap yields null instead of an entry.
            formFieldName = TextUtils.isEmpty(formFieldName) ? "image" : formFieldName;
            return new UploadImage(formFieldName, "image.jpg", bitmap);
        }
        return null;
    }

    public static Map<Map<String, String>, RequestBody> buildMultipartBody(List<UploadImage> images, final int compression) {
        Map<Map<String, String>, RequestBody> parts = new HashMap<>();
        // A null list gives an empty map, and null entries are skipped below.
        int imageCount = images == null ? 0 : images.size();
        for (int index = 0; index < imageCount; index++) {
            UploadImage entry = images.get(index);
            if (entry == null) {
                continue;
            }
            String partName = entry.name == null ? "image" : entry.name;
            String remoteFileName = entry.fileName == null ? "image.jpg" : entry.fileName;
            // Each part's header map is its key, so two entries with the same name and file name
            // give equal keys and the later one replaces the earlier.
            Map<String, String> partHeaders = new HashMap<>();
            partHeaders.put("Content-Disposition", "form-data; name=\"" + partName + "\"; filename=\"" + remoteFileName + "\"");
            partHeaders.put("Content-Transfer-Encoding", "binary");
            MediaType mediaType = MediaType.parse("image/jpeg");
            if (entry.bitmap != null) {
                try {
                    Bitmap bitmap = entry.bitmap;
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The compression value is the JPEG quality passed to Bitmap.compress, and the
                    // whole encoded image is held in memory as bytes; an OutOfMemoryError is
                    // logged and then rethrown.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compression, outputStream);
                    RequestBody body = RequestBody.create(mediaType, outputStream.toByteArray());
                    parts.put(partHeaders, body);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    throw outOfMemoryError;
                }
            } else if (entry.file != null) {
                RequestBody body = RequestBody.create(mediaType, entry.file);

                parts.put(partHeaders, body);
            }
        }
        return parts;
    }

}
