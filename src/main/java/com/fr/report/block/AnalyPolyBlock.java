package com.fr.report.block;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * A calculated block of a poly sheet in the analysis (view) mode: it writes itself as HTML, placed
 * absolutely at its bounds.
 */
public interface AnalyPolyBlock extends ResultBlock {

    /**
     * The block's HTML is added under tag, and its cells are written through writer.
     */
    void writeHtml(Tag tag, HTMLWriter hw, CellHtmlWriter writer, int imgFlag, Repository repository);
}
