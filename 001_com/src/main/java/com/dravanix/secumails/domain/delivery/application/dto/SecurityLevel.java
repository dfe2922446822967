/*
 * Security levels, each carrying a numeric code and a name string. Lookups work in both
 * directions, by code through fromCode or by name through fromString.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

import lombok.Getter;

@Getter
public enum SecurityLevel {
    LEVEL_1(0, "LEVEL_1"),
    LEVEL_2(10, "LEVEL_2"),
    LEVEL_3(20, "LEVEL_3"),
    LEVEL_4(30, "LEVEL_4");

    private final int code;
    private final String levelString;

    SecurityLevel(int code, String levelString) {
        this.code = code;
        this.levelString = levelString;
    }

    /**
     * Codes step by 10 from 0 to 30, so a value in between such as 15 matches nothing and throws
     * IllegalArgumentException.
     */
    public static SecurityLevel fromCode(int code) {
        for (SecurityLevel level : values()) {
            if (level.code == code) {
                return level;
            }
        }
        throw new IllegalArgumentException("Unknown code for SecurityLevel: " + code);
    }

    /**
     * Matching is exact and case-sensitive, so "level_1" throws. A null argument throws
     * IllegalArgumentException too, because equals(null) returns false for every level and the
     * loop falls through.
     */
    public static SecurityLevel fromString(String levelString) {
        for (SecurityLevel level : values()) {
            if (level.levelString.equals(levelString)) {
                return level;
            }
        }
        throw new IllegalArgumentException("Unknown levelString for SecurityLevel: " + levelString);
    }
}
