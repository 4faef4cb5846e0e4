/*
 * Constants for the data module: paired marker strings for SQL parameters and for Oracle stored
 * procedure text, a cross-total marker, and icons for column bindings.
 */
package com.fr.data.core;

import com.fr.general.GeneralUtils;

import javax.swing.Icon;

/**
 *  一些Data模块中使用的常量.
 */
public class InnerDataConstants {
    // 数据集
    public static final String SQL_PARAM_TAG_1 = "[?";
    public static final String SQL_PARAM_TAG_2 = "?]";

    public static final String CROSS_TOTAL_S   = "_..T_";
    /**
     * Each icon is read through GeneralUtils.readIcon from its resource path when the class is
     * first loaded.
     */
    public static final Icon NORMAL_COLUMN_ICON = GeneralUtils.readIcon("com/fr/design/images/data/bind/normalColumn.png");
    public static final Icon SORT_COLUMN_ICON = GeneralUtils.readIcon("com/fr/design/images/data/bind/sortColumn.png");
    public static final Icon SORT_ASC_COLUMN_ICON = GeneralUtils.readIcon("com/fr/design/images/data/bind/sortAscColumn.png");
    public static final Icon SORT_DESC_COLUMN_ICON = GeneralUtils.readIcon("com/fr/design/images/data/bind/sortDescColumn.png");
    public static final Icon SELECT_COLUMN_ICON = GeneralUtils.readIcon("com/fr/design/images/data/bind/selectColumn.png");
    
    //oracle存储过程专用的字符串标记
    public static final String ORACLE_PRO_TAG_1 = "$[";
    public static final String ORACLE_PRO_TAG_2 = "]$";
    public static final String ORACLE_PRO_TAG_3 = "@$[";
    
    /**
     * Holds constants only, so it is never instantiated.
     */
    private InnerDataConstants() {

    }
}
