/*
 * Lombok-generated accessor bean holding log file naming settings; getLatestLogPath turns a log
 * type into its current file name through the prefix map.
 */
package com.dravanix.server.manager.management;

import java.util.Map;

import lombok.Data;

@Data
public class LogMappingBean {

  private String logfileSuffix = "log";

  private String logfileSuffixZipped = "log.zip";

  private String logfilePath;

  private Map<String, String> prefixLogfileMapping;

  public String getLatestLogPath(String logType) {
    String prefix = getPrefixLogfileMapping().get(logType);
    // No mapping for this log type
    if (prefix == null) {
      return null;
    }
    // With prefix server and the default suffix, this yields server.log.
    return prefix + "." + getLogfileSuffix();
  }
}
