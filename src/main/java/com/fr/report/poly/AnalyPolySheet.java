/*
 * Holds the analysis blocks of a sheet and writes them out. HTML output nests the markup of every
 * block, in block index order, inside one new div. Common XML output writes each block through a
 * shared CommonBlockWriter.
 */
package com.fr.report.poly;

import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.block.Block;
import com.fr.report.block.PagePolyBlock;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class AnalyPolySheet extends AbstractResPolyReport implements AnalyReport {

    @Override
    public void addAnalyPolyBlock(AnalyPolyBlock analyPolyBlock) {
        super.addBlock(analyPolyBlock);
    }

    @Override
    public AnalyPolyBlock getAnalyPolyBlock(int i) {
        // The cast assumes the block at index i is an AnalyPolyBlock, as blocks added through
        // addAnalyPolyBlock are.
        return (AnalyPolyBlock) super.getBlock(i);
    }

    @Override
    public void writeHtml(Tag tag, HTMLWriter hw, CellHtmlWriter writer, int imgFlag, Repository repository) {
        Tag reportTag = new Tag("div");
        tag.sub(reportTag);
        for (int i = 0, len = this.getBlockCount(); i < len; i++) {
            AnalyPolyBlock block = this.getAnalyPolyBlock(i);
            block.writeHtml(reportTag, hw, writer, imgFlag, repository);
        }
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        super.writeXML(writer, CommonBlockWriter.SC);
    }

    private static class CommonBlockWriter implements BlockWriter {
        /**
         * Shared stateless instance passed to writeXML by writeCommonXML.
         */
        private static CommonBlockWriter SC = new CommonBlockWriter();

        /**
         * Null blocks are skipped, and any other block must be a ResultBlock or the cast throws.
         * The Block element always records PagePolyBlock as its class, whatever the block's actual
         * type, and it encloses the block's own common XML.
         */
        public void writerBlock(XMLPrintWriter xmlPrintWriter, Block block) {
            if (block == null)
                return;
            ResultBlock rblock = (ResultBlock) block;
            xmlPrintWriter.startTAG("Block").attr("class", PagePolyBlock.class.getName());

            rblock.writeCommonXML(xmlPrintWriter);

            xmlPrintWriter.end();
        }
    }
}
