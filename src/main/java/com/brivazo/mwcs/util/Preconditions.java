package com.brivazo.mwcs.util;

public class Preconditions {
  /**
   * Returns the reference itself, so a check can wrap an argument inline. The message goes through
   * String.valueOf, so a null message becomes "null".
   */
  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    } else {
      return reference;
    }
  }

  public static boolean equal(Object a, Object b) {
    // Null-safe equality: two nulls are equal, and a null never equals a non-null.
    return a == null ? b == null : a.equals(b);
  }

  public static void checkArgument(boolean expression, Object errorMessage) {
    if(!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  /**
   * Ensures the truth of an expression involving the state of the calling instance, but not
   * involving any parameters to the calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage object to convert to a string to use as the error message
   * @throws java.lang.IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }

  public static boolean isNullOrEmpty(String string) {
    return string == null || string.length() == 0;
  }
}
