package com.brivazo.android.easycache;

/**
 * Utility class for detecting if the current VM is a Google's Android VM.
 *
 */
public class AndroidDetector {

  /**
   * Separate flag so a cached false is told apart from not yet computed.
   */
  private static boolean resultCached = false;
  private static boolean cachedResult = false;

  /**
   * Returns true if the current VM is an Android VM.
   *
   * Returns false if it is Oracle's VM etc...
   *
   * @return true if current VM is an Android VM.
   */
  public synchronized static boolean isAndroid() {
    // Computed once under the class lock; later calls return the stored result.
    if (!resultCached) {
      cachedResult = detectAndroid();
      resultCached = true;
    }
    return cachedResult;
  }

  /**
   * Detects whether it is android VM or not.
   *
   * @return true if the vendor url in system properties mentions android
   */
  private static boolean detectAndroid() {
    String vendorName =
        getSystemProperty("java.vendor" + ".url");

    if (vendorName == null) {
      return false;
    }
    // Case-insensitive match anywhere in the value.
    return vendorName.toLowerCase().contains("android");
  }

  /**
   * The function retrieves the system property for specified <code>propName</code>.
   * @param propName name of the property to get
   * @return the property value, or null
   * @throws IllegalArgumentException when the input property is null
   */
  public static String getSystemProperty(final String propName) {
    if (propName == null) {
      throw new IllegalArgumentException("null input");
    }
    String value = null;
    try {
      value = System.getProperty(propName);
    } catch (SecurityException e) {
      // property is not readable, fall back to null
    }
    return value;
  }
}
