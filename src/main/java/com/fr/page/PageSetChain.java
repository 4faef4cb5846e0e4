package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * The page sets of all sheets of a result book read as one run of pages: page i of the chain is
 * the page of the sheet it falls in, numbered through the whole book.
 */
public class PageSetChain implements PageSetChainProvider {

    private PageSetProvider[] sets;

    public PageSetChain(PageSetProvider[] sets) {
        // A null array reads as a book with no sheets.
        this.sets = sets == null ? new PageSetProvider[0] : sets;
    }

    public PageSetProvider getReportPageSet(int sheetIndex) {
        return sheetIndex < 0 || sheetIndex >= sets.length ? null : sets[sheetIndex];
    }

    public IntList getChainPageInfo() {
        IntList list = new IntList();
        for (int i = 0; i < sets.length; i++) {
            // A missing sheet counts 0 pages, keeping one entry a sheet so that entry i is sheet
            // i.
            list.add(sets[i] == null ? 0 : sets[i].size());
        }
        return list;
    }

    /** The page at the index (from 0) through all sheets; null past the end. */
    public ReportPageProvider getPage(int pageNumber) {
        if (pageNumber < 0) {
            return null;
        }
        // Walks the sheets, taking off each one's size. With sizes 3, null, 2, page 4 skips 3
        // pages, passes the null set and is page 1 of the third sheet.
        int rest = pageNumber;
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] == null) {
                continue;
            }
            int n = sets[i].size();
            if (rest < n) {
                return sets[i].getPage(rest);
            }
            rest -= n;
        }
        return null;
    }

    public int size() {
        int n = 0;
        for (int i = 0; i < sets.length; i++) {
            n += sets[i] == null ? 0 : sets[i].size();
        }
        return n;
    }

    /**
     * A null set counts as predictable.
     */
    public boolean isSizePredictable() {
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] != null && !sets[i].isSizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isPageCached() {
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] != null && !sets[i].isPageCached()) {
                return false;
            }
        }
        return true;
    }

    public PageSetProvider traverse4Export() {
        return this;
    }

    public void release() {
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] != null) {
                sets[i].release();
            }
        }
        // After release the chain is empty: size 0, every page null.
        sets = new PageSetProvider[0];
    }
}
