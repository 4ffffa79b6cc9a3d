/*
 * Reads a packaged asset as one string with every line terminator dropped, and returns null if
 * opening or reading fails for any reason.
 */
package com.daltarix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAsset(Context ctx, String assetName) {

        String content = "";
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(ctx.getResources().getAssets().open(assetName));
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips terminators, so an asset holding "a" and "b" on two lines comes
                // back as "ab"; an empty asset gives an empty string.
                content += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the reader also closes the asset stream it wraps, and a failing close is
            // ignored so the content already read is still returned.
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception ignored) {
                }
            }
        }
        return content;
    }
}
