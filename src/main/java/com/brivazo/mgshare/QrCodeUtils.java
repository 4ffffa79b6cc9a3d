/*
 * Generates a QR code bitmap off the main thread. generateQrCodeAsync passes the URL and width to
 * a QrCodeTask. Its background step encodes the text with ZXing, crops the matrix to the region
 * holding set modules via trimMatrix, and paints that region black on white. The bitmap is then
 * handed to the callback on the UI thread, or null if generation failed.
 */
package com.brivazo.mgshare;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * Util class for 二维码
 * 
 */
public class QrCodeUtils {
    public static void generateQrCodeAsync(String width, String url, BitmapCallback callback) {
        QrCodeTask task = new QrCodeTask(callback);
        // Order matters here: generateBitmap reads the text from index 0 and the width from index
        // 1, the reverse of this method's parameter order.
        String[] params = {url, width};
        task.execute(params);
    }
    
    public static BitMatrix trimMatrix(BitMatrix matrix) {
        // The rectangle is {left, top, width, height} of the set bits.
        int[] rec = matrix.getEnclosingRectangle();
        int w = rec[2];
        int h = rec[3];
        
        BitMatrix trimed = new BitMatrix(w, h);
        trimed.clear(); //清空矩阵
        // Copies the enclosed region to the origin. With rec {4, 4, 180, 180}, source point (4+x,
        // 4+y) becomes (x, y), giving a 180x180 matrix.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (matrix.get(rec[0] + x, rec[1] + y)) {
                    trimed.set(x, y);
                }
            }
        }
        return trimed;
    }
    
    public interface BitmapCallback {
        public void onBitmapReady(Bitmap bitmap);
    }
    
    public static class QrCodeTask extends AsyncTask<String, Integer, Bitmap> {
        private BitmapCallback callback;
        public QrCodeTask(BitmapCallback callback) {
            super();
            this.callback = callback;
        }
        
        protected Bitmap doInBackground(String... params) {
            return generateBitmap(params);
        }
        
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This is called even when generation failed, so the callback must accept a null
            // bitmap.
            callback.onBitmapReady(bitmap);
        }
        
        protected Bitmap generateBitmap(String... params) {
            int width = 200;
            Bitmap res = null;
            // A missing, empty or non-numeric width keeps the default of 200; a parse failure is
            // only logged.
            if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
                try {
                    width = Integer.parseInt(params[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
                hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                // Margin 0 plus the trim below leaves no quiet zone around the code.
                hashtable.put(EncodeHintType.MARGIN, 0);
                
                final MultiFormatWriter reader = new MultiFormatWriter();
                
                BitMatrix matrix = reader.encode(  
                        params[0], BarcodeFormat.QR_CODE,  width, width, hashtable);
                
                // After trimming, the bitmap size follows the code's module area, so it can be
                // smaller than the requested width.
                matrix = trimMatrix(matrix);
                
                width = matrix.getWidth();
                int height = matrix.getHeight();
                res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Set modules become opaque black and all other pixels opaque white.
                        res.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
            } catch (Exception e) {
                // Any encoding failure leaves res null, and null is what the callback receives.
                e.printStackTrace();
            }
            
            return res;
        }
    }

}
