/*
 * Provides geometry helpers for poly blocks and a relayout pass that moves result blocks so their
 * spacing matches the template. The gap helpers measure the distance between two blocks along one
 * axis. The side tests decide whether one block lies wholly left of or above another. The add
 * helpers shift the fields of a rectangle in FU. relayout combines them: for each ordered pair of
 * result blocks it compares the gap in the template with the gap in the result and pushes the
 * second block outward.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

public class PolyCoreUtils {
    /**
     * Returns the horizontal gap in FU, measured from the right edge of the block that starts
     * further left to the x of the other; equal x gives zero. For example, x 100 with width 50
     * against x 300 gives 300 - 150 = 150, and overlapping blocks give a negative value.
     */
    public static UNIT afterRight(Block block1, Block block2) {
        if (ComparatorUtils.equals(block1.getBounds().x, block2.getBounds().x)) {
            return UNIT.ZERO;
        }

        if (block1.getBounds().x.subtract(block2.getBounds().x).more_than_zero()) {
            return FU.getInstance(block1.getBounds().x.toFU() - (block2.getBounds().x.toFU() + block2.getBounds().width.toFU()));
        } else {
            return FU.getInstance(block2.getBounds().x.toFU() - (block1.getBounds().x.toFU() + block1.getBounds().width.toFU()));
        }
    }

    /**
     * Vertical counterpart of afterRight, using y and height.
     */
    public static UNIT afterBottom(Block block1, Block block2) {
        if (ComparatorUtils.equals(block1.getBounds().y, block2.getBounds().y)) {
            return UNIT.ZERO;
        }

        if (block1.getBounds().y.subtract(block2.getBounds().y).more_than_zero()) {
            return FU.getInstance(block1.getBounds().y.toFU() - (block2.getBounds().y.toFU() + block2.getBounds().height.toFU()));
        } else {
            return FU.getInstance(block2.getBounds().y.toFU() - (block1.getBounds().y.toFU() + block1.getBounds().height.toFU()));
        }
    }

    /**
     * True when block1's right edge is at or before block2's x, with an overlap of up to DELTA
     * still counting; for example, a right edge of 150 against an x of 150 counts as wholly left.
     */
    public static boolean isAllOnLeft(Block block1, Block block2) {
        return block1.getBounds().x.add(block1.getBounds().width).subtract(block2.getBounds().x).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
    }

    /**
     * Vertical counterpart of isAllOnLeft, comparing block1's bottom edge with block2's y.
     */
    public static boolean isAllOnTop(Block block1, Block block2) {
        return block1.getBounds().y.add(block1.getBounds().height).subtract(block2.getBounds().y).subtract(UNITConstants.DELTA).less_than_or_equal_zero();
    }

    /**
     * Each add helper replaces a field of the given rectangle, so the caller's rectangle changes;
     * the sum is computed in FU.
     */
    public static void addX(UnitRectangle rec, UNIT a) {
        rec.x = FU.getInstance(rec.x.toFU() + a.toFU());
    }

    public static void addY(UnitRectangle rec, UNIT a) {
        rec.y = FU.getInstance(rec.y.toFU() + a.toFU());
    }

    public static void addW(UnitRectangle rec, UNIT addend) {
        rec.width = FU.getInstance(rec.width.toFU() + addend.toFU());
    }

    public static void addH(UnitRectangle rec, UNIT addend) {
        rec.height = FU.getInstance(rec.height.toFU() + addend.toFU());
    }

    private static int num(UNIT v, UNIT step) {
        UNIT result = v.subtract(step);

        int i = 1;
        while (result.more_than_zero()) {
            result = result.subtract(step);
            i++;
        }
        return i;
    }

    /**
     * 以默认的块列宽行高返回一个空块的范围
     *
     * @return 默认空块的范围
     */
    public static UnitRectangle getDefaultBlockBounds() {
        // Width is three default column widths and height is six default row heights, placed at
        // the origin.
        UNIT w = UNIT.ZERO;
        for (int i = 0; i < 3; i++) {
            w = w.add(UNITConstants.DEFAULT_COL_WIDTH);
        }

        UNIT h = UNIT.ZERO;
        for (int i = 0; i < 6; i++) {
            h = h.add(UNITConstants.DEFAULT_ROW_HEIGHT);
        }

        return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, w, h);
    }

    private static boolean isHasCombinBlock() {

        return false;
    }

    private static Block creatNewBlock(Block[] blocks) {

        UNIT x, y, w, h;
        x = blocks[0].getBounds().x;
        y = blocks[0].getBounds().y;
        w = blocks[0].getBounds().width;
        h = blocks[0].getBounds().height;

        Block newBlock = null;
        int maxIndexW, maxIndexH;
        maxIndexW = maxIndexH = 0;
        for (int i = 1; i < blocks.length; i++) {
            if (blocks[i].getBounds().x.subtract(blocks[maxIndexW].getBounds().x).more_than_zero()) {
                maxIndexW = i;
            }
            if (blocks[i].getBounds().y.subtract(blocks[maxIndexH].getBounds().y).more_than_zero()) {
                maxIndexH = i;
            }
            x = UNIT.min(x, blocks[i].getBounds().x);
            y = UNIT.min(y, blocks[i].getBounds().y);
        }

        w = blocks[maxIndexW].getBounds().x.subtract(x).add(blocks[maxIndexW].getBounds().width);
        h = blocks[maxIndexH].getBounds().y.subtract(y).add(blocks[maxIndexH].getBounds().height);

        newBlock.setBounds(new UnitRectangle(x, y, w, h));

        return newBlock;
    }

    private static ResultBlock creatNewResultBlock(Block[] blocks) {


        return null;
    }

    /**
     * 按照模板中块的相对位置调整结果块的位置
     *
     * @param vt         结果报表
     * @param otherSheet 模板
     */
    public static void relayout(AbstractPolyReport vt, PolyWorkSheet otherSheet) {
        // Bounds change while pairs are visited, so later comparisons use positions that were
        // already moved. Every result block's name must resolve to a template block.
        for (int i = 0, ilen = vt.getBlockCount(); i < ilen; i++) {
            ResultBlock block = (ResultBlock) vt.getBlock(i);
            Block block01 = otherSheet.getBlockByName(block.getBlockName());
            for (int j = 0, jlen = vt.getBlockCount(); j < jlen; j++) {
                ResultBlock block2 = (ResultBlock) vt.getBlock(j);
                Block block02 = otherSheet.getBlockByName(block2.getBlockName());
                if (block != block2) {
                    // A horizontal shift is tried only when block's width is not frozen, when
                    // block02 is not wholly left of block01 in the template, and when the two
                    // blocks share some vertical range.
                    if (!isFreezeWidth(block)) {

                        // 查看全部在左侧，重合情况在这儿不区别对待，也就是说算错了
                        if ((!isAllOnLeft(block02, block01))
                                && !isAllOnTop(block01, block02) && !isAllOnTop(block02, block01)
                        ) {

                            // If the template gap A is 40 and the result gap rA is 10, block2
                            // moves right by 30.
                            UNIT A = afterRight(block02, block01);// 应处的位置
                            UNIT rA = afterRight(block2, block);// 现处的位置
                            modifyX(block2, rA, A);

                        }
                    }

                    // Vertical counterpart: applied unless block's height is frozen, and only when
                    // block02 is not wholly above block01 in the template and the two blocks share
                    // some horizontal range.
                    if (!isFreezeHeight(block)) {


                        // 查看全部在上侧，重合情况在这儿不区别对待，也就是说算错了
                        if ((!isAllOnTop(block02, block01))
                                && !isAllOnLeft(block02, block01) && !isAllOnLeft(block01, block02)
                        ) {

                            UNIT B = afterBottom(block02, block01);
                            UNIT rB = afterBottom(block2, block);
                            modifyY(block2, rB, B);

                        }
                    }

                }
            }
        }
    }

    private static void modifyX(ResultBlock needModify, UNIT src, UNIT dist) {
        // Moves only when the template gap is non-negative within DELTA and at least the current
        // gap. The block is then pushed outward by dist - src and is never pulled closer; modifyY
        // applies the same rule to y.
        if (dist.add(UNITConstants.DELTA).more_than_or_equal_zero() && dist.toFU() >= src.toFU()) {
            addX(needModify.getBounds(), FU.getInstance(dist.toFU() - src.toFU()));
        }
    }

    private static void modifyY(ResultBlock needModify, UNIT src, UNIT dist) {
        if (dist.add(UNITConstants.DELTA).more_than_or_equal_zero() && dist.toFU() >= src.toFU()) {
            addY(needModify.getBounds(), FU.getInstance(dist.toFU() - src.toFU()));
        }
    }

    public static boolean isFreezeWidth(Block block) {
        // A block without attributes counts as unfrozen, here and in isFreezeHeight.
        PolyBlockAttr attr = block.getBlockAttr();
        return attr != null && attr.isFreezeWidth();
    }

    public static boolean isFreezeHeight(Block block) {
        PolyBlockAttr attr = block.getBlockAttr();
        return attr != null && attr.isFreezeHeight();
    }


}
