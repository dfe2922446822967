/*
 * Computes how many values a SQL IN list may hold, taking the smallest positive limit among the
 * listed Hibernate dialects minus a safety margin.
 */
package com.dravanix.server.persistence;

import com.dravanix.server.dao.hibernate.DRAVANIXMySQL8Dialect;

import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.hibernate.dialect.Dialect;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DialectInformationHelper {
    private static final Set<Dialect> RELEVANT_DIALECTS = Set.of(new DRAVANIXMySQL8Dialect());
    private static final int IN_EXPRESSION_SAFETY_MARGIN = 50;

    public static int getInExpressionCountLimit() {
        // Non-positive limits mean no limit and are skipped; with none left the result is
        // Integer.MAX_VALUE - 50, while a limit of 30 would be floored to 1.
        return Math.max(
            RELEVANT_DIALECTS.stream()
                .map(Dialect::getInExpressionCountLimit)
                .filter(integer -> integer > 0)
                .mapToInt(integer -> integer)
                .min()
                .orElse(Integer.MAX_VALUE)
                - IN_EXPRESSION_SAFETY_MARGIN,
            1
        );
    }
}
