/*
 * Stores a length as one long count of FU, where one inch is 3657600 FU, and converts it to
 * pixels, centimetres, inches, millimetres and points. Most conversions divide in integer steps
 * before any floating-point division, so their results are truncated. add and subtract always
 * return cached FU objects, whatever the operands' classes.
 */
package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 长度单位的基类，内部以整型的FU保存长度
 */
public abstract class UNIT implements FCloneable, Serializable {

    /**
     * With 3657600 FU per inch, one point is 50800 FU.
     */
    public static final int PT_PER_INCH = 72;
    /**
     * 基本的计算单位
     * 这种常量极其不好，对扩展极其不利，先暂时搁置
     */
    public static final FU ZERO = new FU(0);


    /**
     * 所有的单位以此为准,该数值表示成1英寸为3657600
     */
    private final long fu;

    /**
     * 将某一个单位的长度换成FU来计算
     * @param fu 长度
     */
    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * 带小数单位的长度换算
     * @param  feature 小数长度
     */
    protected UNIT(float feature) {
        // Going through the float's decimal string keeps 0.1f as 0.1 rather than its binary value;
        // the product is truncated by longValue before the second scale multiplies it. Both
        // abstract methods run before any subclass constructor body, so they must not read
        // subclass fields.
        this.fu = new BigDecimal("" + feature).multiply(getScaleNumber()).longValue() * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    /**
     * 表示该计算单位是其他计算单位的倍数
     *
     * */
    protected abstract long getMoreFUScale();

    /**
     * 转换成指定分辨率下的点数
     * @param resolution 分辨率DPI 每英寸点数(DOT PER INCH)
     * @return 点数
     */
    public int toPixI(int resolution) {
        // Two integer divisions equal one division by 3657600 and truncate: one inch (3657600 FU)
        // at 96 DPI gives 351129600 / 36576 = 9600, then 96.
        return (int)((fu * resolution) / 36576L / 100L);
    }

    public static int toPixI(long fu,int resolution) {
        return (int)((fu * resolution) / 36576L / 100L);
    }

    /**
     * 转换成指定分辨率下的点数
     * @param resolution 分辨率DPI 每英寸点数
     * @return 长度（像素）
     */
    public float toPixF(int resolution) {
        return (float)(fu * resolution) / 100.0F / 36576.0F;
    }

    public double toPixD(int resolution) {
        return (double)(fu * resolution) / 100.0 / 36576.0;
    }

    /**
     * 转换为FU
     */
    public long toFU() {
        return fu;
    }

    /**
     * 小于0
     */
    public boolean less_than_zero() {
        return fu < 0;
    }

    /**
     * 等于0
     */
    public boolean equal_zero() {
        return fu == 0;
    }

    /**
     * 大于0
     */
    public boolean more_than_zero() {
        return fu > 0;
    }

    /**
     * 大于等于0
     */
    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    /**
     * 小于等于0
     */
    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    /**
     * 不等于0
     */
    public boolean not_equal_zero() {
        return fu != 0;
    }

    /**
     * 获得小数形式的厘米数，先整除截断，保留两位小数
     * 1INCH = 72PT = 2.54CM
     */
    public float toCMValue4Scale2() {
        return fu / 14400L / 100.0F;
    }

    /**
     * 获得小数形式的英寸数，先整除截断，保留三位小数
     */
    public float toINCHValue4Scale3() {
        return fu * 10 / 36576L / 1000.0F;
    } 
    

    /**
     * 获得小数形式的毫米数 2位一换
     */
    public float toMMValue4Scale2() {
        return fu / 1440L / 100.0F;
    }

    /**
     * 获得小数形式的磅数（1/72英寸） 2位一换
     */
    public float toPTValue4Scale2() {
        // One point is 50800 FU, so fu / 508 counts hundredths of a point; one inch gives 7200, so
        // 72.0.
        return fu / 508L / 100.0F;
    }

    public boolean equals(Object o) {
        return !(o instanceof UNIT) ? false : ((UNIT)o).fu == this.fu;
    }

    /**
     * The result is always a cached FU, even when this object is another UNIT subclass.
     */
    public FU add(UNIT otherUnit) {
        if (otherUnit == null) {
            // 为null 就不处理
            return FU.getInstance(this.fu);
        } else {
            return FU.getInstance(this.fu + otherUnit.toFU());
        }
    }

    public FU subtract(UNIT otherUnit) {
        if (otherUnit != null) {
            return FU.getInstance(this.fu - otherUnit.toFU());
        } else {
            return FU.getInstance(this.fu);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * If one argument is null the other is returned, so two nulls give null; on equal lengths b
     * wins, while min returns a.
     */
    public static UNIT max(UNIT a,UNIT b) {
        if (a == null || b == null) {
            return (a == null ? b : a);
        }
        return (a.toFU() > b.toFU() ? a : b);
    }

    public static UNIT min(UNIT a,UNIT b) {
        if (a == null || b == null) {
            return (a == null ? b : a);
        }
        return (a.toFU() > b.toFU() ? b : a);
    }


    public String toString() {
        return getClass().getName() + "[fu=" + this.fu + "]";
    }
}
