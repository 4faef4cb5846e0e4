package com.fr.general.data;

import com.fr.stable.xml.XMLable;

/**
 * Where a file-based data set reads its content from (a file or a URL), stored as XML.
 */
public interface DataSource extends XMLable {
}
