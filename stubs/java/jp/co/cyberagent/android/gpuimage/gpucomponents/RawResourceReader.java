package jp.co.cyberagent.android.gpuimage.gpucomponents;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the GPUImage fork's helper RawResourceReader (not served): readText reads a raw
 * resource, such as a filter preset, as UTF-8 text.
 */
public class RawResourceReader {

    public static String readText(Context context, int rawId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
