package com.fr.data.core.db.dialect;

/**
 * Oracle (10g and later). Quartz uses its standard delegate here: the Oracle one is not shipped.
 */
public class Oracle10gDialect extends AbstractDialect {
}
