package com.fr.data.core.db.dialect;

/**
 * The dialect for databases without a dialect of their own: standard SQL quoting.
 */
public class GeneralDialect extends AbstractDialect {
}
