package com.fr.report.block;

import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

/**
 * A named part of a free-layout (poly) sheet, placed at its bounds.
 */
public interface Block extends XMLable {

    String getBlockName();

    void setBlockName(String name);

    /**
     * Where the block sits on the sheet and how big it is, in units rather than grid cells.
     */
    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    /**
     * Whether the block keeps its width or height when its content grows (null: it doesn't).
     */
    PolyBlockAttr getBlockAttr();

    /**
     * null means the block keeps neither its width nor its height.
     */
    void setBlockAttr(PolyBlockAttr blockAttr);
}
