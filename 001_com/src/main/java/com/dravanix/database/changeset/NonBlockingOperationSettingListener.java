/*
 * Liquibase execution listener that switches the database session variable wsrep_OSU_method around
 * migrations. Before a change set, a single change or a rollback runs it sets NBO, and afterwards
 * it sets TOI, but only when every SQL statement generated for those changes is one of the index
 * or column operations in the predicate. After a failed run or rollback it sets TOI with no check,
 * so the session does not stay on NBO after an error. Failures to set the variable are only
 * logged, so the migration itself goes on.
 */
package com.dravanix.database.changeset;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.AbstractChangeExecListener;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.AddAutoIncrementStatement;
import liquibase.statement.core.AddColumnStatement;
import liquibase.statement.core.CreateIndexStatement;
import liquibase.statement.core.DropColumnStatement;
import liquibase.statement.core.DropIndexStatement;
import liquibase.statement.core.RenameColumnStatement;
import liquibase.statement.core.SetColumnRemarksStatement;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class NonBlockingOperationSettingListener extends AbstractChangeExecListener {
    /**
     * Constant names are written verbatim into the SET statement through the enum's toString.
     */
    enum WsrepMethod {
        NBO, TOI
    }

    @Override
    public void willRun(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.RunStatus runStatus) {
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.NBO, changeSet.getChanges(), database);
    }

    @Override
    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.NBO, List.of(change), database);
    }

    @Override
    public void ran(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType execType) {
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.TOI, changeSet.getChanges(), database);
    }

    @Override
    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.TOI, List.of(change), database);
    }

    @Override
    public void willRollback(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        // Uses the change set's rollback changes, since those are the statements about to run
        // here.
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.NBO, changeSet.getRollback().getChanges(), database);
    }

    @Override
    public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod.TOI, changeSet.getRollback().getChanges(), database);
    }

    /**
     * No statement check here: TOI is set whatever the failed change set contained.
     */
    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
        // always reset
        setWsrepMethod(WsrepMethod.TOI, database);
    }

    @Override
    public void rollbackFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
        // always reset
        setWsrepMethod(WsrepMethod.TOI, database);
    }

    /**
     * Statements are generated from the changes against the given database only to inspect their
     * types. Example: a CreateIndexStatement plus an AddColumnStatement all match and the method
     * is set; adding one insert statement means nothing is set. An empty list also matches, since
     * allMatch on an empty stream is true.
     */
    private void setWsrepMethodIfNboApplicableForAllChanges(WsrepMethod wsrepMethod, List<Change> changes, Database database) {
        var sqlStatements = changes.stream()
                .map(change -> Arrays.asList(change.generateStatements(database)))
                .flatMap(Collection::stream)
                .toList();
        Predicate<SqlStatement> nonBlockingOperationApplicable = sqlStatement ->
                sqlStatement instanceof CreateIndexStatement
                        || sqlStatement instanceof DropIndexStatement
                        || sqlStatement instanceof AddAutoIncrementStatement
                        || sqlStatement instanceof AddColumnStatement
                        || sqlStatement instanceof DropColumnStatement
                        || sqlStatement instanceof RenameColumnStatement
                        || sqlStatement instanceof SetColumnRemarksStatement;
        if (sqlStatements.stream().allMatch(nonBlockingOperationApplicable)) {
            setWsrepMethod(wsrepMethod, database);
        }
    }

    private void setWsrepMethod(WsrepMethod wsrepMethod, Database database) {
        var connection = (JdbcConnection) database.getConnection();
        try (var statement = connection.createStatement()) {
            // For example TOI produces "SET SESSION wsrep_OSU_method=TOI".
            statement.execute("SET SESSION wsrep_OSU_method=%s".formatted(wsrepMethod));
        } catch (DatabaseException | SQLException e) {
            log.warn("Failed to set wsrep_OSU_method to {} for database session!", wsrepMethod, e);
        }
    }
}
