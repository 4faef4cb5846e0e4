/*
 * Singleton that fixes the root folder for ad hoc report files as "adhocReport" under the current
 * environment's path and hands out per-user subfolders below it.
 */
package com.fr.fs.adhoc.output;

import com.fr.base.FRContext;

import java.io.File;

/**
 * 即席分析文件管理类
 */
public class ADHOCFileRepository {
    /**
     * Created eagerly when the class loads, so the root is taken from the environment current at
     * that moment and later environment changes do not move it.
     */
    private static ADHOCFileRepository AFR = new ADHOCFileRepository();

    private String path;

    /**
     * 获取实例
     * @return ADHOCFileRepository
     */
    public static ADHOCFileRepository getInstance() {
        return AFR;
    }

    /**
     * 构造函数
     */
    public ADHOCFileRepository() {
        setPath(FRContext.getCurrentEnv().getPath() + File.separator + "adhocReport");
    }

    /**
     * 设置路径
     * @param path 路径
     */
    private void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取指定文件夹
     * @param dirName 文件夹名
     * @return File
     */
    public File getADHOCDirFile(String dirName) {
        // Only builds the File; the folder is not created here, and callers such as
        // generateUnExsitFile create it themselves.
        return new File(this.path, dirName);
    }
}
