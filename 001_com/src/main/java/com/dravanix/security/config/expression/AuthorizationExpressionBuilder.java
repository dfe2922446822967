/*
 * Builds a Spring Security authorization expression as text through two builder types that take
 * turns over one shared StringBuilder. Each condition method here appends a fragment padded with
 * spaces and returns an AuthorizationExpressionLogicalLinkBuilder over the same buffer. That
 * builder's and() returns to this type, so conditions and 'and' links must alternate. The finished
 * text comes from toString on the link builder.
 */
package com.dravanix.security.config.expression;

import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = PRIVATE)
public class AuthorizationExpressionBuilder {

    @Getter(value = PACKAGE)
    private final StringBuilder builder;

    public static AuthorizationExpressionBuilder builder() {
        return new AuthorizationExpressionBuilder(new StringBuilder());
    }

    static AuthorizationExpressionBuilder from(AuthorizationExpressionLogicalLinkBuilder builder) {
        return new AuthorizationExpressionBuilder(builder.getBuilder());
    }

    public AuthorizationExpressionLogicalLinkBuilder hasRole(String name) {
        // The name is inserted as given between single quotes.
        builder.append(" hasRole('%s') ".formatted(name));

        return AuthorizationExpressionLogicalLinkBuilder.from(this);
    }

    /**
     * For {"A","B","C"} the loop runs for i = 0 and 1 and appends hasRole('A') and, then
     * hasRole('B') and. The last name is added with no trailing and, giving hasRole('A') and
     * hasRole('B') and hasRole('C'). A null or empty array throws IllegalArgumentException.
     */
    public AuthorizationExpressionLogicalLinkBuilder hasRoles(String... names) {
        if (names == null || names.length <= 0) {
            throw new IllegalArgumentException("Roles names must be given!");
        } else if (names.length == 1) {
            return hasRole(names[0]);
        } else {
            AuthorizationExpressionBuilder b = this;
            for (int i = 0; i <= names.length - 2; i++) {
                AuthorizationExpressionLogicalLinkBuilder bb = b.hasRole(names[i]);
                b = bb.and();
            }

            return b.hasRole(names[names.length - 1]);
        }
    }

    public AuthorizationExpressionLogicalLinkBuilder hasAnyRole(String... names) {
        builder.append(" hasAnyRole(");

        Stream.of(names).forEach(roleName -> {
            builder.append("'");
            builder.append(roleName);
            builder.append("',");
        });

        // Deletes the comma left after the last name, so for X and Y the buffer ends in
        // hasAnyRole('X','Y' before the closing parenthesis is added.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(") ");

        return AuthorizationExpressionLogicalLinkBuilder.from(this);
    }

    public AuthorizationExpressionLogicalLinkBuilder permitAll() {
        builder.append(" permitAll ");

        return AuthorizationExpressionLogicalLinkBuilder.from(this);
    }
}
