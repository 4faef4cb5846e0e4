package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * The pages of all sheets of a result book, one page set a sheet, read as one chain of pages.
 */
public interface PageSetChainProvider extends PageSetProvider {

    /**
     * The page set of one sheet.
     *
     * @param sheetIndex 0-based sheet index
     * @return the sheet's pages, null when there is no such sheet
     */
    PageSetProvider getReportPageSet(int sheetIndex);

    /**
     * The number of pages of each sheet, in sheet order.
     *
     * @return 每个sheet的页数
     */
    IntList getChainPageInfo();
}
