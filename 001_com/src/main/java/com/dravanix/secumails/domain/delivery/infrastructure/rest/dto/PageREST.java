/*
 * Immutable paging block for REST responses, copied field by field from a PageDto.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.secumails.domain.delivery.application.dto.PageDto;

public record PageREST(Integer currentPage, Integer pageSize, Long totalElements, Integer totalPages) {

    public static PageREST from(PageDto page) {
        // Maps page to currentPage and size to pageSize; a null page argument throws
        // NullPointerException.
        return new PageREST(page.page(), page.size(), page.totalElements(), page.totalPages());
    }
}
