/*
 * Liquibase custom change that copies each row's binary VALUE column of the configured table into
 * its VALUESTRING column as Base64 text. execute reads all rows, convert deserializes each value
 * and queues one UPDATE per row into a single batch, and the batch is sent and committed only
 * after the last row. count grows by one per queued row and is reported by getConfirmationMessage.
 */
package com.dravanix.database.changeset;

import com.dravanix.server.dao.hibernate.SerializeBase64Converter;
import com.dravanix.util.SerializeUtil;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import lombok.Data;
import lombok.extern.log4j.Log4j2;

@Log4j2
@Data
public class ConfigTypeConverterCustomTaskChange implements CustomTaskChange {
    /**
     * Table name, set through the Lombok-generated setter; it is placed into the text of both the
     * SELECT and the UPDATE.
     */
    private String table;
    /**
     * Number of rows queued for update; rows with a NULL VALUE are not counted. Example: rows (1,
     * bytes) and (2, NULL) give count 1 and the message "Updated #1 binary values to base64
     * encoded string values".
     */
    private int count = 0;

    @Override
    public void execute(Database database) throws CustomChangeException {
        var converter = new SerializeBase64Converter();

        var connection = (JdbcConnection) database.getConnection();

        try (var statement = connection.createStatement();
             var resultSet = statement.executeQuery("SELECT ID,VALUE FROM " + table);
             var pstmt = connection.prepareStatement("UPDATE " + table + " SET VALUESTRING = ? WHERE ID = ?")) {

            while (resultSet.next()) {
                convert(converter, pstmt, resultSet);
            }
            // Any failure in convert throws before this line, so in that case none of the queued
            // UPDATEs is sent.
            pstmt.executeBatch();

            connection.commit();
        } catch (SQLException | DatabaseException e) {
            throw new CustomChangeException("Unable to update VALUESTRING from VALUE in Table " + table, e);
        }
    }

    private void convert(SerializeBase64Converter converter, PreparedStatement pstmt, ResultSet resultSet) throws SQLException, CustomChangeException {
        var id = resultSet.getLong("ID");

        try (var valueStream = resultSet.getBinaryStream("VALUE")) {
            // A NULL VALUE leaves the row untouched and keeps it out of the batch.
            if (valueStream == null) {
                return;
            }
            // The stored bytes are first turned back into a Java object and then re-encoded by the
            // Hibernate converter, so the column ends up holding exactly what that converter
            // writes.
            pstmt.setString(1, converter.convertToDatabaseColumn(SerializeUtil.fromInputStream(valueStream)));
            pstmt.setLong(2, id);
            pstmt.addBatch();
            count++;
        } catch (IOException | ClassNotFoundException | SQLException e) {
            throw new CustomChangeException("Unable to update VALUESTRING from VALUE in Table " + table, e);
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "Updated #" + count + " binary values to base64 encoded string values";
    }

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }
}
