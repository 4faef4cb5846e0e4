/*
 * Fits a trend curve to a series' points and turns the result into a drawable path. Call fitting
 * first. For equations 0 to 4 it stores regression coefficients in val, and drawShape later
 * evaluates them through calculator at each x. For equation 5, fitting builds the moving-average
 * path itself. The linear, logarithmic, exponential and power fits all reduce to the least-squares
 * routine linear applied to transformed data. The polynomial fit solves normal equations through
 * an in-place LU decomposition. toString renders the fitted formula as text.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A Trend Line, it is composed of points
 */
public class TrendLineGlyph extends FoldLine {

    private static final long serialVersionUID = 6388397140455844687L;

    /**
     * The coefficients are shared by every fit and their meaning depends on equation; polynomial
     * replaces the array with one holding degree+1 entries.
     */
    private double[] val = new double[2]; // 回归方程系数值

    private int equation = 1; // 拟合方法: 0线性, 1多项式, 2对数, 3指数, 4乘幂, 5移动平均

    /**
     * This value is capped at the point count minus one only while fitting, so the stored setting
     * stays unchanged.
     */
    private int square = 6; // 多项式拟合方程的次数

    /**
     * Points before the window fills are averaged over all points seen so far.
     */
    private int average = 5; // 移动平均趋势线默认周期为5

    public TrendLineGlyph() {

    }

