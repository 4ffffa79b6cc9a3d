/*
 * Writes a message to the error log under the "VegetaGlass" tag.
 */
package com.brivazo.vegetaglass;

import com.ixronex.utils.LogUtils;

public class VegetaLog {
  public static void log(String message) {
    LogUtils.logError("VegetaGlass", message);
  }
}
