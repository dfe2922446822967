/*
 * Link half of the expression builder pair: it shares the buffer of the condition builder that
 * created it and returns to that builder through and().
 */
package com.dravanix.security.config.expression;

import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor(access = PRIVATE)
public class AuthorizationExpressionLogicalLinkBuilder {

    @Getter(value = PACKAGE)
    private final StringBuilder builder;

    static AuthorizationExpressionLogicalLinkBuilder from(AuthorizationExpressionBuilder builder) {
        return new AuthorizationExpressionLogicalLinkBuilder(builder.getBuilder());
    }

    public AuthorizationExpressionBuilder and() {
        builder.append(" and ");

        return AuthorizationExpressionBuilder.from(this);
    }

    @Override
    public String toString() {
        // Turns runs of spaces into one and trims the ends, so " hasRole('A')  and  hasRole('B') "
        // becomes "hasRole('A') and hasRole('B')".
        return StringUtils.trim(builder.toString().replaceAll(" +", " "));
    }
}
