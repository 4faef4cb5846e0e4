package com.fr.data.core.db.dialect;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Picks the dialect of a connection from its database product name.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * The dialect for this connection; the general one when the connection is null, unknown, or
     * its metadata can't be read.
     */
    public static Dialect generateDialect(Connection connection) {
        if (connection == null) {
            return new GeneralDialect();
        }
        String product;
        try {
            product = connection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new GeneralDialect();
        }
        return generateDialect(product);
    }

    static Dialect generateDialect(String product) {
        // The English locale keeps the match the same under any default locale, such as Turkish
        // with its dotless i; a null product name gets the general dialect.
        String p = product == null ? "" : product.toLowerCase(Locale.ENGLISH);
        // The first match wins, so a product name holding two of these words takes the earlier
        // dialect.
        if (p.contains("hsql")) {
            return new HSQLDialect();
        } else if (p.contains("postgres")) {
            return new PostgreSQLDialect();
        } else if (p.contains("mysql") || p.contains("mariadb")) {
            return new MySQLDialect();
        } else if (p.contains("oracle")) {
            return new Oracle10gDialect();
        }
        return new GeneralDialect();
    }
}
