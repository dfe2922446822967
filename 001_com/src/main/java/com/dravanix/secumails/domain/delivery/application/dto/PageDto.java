/*
 * Paging figures: current page, page size, total element count and total page count.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

public record PageDto(int page, int size, long totalElements, int totalPages) {
}
