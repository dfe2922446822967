package com.dravanix.dataroom.domain.file.model;

/**
 * Where a file stands in the review of its content. A file gets INTENDED_FOR_REVIEW once its
 * content is uploaded; the review then moves it on. Files whose review found a virus or failed
 * with deletion are deleted and keep no result.
 */
public enum ReviewResult {
    INTENDED_FOR_REVIEW,
    REVIEW_STARTED,
    REVIEW_SUCCESSFUL,
    REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED,
    REVIEW_SKIPPED_PROVIDERS_OFF,
    REVIEW_FAILED_FILE_ACCEPTED,
    MIME_TYPE_NOT_ALLOWED
}
