package com.dravanix.server.dao.hibernate;

import java.util.Locale;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * Physical naming strategy of the server: every table, column and sequence name is upper case,
 * e.g. entity UserGroup gives table USERGROUP and field createdDate column CREATEDDATE. Names set
 * with @Table or @Column are upper cased too. Together with globally quoted identifiers the names
 * are case sensitive, so they must match the Liquibase changelog.
 */
public class DRAVANIXNamingStrategy extends PhysicalNamingStrategyStandardImpl {

    private static final long serialVersionUID = -7451536829009513812L;

    @Override
    public Identifier toPhysicalTableName(final Identifier logicalName, final JdbcEnvironment context) {
        return toUpperCase(logicalName);
    }

    @Override
    public Identifier toPhysicalColumnName(final Identifier logicalName, final JdbcEnvironment context) {
        return toUpperCase(logicalName);
    }

    @Override
    public Identifier toPhysicalSequenceName(final Identifier logicalName, final JdbcEnvironment context) {
        return toUpperCase(logicalName);
    }

    private static Identifier toUpperCase(final Identifier logicalName) {
        if (logicalName == null) {
            return null;
        }
        return Identifier.toIdentifier(logicalName.getText().toUpperCase(Locale.ROOT), logicalName.isQuoted());
    }
}
