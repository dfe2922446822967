/*
 * Holds paging and sorting input for list queries and converts it into a Spring PageRequest.
 * Setters validate the sort field and parse the direction, setDefaults fills missing values, and
 * toPageRequest calls setDefaults before building the request, so fields may be null up to that
 * point.
 */
package com.dravanix.server.util;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * This class represents page information for paging in JPA.
 * <p>
 * IMPORTANT ATTENTION: If parameters/properties, which can be used for ordering, are changed/added/removed, the following directives must be checked and changed if necessary:
 *    <ul>
 *      <li>UserListExtJsController.listUsers</li>
 *      <li>WEB-INF\templates\admin/listUsers.jsp oder allgemeiner WEB-INF\templates\admin/list....jsp!, also alle admin-Listen</li>
 *    </ul>
 * </p>
 */
@Getter
@Setter
public class PageInformation {

    /**
     * Only these two names are accepted, through setOrderType, after upper-casing.
     */
    private enum OrderBy {
        ASC, DESC

    }

    public static final String PAGE_PARAMETER_PAGE = "page";

    public static final String PAGE_PARAMETER_LIMIT = "limit";

    public static final String PAGE_PARAMETER_ORDER_BY = "orderBy";

    public static final String PAGE_PARAMETER_ORDER = "order";

    public static final String PAGE_ORDER_ASCENDING = OrderBy.ASC.name();

    public static final String PAGE_ORDER_DESCENDING = OrderBy.DESC.name();

    public static final int PAGING_DEFAULT_PAGE = 0;

    public static final int PAGING_DEFAULT_LIMIT = 15;

    public static final String PAGING_DEFAULT_ORDER_BY = "id";

    private static final OrderBy PAGING_DEFAULT_ORDER_TYPE = OrderBy.DESC;

    /**
     * Field defaults apply to the no-argument constructor; the four-argument constructor may store
     * null page or limit, which setDefaults later replaces.
     */
    private Integer page = PAGING_DEFAULT_PAGE;

    private Integer limit = PAGING_DEFAULT_LIMIT;

    private String orderBy = PAGING_DEFAULT_ORDER_BY;

    private OrderBy orderType =  PAGING_DEFAULT_ORDER_TYPE;

    public PageInformation() {}

    public PageInformation(Integer page, Integer limit, String orderBy, String orderType) {
        this.page = page;
        this.limit = limit;

        this.setOrderBy(orderBy);
        this.setOrderType(orderType);
    }

    public void setOrderBy(String orderBy) {
        // Rejects any field name containing one of the listed characters, so "lastName" passes but
        // "last-name" or "name desc" throws. Null passes, because containsAny returns false for
        // null, and is replaced by "id" in setDefaults.
        if(StringUtils.containsAny(orderBy, " ", "-","=","+", "*", "<" , ">", "~", "," , ";","'" ,"\"" , "\n" , "!" , "%" , "|" , "\\", "$", "#", "(", ")", "{", "}", ":", "?", "!", ",")) {
            throw new IllegalArgumentException("Order by " + orderBy + " is not a valid field");

        }
        this.orderBy = orderBy;
    }
    /**
     * Returns "asc" or "desc", not the enum, so the value can be passed straight back into
     * setOrderType.
     */
    public String getOrderType() {
        return this.orderType.name().toLowerCase();
    }

    public void setOrderType(String order) {

        if (order == null) {
            this.orderType = OrderBy.DESC;
        } else {
            // Case-insensitive: "asc" and "ASC" both map to ASC, while an unknown word such as
            // "up" makes valueOf throw IllegalArgumentException.
            this.orderType = OrderBy.valueOf(order.toUpperCase());
        }
    }

    public void setDefaults() {
        if (page == null) {
            page = PAGING_DEFAULT_PAGE;
        }
        // A limit of 0 is treated as missing, but page 0 is kept because it is the first page.
        if (limit == null || limit == 0) {
            limit = PAGING_DEFAULT_LIMIT;
        }
        if (StringUtils.isEmpty(orderBy)) {
            orderBy = PAGING_DEFAULT_ORDER_BY;
        }

        if (orderType == null) {
            orderType = PAGING_DEFAULT_ORDER_TYPE;
        }
    }

    /**
     * Mutates this object through setDefaults. For example new PageInformation(null, 0, null,
     * "asc") yields page 0, size 15, sorted by "id" ascending.
     */
    public PageRequest toPageRequest() {
        this.setDefaults();
        Sort sort;

        if (orderType == OrderBy.ASC) {
            sort = Sort.by(orderBy).ascending();
        } else {
            sort = Sort.by(orderBy).descending();
        }

        // PageRequest.of throws IllegalArgumentException for a negative page or a limit below one.
        return PageRequest.of(page, limit, sort);
    }

}