    public void setEquation(int equation) {
        this.equation = equation;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getAverage() {
        return average;
    }

    public void setSquare(int square) {
        this.square = square;
    }

    /**
     * Evaluates the fitted function at every whole step of x across the rectangle; a y outside
     * 0..height breaks the curve, so the next in-range point starts a new subpath with moveTo.
     */
    public void drawShape(Rectangle2D rectangle2D) {
        // 只有线性、多项式、对数、指数、乘幂需要按x逐点绘制
        if (equation < 0 || equation > 4) return;

        boolean firstMoved = true;
        GeneralPath path = new GeneralPath();
        for (double x = rectangle2D.getX(); x < rectangle2D.getWidth() + rectangle2D.getX(); x++) {
            double y = calculator(x);
            // Setting firstMoved here keeps the path from joining the points on either side of an
            // out-of-range stretch.
            if (y > rectangle2D.getHeight() || y < 0) {
                firstMoved = true;
            } else if (firstMoved) {
                path.moveTo((float) x, (float) y);
                firstMoved = false;
            } else {
                path.lineTo((float) x, (float) y);
            }
        }
        setGeneralPath(path);
    }

    /*
     * 预测函数拟合
     *
     * 只是根据给出的x、y数组来重新计算val[]数组。
     */
    public void fitting(double[] x, double[] y) {
        // Mismatched lengths leave val and the current path untouched.
        if (x.length != y.length) return; // x,y个数应该相等
        // n points fit at most degree n-1; for example 4 points with square 6 give degree 3. The
        // clamped value is used only for this fit, and square keeps the setting.
        int degree = square > x.length - 1 ? x.length - 1 : square;// 设置的最高次数大于x.length-1，则设置为x.length-1

        // An equation outside 0..5 fits nothing.
        if (equation == 0)
            linear(x, y);
        else if (equation == 1)
            polynomial(x, y, degree);
        else if (equation == 2)
            log(x, y);
        else if (equation == 3)
            exponent(x, y);
        else if (equation == 4)
            power(x, y);
        else if (equation == 5)
            ma(x, y);
    }

    /**
     * 根据回归系数简单的计算y=f(x)
     */
    private double calculator(double x) {
        // Equation 5 and unknown values give NaN; drawShape returns before reaching them.
        if (equation == 0)
            return linearFunc(x);
        else if (equation == 1)
            return polynomialFunc(x);
        else if (equation == 2)
            return logFunc(x);
        else if (equation == 3)
            return exponentFunc(x);
        else if (equation == 4)
            return powerFunc(x);
        else
            return Double.NaN;
    }

    /*
     * 线性拟合,求一元线性回归方程的系数,设其为y=val[0]*x+val[1],其中
     * val[0]=(sigma(x*y)-n*avg_x*avg_y)/(sigma(x*x)-n*avg_x*avg_x)
     * val[1]=(sigma(y)-val[0]*sigma(x))/n
     */
    private void linear(double[] x, double[] y) {
        // The sums feed the closed-form least-squares slope and intercept.
        double sigma_xy = 0, sigma_x = 0, sigma_y = 0, sigma_xx = 0;
        int n = x.length;
        for (int i = 0; i < x.length; i++) {
            sigma_x += x[i];
            sigma_y += y[i];
            sigma_xx += x[i] * x[i];
            sigma_xy += x[i] * y[i];
        }
        // The denominator is zero when all x are equal, or when there are no points (0 - 0), and
        // then val keeps its earlier coefficients.
        if (sigma_x * sigma_x - sigma_xx * n == 0)
            return;
        // Example: x={1,2,3}, y={2,4,6} gives sums 6, 12, 14 and 28 with n=3, so
        // val[0]=(72-84)/(36-42)=2 and val[1]=(12-12)/3=0.
        val[0] = (sigma_y * sigma_x - sigma_xy * n) / (sigma_x * sigma_x - sigma_xx * n);
        val[1] = (sigma_y - sigma_x * val[0]) / n;
    }

    /*
     * 求B矩阵，由方法polynomial调用，计算如下：
     * double[num][x.length]={{1,1,1,...,1},{x1,x2,x3,...,xn},
     * {x1*x1,x2*x2,x3*x3,...,xn*xn},{x1*x1*x1,x2*x2*x2,x3*x3*x3,...,xn*xn*xn},...,
     * {x1^(num-1),x2^(num-1),x3^(num-1),...,xn^(num-1)}}
     */
    private double[][] initB(double[] x, int num) {
        // 算出矩阵B的各行
        double[][] b = new double[num][x.length];
        // Row i holds every x raised to the power i; for example x={2,3} with num=3 gives rows
        // {1,1}, {2,3}, {4,9}.
        for (int i = 0; i < num; i++) // 行循环
            for (int j = 0; j < x.length; j++) { // 列单元 bij 等于 xj 的 i 次方
                double mi = 1; // 指数求值
                for (int k = 0; k < i; k++)
                    mi *= x[j];
                b[i][j] = mi;
            }
        return b;
    }

    /*
     * 求A矩阵，由B矩阵求得
     */
    private double[][] initA(double[] x, int num, double[][] b) {
        // 法方程矩阵 A = B * B.T
        double[][] a = new double[num][num]; // 法方程矩阵
        // Each a[i][j] is the sum of x^(i+j), so A is symmetric, and a[0][0] equals the point
        // count, which is at least 1 here.
        for (int i = 0; i < num; i++) // 行循环
            for (int j = 0; j < num; j++) { // 列循环
                double aijm = 0; // i为行，j为列。i,j 在 0--num-1 之间，因此第一个要乘的是
                // B中第i行，第二个是B中的第j行
                for (int k = 0; k < x.length; k++) // 有 x.length 项相加
                    aijm += b[i][k] * b[j][k];
                a[i][j] = aijm;
            }
        // This is the first Doolittle step: column 0 below the diagonal becomes the L multipliers,
        // while row 0 is already the first row of U.
        for (int i = 1; i < num; i++) { // 第0列除以a[0][0]
            a[i][0] = a[i][0] / a[0][0];
        }
        // 对A矩阵做LU分解，结果存放在A中
        for (int i = 1; i < num; i++) { // 计算 第i行的值
            // U fills the diagonal and everything above it, and L's multipliers fill the cells
            // below with an implied unit diagonal; row i of U needs L columns from earlier passes.
            for (int j = i; j < num; j++) { // 计算 对角线上后边的值，包括对角线上的值 ,
                // i=1时，计算的是 第1行 他对角线上及以后的值
                double aijm = 0; // 第ij个元素的临时值
                for (int k = 0; k < i; k++)
                    aijm += (a[k][j] * a[i][k]);
                a[i][j] = a[i][j] - aijm; // 直接相减
                // When j=i, a[i][i] has just been computed, so it is ready to divide by; j+1 then
                // walks rows i+1 to num-1 of L column i, and the last j has no row below.
                if (j + 1 != num) {
                    // 对角线下面一个
                    double aj = 0;
                    for (int k = 0; k < i; k++)
                        aj += a[k][i] * a[j + 1][k];
                    a[j + 1][i] = (a[j + 1][i] - aj) / a[i][i]; // 除以刚得到的a[i][i]
                }
            }
        }
        return a;
    }

    /*
     * 多项式拟合回归方程的系数,设其为y=val[0]+val[1]*x+val[2]*x^2+...,num为多项式的次数。
     * 先由x求出矩阵B和法方程矩阵A,再通过A的LU分解求解系数。
     */
    private void polynomial(double[] x, double[] y, int num) {
        // Without points num is -1, and val keeps its previous values.
        if (num < 0) return;
        // For example, 4 points with square 6 arrive as degree 3 and give 4 coefficients.
        num++; // num 变为系数的个数
        double[][] b = initB(x, num); // 初始化矩阵B

        double[][] a = initA(x, num, b);

        // 求列阵 B.Y [num]
        double[] bmy = new double[num];
        double[] v1 = new double[num];
        // Resizing val lets polynomialFunc take the degree from val.length.
        val = new double[num];
        // bmy is the right-hand side B·y of the normal equations.
        for (int i = 0; i < num; i++) {
            double bijm = 0;
            for (int j = 0; j < x.length; j++)
                bijm += y[j] * b[i][j];
            bmy[i] = bijm;
        }
        // 前代求解 L*v1 = bmy
        v1[0] = bmy[0];
        // Forward substitution needs no division because L's diagonal is an implied 1.
        for (int i = 1; i < num; i++) { // 对角线下边的数
            double aijm = 0;
            for (int j = 0; j < i; j++)
                aijm += a[i][j] * v1[j];
            v1[i] = bmy[i] - aijm;
        }
        // 回代求解 U*val = v1，从第num-1项到第0项
        val[num - 1] = v1[num - 1] / a[num - 1][num - 1];
        // Back substitution runs from the highest coefficient down and divides by U's diagonal.
        for (int i = num - 2; i >= 0; i--) { // 对角线上边的数
            double aijm2 = 0;
            for (int j = i + 1; j < num; j++)
                aijm2 += a[i][j] * val[j];
            val[i] = (v1[i] - aijm2) / a[i][i];
        }
    }

    /*
     * 对数拟合回归方程的系数,设其为y=val[0]*ln x+val[1]
     */
    private void log(double[] x, double[] y) {
        int i = 0, j = 0;
        // Points with x <= 0 are dropped because ln x is undefined for them; if none remain,
        // linear gets empty arrays and leaves val as it was.
        for (int k = 0; k < x.length; k++) { // 以x值大于零为有效自变量,取得自变量的个数
            if (x[k] > 0)
                i += 1;
        }
        double[] x1 = new double[i];
        double[] y1 = new double[i];
        for (i = 0, j = 0; i < x.length; i++) { // 取出有效的自变量及其相应的因变量（x值>0）
            if (x[i] > 0) {
                x1[j] = Math.log(x[i]); // 取对数运算
                y1[j] = y[i];
                j++;
            }
        }
        linear(x1, y1); // 采用线性模型来求取方程
    }

    /*
     * 指数拟合回归方程的系数,设其为y=val[0]*e^(val[1]*x),即ln y=ln val[0]+val[1]*x
     */
    private void exponent(double[] x, double[] y) {
        int i = 0, j = 0;
        // Only positive y can be logged, so other points are left out of the fit.
        for (int k = 0; k < x.length; k++) { // 以因变量y值大于零为有效变量,取得变量的个数
            if (y[k] > 0)
                i += 1;
        }
        double[] x1 = new double[i]; // 存放有效的自变量
        double[] y1 = new double[i]; // 存放有效的因变量
        for (i = 0, j = 0; i < y.length; i++) { // 取出有效的自变量及其相应的因变量（y值>0）
            if (y[i] > 0) {
                x1[j] = x[i];
                y1[j] = Math.log(y[i]); // 取对数运算
                j++;
            }
        }
        linear(x1, y1); // 采用线性模型来求取方程
        // linear fitted ln y = val[0]*x + val[1], so the swap turns the intercept into the
        // multiplier e^intercept and the slope into the exponent; for example y=2e^(0.5x) gives
        // {0.5, ln 2} and then {2, 0.5}.
        double y2 = val[0];
        val[0] = Math.exp(val[1]);
        val[1] = y2;
    }

    /*
     * 乘幂拟合回归方程的系数,设其为y=val[0]*(x^val[1]),即ln y=ln val[0]+val[1]*ln x
     */
    private void power(double[] x, double[] y) {
        int i = 0, j = 0;
        // Both coordinates must be positive for both logarithms to exist.
        for (int k = 0; k < x.length; k++) { // 以x值和y值大于零为有效自变量,取得自变量的个数
            if (x[k] > 0 && y[k] > 0)
                i += 1;
        }
        double[] x1 = new double[i];
        double[] y1 = new double[i];
        for (i = 0, j = 0; i < x.length; i++) { // 取出有效的自变量及其相应的因变量（x值>0且y值>0）
            if (x[i] > 0 && y[i] > 0) {
                x1[j] = Math.log(x[i]); // 取对数运算
                y1[j] = Math.log(y[i]);
                j++;
            }
        }
        linear(x1, y1); // 采用线性模型来求取方程
        // As in exponent, the fitted ln-ln line becomes multiplier e^intercept and exponent equal
        // to the slope.
        double y2 = val[0];
        val[0] = Math.exp(val[1]);
        val[1] = y2;
    }

    /**
     * With average 5, point 2 uses the mean of y0..y2 and point 7 uses the mean of y3..y7; the
     * resulting polyline is passed to ChartUtils.curveTo to produce the path that gets drawn.
     */
    private void ma(double[] x, double[] y) {
        GeneralPath linePath = new GeneralPath();
        for (int i = 0; i < x.length; i++) {

            if (i == 0) {
                linePath.moveTo((float) x[i], (float) y[i]);
            } else if (i < getAverage()) {
                double isum = 0;
                for (int j = 0; j < i + 1; j++) {
                    isum += y[j];
                }

                linePath.lineTo((float) x[i], (float) isum / (i + 1));
            } else {
                double isum = 0;
                for (int j = 0; j < getAverage(); j++) {
                    isum += y[i - j];
                }
                linePath.lineTo((float) x[i], (float) isum / getAverage());
            }
        }
        GeneralPath gp2 = new GeneralPath();
        ChartUtils.curveTo(gp2, linePath);
        setGeneralPath(gp2);
    }

    private double linearFunc(double x) {
        return val[0] * x + val[1];
    }

    /**
     * The coefficient index is the power, and val[0] is the constant term.
     */
    private double polynomialFunc(double x) {
        double y = 0;
        for (int i = 0; i < val.length; i++)
            y += val[i] * Math.pow(x, i);
        return y;
    }

    private double logFunc(double x) {
        if (x <= 0) // 当x值<=0时，返回NaN
            return Double.NaN;
        return val[0] * Math.log(x) + val[1];
    }

    private double exponentFunc(double x) {
        return val[0] * Math.exp(x * val[1]);
    }

    private double powerFunc(double x) {
        return val[0] * Math.pow(x, val[1]);
    }

    /**
     * Produces formula text for equations 0 to 4 and an empty string otherwise; a negative
     * constant is printed as a subtraction of its absolute value.
     */
    public String toString() {
        String y = "";
        String currentOperator = ""; // 预制运算符号，为公式加+,-做准备
        if (equation == 0) { // 线性方程
            if (val[1] < 0)
                y = val[0] + " * x - " + (-val[1]);
            else
                y = val[0] + " * x " + "+ " + val[1];
        } else if (equation == 1) { // 多项式
            if (val[0] < 0) {
                y = (-val[0]) + "";
                currentOperator = "-";
            } else {
                y = val[0] + "";
                currentOperator = "+";
            }
            // The text is built outward from the constant: each step puts the absolute value of
            // the coefficient and its POWER term in front, then joins the earlier text with the
            // earlier sign. For example, val={1,-2,3} yields "3.0 * POWER(x, 2) - 2.0 * POWER(x,
            // 1) + 1.0".
            for (int i = 1; i < val.length; i++) {
                String term = " * POWER(x, " + i + ") " + currentOperator + " " + y;
                if (val[i] < 0) {
                    y = (-val[i]) + term;
                    currentOperator = "-";
                } else {
                    y = val[i] + term;
                    currentOperator = "+";
                }
            }
            // 最高次项为负时补上符号
            if ("-".equals(currentOperator)) {
                y = "-" + y;
            }
        } else if (equation == 2) { // 对数
            if (val[1] < 0)
                y = val[0] + " * LN(x) - " + (-val[1]);
            else
                y = val[0] + " * LN(x) " + "+ " + val[1];
        } else if (equation == 3) { // 指数
            y = val[0] + " * EXP(" + val[1] + " * x)";
        } else if (equation == 4) {// 乘幂
            y = val[0] + " * POWER(x, " + val[1] + ")";
        }

        return y;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The fit settings are added to the parent's JSON; the coefficients themselves are not
        // written out.
        JSONObject jo = super.toJSONObject();

        jo.put("equation", equation);
        jo.put("square", square);
        jo.put("average", getAverage());
        
        return jo;
    }

}
