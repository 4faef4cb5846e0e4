package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * Writes one block of a poly sheet into the sheet's XML.
 */
public interface BlockWriter {

    /**
     * Called once for each block, in the sheet's order, after the settings have been written.
     */
    void writerBlock(XMLPrintWriter xmlPrintWriter, Block block);
}
