package cdc.office.ss.access;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the metadata and the tables of a database through a JDBC connection.
 * <p>
 * Table names come from sheet names and may hold spaces: they are quoted as UCanAccess reads them.
 */
class RdbHelper {
    private final Connection connection;

    RdbHelper(Connection connection) {
        this.connection = connection;
    }

    public DatabaseMetaData getMetadata() throws SQLException {
        return connection.getMetaData();
    }

    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    /**
     * @return The table or column name, quoted.
     */
    static String quote(String name) {
        return "[" + name + "]";
    }

    private static String getQualifiedName(String schemaName,
                                           String tableName) {
        final String quoted = quote(tableName);
        return schemaName == null ? quoted : schemaName + "." + quoted;
    }

    /**
     * @return The number of rows of the table.
     */
    public int getTableSize(String schemaName,
                            String tableName) throws SQLException {
        try (final Statement statement = createStatement();
                final ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + getQualifiedName(schemaName, tableName))) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * @return The SQL that selects every column of the table.
     */
    public String getSelectClause(String schemaName,
                                  String tableName) {
        return "SELECT * FROM " + getQualifiedName(schemaName, tableName);
    }
}
