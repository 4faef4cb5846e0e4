/*
 * Tracks progress over up to four nested stages so a poller can read a percentage. Callers set an
 * index at each level and the count of children under that level. Setting an index clears the
 * counts and indices below it, so a deeper level only contributes once its parent's count is set
 * again. computePercent converts the filled levels into a figure from 0 to 100.
 */
package com.fr.web.core.action2;

/*
  用于进度跟踪,轮询获取百分比用
 */

public class ProgressTracker {
    public static String processTag = "es_process_tag";

    private static float fullPercent = 100f;  //0-100

    private static int UNSET = -1;
    public static final short STATUS_READY = 0;   //准备状态
    public static final short STATUS_RUNNING = 1; //执行状态
    public static final short STATUS_DONE = 2;    //执行结束

    /**
     * Splits the whole range into this many equal top-level parts. The field is public and static,
     * so changing it affects every tracker.
     */
    public static int stageCount = 3;   //每一个区域占的百分比，默认是1/3
    //第一层级index
    private int level1Index = UNSET;
    private int level1Count = UNSET;
    //第二层级index
    private int level2Index = UNSET;
    private int level2Count = UNSET;
    //第三层级index
    private int level3Index = UNSET;
    private int level3Count = UNSET;

    private int level4Index = UNSET;

    public static final short LEVEL_1 = 0;
    public static final short LEVEL_2 = 1;
    public static final short LEVEL_3 = 2;
    public static final short LEVEL_4 = 3;


    public void setLevel1Index(int level1) {
        this.level1Index = level1;
        this.resetLevel2();
    }

    public void setLevel1Count(int level1Count) {
        this.level1Count = level1Count;
    }

    public void setLevel2Index(int level2) {
        this.level2Index = level2;
        this.resetLevel3();
    }

    public void setLevel2Count(int level2Count) {
        this.level2Count = level2Count;
    }

    public void setLevel3Index(int level3) {
        this.level3Index = level3;
        this.resetLevel4();
    }

    public void setLevel3Count(int level3Count) {
        this.level3Count = level3Count;
    }

    public void setLevel4Index(int level4Index) {
        this.level4Index = level4Index;
    }

    public void resetLevel2() {
        this.level1Count = UNSET;
        this.level2Index = UNSET;
        this.resetLevel3();
    }

    public void resetLevel3() {
        this.level2Count = UNSET;
        this.level3Index = UNSET;
        this.resetLevel4();
    }

    public void resetLevel4() {
        this.level3Count = UNSET;
        this.level4Index = UNSET;
    }

    //计算当前的进度百分比
    public int computePercent() {
        int percent = 0;
        if (level1Index > UNSET) {
            // Each deeper term divides by the product of all counts above it, and the int
            // accumulator truncates after each step. With stageCount 3, level1Index 1, level1Count
            // 2 and level2Index 1, the first term adds 33 and the second 16.67, giving 49.
            percent += ((level1Index * fullPercent) / ProgressTracker.stageCount);
            if (level1Count > UNSET) {  //是否到了第二层
                percent += ((level2Index * fullPercent) / ((ProgressTracker.stageCount) * level1Count));
                //判断第三层
                if (level2Count > UNSET) {
                    percent += ((level3Index * fullPercent) / ((ProgressTracker.stageCount) * level1Count * level2Count));
                    //判断第四层
                    if (level3Count > UNSET) {
                        percent += ((level4Index * fullPercent) / ((ProgressTracker.stageCount) * level1Count * level2Count * level3Count));
                    }
                }
            }
        }
        // Caps the sum at 100, so indices at or beyond their counts never report more than full.
        if (percent > fullPercent) {
            percent = (int) fullPercent;
        }
        return percent;
    }
}
