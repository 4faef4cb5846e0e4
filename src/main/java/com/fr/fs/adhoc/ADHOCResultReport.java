/*
 * Wraps a finished PageWorkBook as a savable ADHOCFile with the ".cpr" suffix, exporting it into
 * the given stream on save and throwing a RuntimeException when no workbook was supplied.
 */
package com.fr.fs.adhoc;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;

import java.io.OutputStream;

public class ADHOCResultReport extends ADHOCFile {
    public static final String SUFFIXNAME = ".cpr";
    public static final int TYPE = 0;
    
    private PageWorkBook result;//结果报表

    /**
     * 保存报表
     * @param outputStream 输出流
     * @throws Exception 异常
     */
    protected void save(OutputStream outputStream) throws Exception {
        // The cast means the workbook must actually be a PageRWorkBook; any other PageWorkBook
        // fails here with ClassCastException.
        if (result != null) {
            ((PageRWorkBook) result).export(outputStream);
        } else {
            throw new RuntimeException("report is null");
        }
    }

    /**
     * 构造函数
     * @param result 页面工作薄
     */
    public ADHOCResultReport(PageWorkBook result) {
        this.result = result;
    }

    /**
     * 获取文件后缀名
     * @return String
     */
    public String getSuffix() {
        return SUFFIXNAME;
    }

}
