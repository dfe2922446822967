/*
 * Holds release flags as an immutable map keyed by the full property name, set once and read by
 * lookup.
 */
package com.dravanix.config.resolver;

import java.util.Map;
import java.util.stream.Collectors;

public class ReleaseFlags {

  private Map<String, Boolean>   releaseFlags;
  private static final String RELEASE_FLAG_PREFIX = "dravanix.releaseFlags.";

  @SuppressWarnings("unused")
  public Map<String, Boolean> getReleaseFlags () {
    // Before the setter has run, an empty map is returned, so every flag reads as disabled.
    return releaseFlags != null ? releaseFlags : Map.of();
  }

  @SuppressWarnings("unused")
  public void setReleaseFlags(Map<String, Boolean> releaseFlags) {
    // The flags can be set only once. Each key is stored with the prefix, e.g. "x" becomes
    // "dravanix.releaseFlags.x".
    if (this.releaseFlags != null) {
      throw new UnsupportedOperationException("Setting release flags after initialization is not supported!");
    } else {
      this.releaseFlags = releaseFlags.entrySet().stream().collect(Collectors.toUnmodifiableMap(entry -> RELEASE_FLAG_PREFIX + entry.getKey(), Map.Entry::getValue));
    }
  }

  public boolean isReleaseFlagEnabled (String releaseFlag) {
    // Callers must pass the prefixed name, e.g. "dravanix.releaseFlags.x"; an unknown key gives
    // false.
    return getReleaseFlags().getOrDefault(releaseFlag, false);
  }
}
