/*
 * Holds a dialect name so subclasses can ask whether recursive queries take a keyword; any name
 * containing SQLServer answers no.
 */
package com.dravanix.server.persistence.custom;

import lombok.AllArgsConstructor;
import lombok.Setter;

@Setter
@AllArgsConstructor
public abstract class DialectAwareRepository {
    private String dialect;

    boolean hasDBRecursiveKeyword() {
        return !dialect.contains("SQLServer");
    }
}
