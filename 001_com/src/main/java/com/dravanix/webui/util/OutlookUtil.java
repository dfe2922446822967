/*
 * Reads a version out of an agent string and compares dotted versions numerically.
 */
package com.dravanix.webui.util;

import org.apache.commons.lang3.StringUtils;

public class OutlookUtil {

  public static String extractOTLVersion(final String otlAgent) {
    return StringUtils.substringBetween(otlAgent, "/", " (");
  }

  /**
   * Only the first three parts count and both inputs need at least three, e.g. "1.10.0" vs "1.9.5"
   * returns 10 - 9 = 1.
   */
  public static int cmpVersions(final String version1, final String version2) {
    final String[] version1Split = version1.split("\\.");
    final String[] version2Split = version2.split("\\.");
    for (int i = 0; i < 3; i++) {
      final int firstVal = Integer.parseInt(version1Split[i]);
      final int secondVal = Integer.parseInt(version2Split[i]);
      if (firstVal != secondVal) {
        return firstVal - secondVal;
      }
    }
    return 0;
  }
}
