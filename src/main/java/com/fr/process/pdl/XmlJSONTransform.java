/*
 * Combines XML reading, XML writing and JSON transformation in one type.
 */
package com.fr.process.pdl;

import com.fr.json.JSONTransform;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

public interface XmlJSONTransform extends XMLReadable, XMLWriter, JSONTransform {
}
