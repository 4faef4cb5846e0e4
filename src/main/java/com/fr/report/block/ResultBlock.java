package com.fr.report.block;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * A calculated part of a free-layout (poly) sheet.
 */
public interface ResultBlock extends Block {

    /**
     * Writes the block's place and content (the common part every kind of result block has).
     */
    void writeCommonXML(XMLPrintWriter writer);
}
