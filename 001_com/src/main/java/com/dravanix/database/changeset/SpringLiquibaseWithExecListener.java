/*
 * Spring Liquibase integration that attaches the given ChangeExecListener to every Liquibase
 * instance it creates and turns off Liquibase analytics through a JVM-wide system property.
 */
package com.dravanix.database.changeset;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;

import liquibase.Liquibase;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SpringLiquibaseWithExecListener extends SpringLiquibase {

    final ChangeExecListener changeExecListener;

    @Override
    protected Liquibase createLiquibase(Connection c) throws LiquibaseException {
        var liquibase = super.createLiquibase(c);
        // Set on each new instance so the listener receives the callbacks of the migration run
        // with it.
        liquibase.setChangeExecListener(changeExecListener);
        return liquibase;
    }

    @PostConstruct
    public void disableAnalytics() {
        System.setProperty("liquibase.analytics.enabled", "false");
    }
}
