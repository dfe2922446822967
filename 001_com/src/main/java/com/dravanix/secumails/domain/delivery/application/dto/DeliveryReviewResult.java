/*
 * Outcomes of reviewing a delivery, each tied to a stored integer code. fromCode turns a code back
 * into its constant.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

public enum DeliveryReviewResult {
    NOT_YET_REVIEWED(-1),
    NOT_BLOCKED(0),
    BLOCKED_BY_VIRUS_SCANNER(1),
    BLOCKED_BY_MIME_TYPE_CHECK(2),
    BLOCKED_REVIEWER_FAILED_TO_CHECK(99),
    BLOCKED_OTHER(100);

    private final int code;

    DeliveryReviewResult(int reviewResult) {
        this.code = reviewResult;
    }

    /**
     * Scans all six constants in turn. An unlisted code such as 3 throws IllegalArgumentException
     * rather than returning null.
     */
    public static DeliveryReviewResult fromCode(int code) {
        for (DeliveryReviewResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        throw new IllegalArgumentException("Unknown code for DeliveryReviewResult: " + code);
    }
}
