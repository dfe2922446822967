/*
 * Subclass of Hibernate's MySQLDialect that adds no behaviour and is marked deprecated for
 * removal.
 */
package com.dravanix.server.dao.hibernate;

import org.hibernate.dialect.MySQLDialect;

@Deprecated(since = "4.48.0", forRemoval = true)
public class DRAVANIXMySQL8Dialect extends MySQLDialect {
}
