/*
 * Loads image files into bitmaps no wider than a requested size, writes bitmaps out as JPEG, and
 * manages a temporary camera file in an album directory on external storage. loadScaledBitmap runs
 * the other helpers in a fixed order: a subsampled decode, a turn by the EXIF angle, then an exact
 * rescale. When rotateBitmap or scaleBitmap makes a new bitmap, they recycle the one they were
 * given, so callers should keep only the returned reference.
 */
package com.ixronex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
  /**
   * 加载并压缩图片，按图片的指定宽度最大值
   *
   * @param file    文件路径
   * @param maxSize 图片宽度最大值，单位px
   * @return 压缩后的图片的bitmap
   */
  public static Bitmap loadScaledBitmap(String file, int maxSize) {
    // A missing path, a nonexistent file or a non-positive size gives null, as any exception in
    // the chain does.
    if (TextUtils.isEmpty(file) || !new File(file).exists()) {
      return null;
    }
    if (maxSize <= 0) {
      return null;
    }

    try {
      // Rotation comes before scaling because a 90 or 270 degree turn swaps width and height, and
      // maxSize must bound the final width.
      Bitmap bitmap = decodeSampledBitmap(file, maxSize);
      bitmap = rotateBitmap(bitmap, readExifRotation(file));
      bitmap = scaleBitmap(bitmap, maxSize);
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  public static Bitmap decodeSampledBitmap(String pathName, int reqWidth) {
    if (TextUtils.isEmpty(pathName) || !new File(pathName).exists()) {
      return null;
    }
    if (reqWidth <= 0) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This first pass fills only outWidth and outHeight without allocating pixels; the flag is
    // cleared so the second decode returns real pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pathName, options);

    options.inJustDecodeBounds = false;

    int width = options.outWidth;
    int height = options.outHeight;

    if (width == 0 || height == 0) {
      return null;
    }

    // The sample factor comes from integer division: a 4000 px wide file with reqWidth 1080 gives
    // 3, and a file narrower than reqWidth gives 0, which is raised to 1 for a full-size decode.
    // The result can still be wider than reqWidth, which is why loadScaledBitmap rescales
    // afterwards.
    options.inSampleSize = width / reqWidth;
    if (options.inSampleSize <= 0) {
      options.inSampleSize = 1;
    }

    return BitmapFactory.decodeFile(pathName, options);
  }

  /**
   * 缩放压缩图片，保持图片的长宽比例不变
   *
   * @param bitmap   图片
   * @param maxWidth 缩放的最大宽度，单位px
   * @return 缩放后新的图片，缩放失败时返回的是原来的图片
   * @attention 这里只保证宽度满足maxWidth，而高度是按比例缩放的
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
    if (bitmap == null) {
      return null;
    }

    if (maxWidth <= 0) {
      return bitmap;
    }

    int oriWidth = bitmap.getWidth();
    if (oriWidth <= maxWidth || oriWidth == 0) {
      return bitmap;
    }

    int newWidth;
    int newHeight;

    newWidth = maxWidth;
    // The height keeps the aspect ratio, multiplying before dividing: 2000x1500 with maxWidth 1080
    // gives 1500*1080/2000 = 810.
    newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();

    Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    // createScaledBitmap can return its input, so the source is recycled only when a distinct copy
    // exists.
    if (resizeBitmap != bitmap) {
      if (!bitmap.isRecycled()) {
        bitmap.recycle();
      }
      System.gc();
    }

    return resizeBitmap;
  }

  /**
   * 将图片按照某个角度进行旋转
   *
   * @param bm     需要旋转的图片
   * @param degree 旋转角度
   * @return 旋转后的图片
   */
  public static Bitmap rotateBitmap(Bitmap bm, int degree) {
    if (bm == null) {
      return null;
    }

    // If createBitmap throws, the exception is printed and the unrotated input comes back;
    // otherwise the input is recycled and the finally block makes bm the rotated copy.
    if (degree != 0) {
      try {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
        try {
          if (!bm.isRecycled()) {
            bm.recycle();
          }
        } finally {
          bm = newbm;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return bm;
  }

  public static int readExifRotation(String fileName) {
    if (TextUtils.isEmpty(fileName)) {
      return 0;
    }

    int orientation = 0;
    try {
      ExifInterface exif = new ExifInterface(fileName);
      int exifOrientation = exif.getAttributeInt(
              ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);

      // Only the three plain rotation tags map to an angle; the mirrored and normal tags, a
      // missing tag and an IOException all give 0.
      switch (exifOrientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          orientation = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          orientation = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          orientation = 270;
          break;
        default:
          orientation = 0;
          break;
      }
    } catch (IOException e) {
      // Ignore if the file doesn't exist or it's not a JPEG file
      e.printStackTrace();
    }
    return orientation;
  }

  public static File saveBitmap(Bitmap bitmap, File dir, String fileName, int quality) throws IOException {
    if (dir == null) {
      return null;
    } else {
      if (!dir.exists()) {
        dir.mkdirs();
      }

      File imageFile = new File(dir, fileName);
      FileOutputStream fos = new FileOutputStream(imageFile);
      // An out-of-range quality becomes 100; if compress reports failure, null is returned, and
      // the finally block closes the stream in both cases.
      if (quality < 0 || quality > 100) {
        quality = 100;
      }
      try {
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
          fos.flush();
          return imageFile;
        } else {
          return null;
        }
      } finally {
        fos.close();
      }
    }
  }

  // 从相机直接获取的照片保存的临时文件路径
  public static File getTmpFile() {
    // The name is fixed, so each capture overwrites the last one, and deleteTmpFile removes this
    // same path.
    return new File(getAlbumDir(), "tmp.jpg");
  }

  public static File getAlbumDir() {
    File dir = new File(Environment.getExternalStorageDirectory()
            .toString() + "/shopapp/");
    if (!dir.exists()) {
      dir.mkdir();
    }

    return dir;
  }

  public static boolean deleteTmpFile() {
    File tmpFile = getTmpFile();
    if (tmpFile.exists()) {
      tmpFile.delete();
      return true;
    }
    return false;
  }

  public static String getUriPrefix(Uri uri) {
    if (uri != null && !TextUtils.isEmpty(uri.toString())) {
      String path = uri.getPath();
      // Keeps the path up to the second underscore: /a/img_123_456.jpg gives /a/img_123, and a
      // path with no underscore gives null.
      String[] paths = path.split("_");
      if (paths.length < 2) {
        return null;
      } else {
        return paths[0] + "_" + paths[1];
      }
    }

    return null;
  }

}
