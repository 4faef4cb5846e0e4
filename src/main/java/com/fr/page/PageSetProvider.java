package com.fr.page;

/**
 * 报表页的集合的接口,存取和查询报表页,还可支持集合间的迭代及输出
 */

public interface PageSetProvider extends PrintableSet {

    /**
     * Interface fields are implicitly public static final, so this single tag value is shared by
     * every implementer and caller.
     */
    final static String XML_TAG_4_ARRAY = "ArrayPageSet";

    /**
     * 成一个遍历型输出的PageSet
     *
     * @return 遍历型输出
     */
    PageSetProvider traverse4Export();

    /**
     * 由页序号获取指定的reportPage
     *
     * @param pageNumber 页序号
     * @return 页
     */
    ReportPageProvider getPage(int pageNumber);

    /**
     * 判断其大小是否可以预测
     * 如果大小不可预测,则代表它是根据实时流的迭代
     *
     * @return 大小可以预测返回true
     */
    boolean isSizePredictable();

    /**
     * 判断是否存储其中全部的报表页
     * 意即其中引用的报表页不会再发生改变,也不会释放
     * 否则,集合是不可靠的
     *
     * @return 存储了全部的页返回true
     */
    boolean isPageCached();

    /**
     * 释放所有资源,本方法执行后该对象将不可用.
     */
    void release();
}
