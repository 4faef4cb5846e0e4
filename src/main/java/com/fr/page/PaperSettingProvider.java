package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

/**
 * A paper: its size, margins and orientation (0 portrait, 1 landscape).
 */
public interface PaperSettingProvider extends Cloneable {

    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * 0 portrait, 1 landscape. PaginateUtils swaps width and height only for 1.
     */
    int getOrientation();

    void setOrientation(int orientation);

    Object clone() throws CloneNotSupportedException;
}
