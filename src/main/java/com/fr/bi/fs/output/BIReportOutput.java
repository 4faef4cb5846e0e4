/*
 * Writes a BI design report to a file under the user's BI directory and records it as a
 * BIReportNode, and deletes both again. The super manager's nodes go through
 * SystemManagerFavoriteAndADHOC, and other users' nodes go through the configured BIReportDAO;
 * saving and deleting pick the store by the same id comparison. A node keeps its file path
 * relative to the user's BI directory: saveBIReport cuts off the directory prefix, and
 * deleteBIReportById resolves the path against that directory again.
 */
package com.fr.bi.fs.output;

import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.DateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.Date;
import java.util.Random;

//BI 报表写输出类
public class BIReportOutput {
    /**
     * 如果用户身份正确，保存bi报表文件
     *
     * @param report   报表
     * @param userId   用户
     * @param fileName 报表名
     * @param reportId 报表id
     * @return 保存后的报表id
     */
    public static long saveBIReport(BIDesignReport report, long userId, String fileName, long reportId, boolean isMining) throws Exception {
        // A negative userId is rejected with -1 unless it equals the super manager's id;
        // non-negative ids always proceed.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return -1;
        }
        File biDir = BIFileRepository.getInstance().getBIDirFile(userId);
        File file = null;
        BIReportNode biReportNode = null;
        // Directory path length plus one for the separator, so substring gives the path relative
        // to biDir; for example, "/data/bi/7" has length 10, so "/data/bi/7/a.cpt" becomes
        // "a.cpt".
        int beginIndex = biDir.getAbsolutePath().length() + 1;
        // A negative reportId means a new report, which gets a freshly generated unused file and a
        // new node.
        if (reportId < 0) {
            file = generateUnExsitFile(userId, report.getSuffix(), fileName);
            biReportNode = new BIReportNode(userId, fileName, file.getAbsolutePath().substring(beginIndex));
        } else {
            // For an existing id the node is read from the store that matches the user; if found,
            // its modify time is updated and its stored path is reused, so the file is overwritten
            // in place.
            if (userId == UserControl.getInstance().getSuperManagerID()) {
                biReportNode = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodeById(reportId);
            } else {
                biReportNode = FSConfig.getInstance().getControl().getBIReportDAO().findByID(reportId);
            }
            if (biReportNode != null) {
                biReportNode.updateLastModifyTime();
                file = new File(biDir, biReportNode.getPath());
            } else {
                // An id with no stored node falls back to the new-report path.
                file = generateUnExsitFile(userId, report.getSuffix(), fileName);
                biReportNode = new BIReportNode(userId, fileName, file.getAbsolutePath().substring(beginIndex));
            }
        }
        // Mining reports are marked by the description "isMining"; otherwise the description is
        // left unchanged.
        if (isMining) {
            biReportNode.setDescription("isMining");
        }
        // The file is written before the node is saved, so a write failure throws without
        // persisting the node.
        report.writeFile(file);
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            SystemManagerFavoriteAndADHOC.getInstance().saveOrUpdateBINode(biReportNode);
        } else {
            FSConfig.getInstance().getControl().getBIReportDAO().saveOrUpdate(biReportNode);
        }
        return biReportNode.getId();
    }

    /**
     * 根据id删除对应的bi报表信息以及相关的文件
     *
     * @param userId   用户
     * @param reportId 报表id
     * @return 删除是否成功
     */
    public static boolean deleteBIReportById(long userId, long reportId) throws Exception {

        BIReportNode reportNode = null;
        boolean isDeleted = false;

        // The node is read before deletion so its path is still available for removing the file.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            reportNode = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodeById(reportId);
            isDeleted = SystemManagerFavoriteAndADHOC.getInstance().deleteBIReportById(reportId);
        } else {
            reportNode = FSConfig.getInstance().getControl().getBIReportDAO().findByID(reportId);
            isDeleted = FSConfig.getInstance().getControl().getBIReportDAO().deleteByID(reportId);
        }
        // The file is removed only when a node existed and the store reported success.
        if (reportNode != null && isDeleted) {
			String path = reportNode.getPath();
			
            path = CodeUtils.decodeText(path);
            String dirName = BIFileRepository.getInstance().getBIDirName(userId);
			// If the decoded path contains the directory name between backslashes, everything
			// before it is cut; for example, "C:\x\dir\r.cpt" with dirName "dir" finds index 4 and
			// keeps "\r.cpt".
			int index = path.lastIndexOf("\\" + dirName + "\\");
			if (index > -1) {
				path = path.substring(index + ("\\" + dirName).length());
			}
            File biDir = BIFileRepository.getInstance().getBIDirFile(userId);
            // The result of File.delete is ignored, so the return value reflects only the store
            // deletion.
            new File(biDir, path).delete();
        }
        return isDeleted;
    }

    /**
     * Creates the BI directory if it is missing, then builds names from the current time down to
     * milliseconds, "_", a random number from 0 to 999 and the suffix, retrying until no file of
     * that name exists; the file itself is not created here.
     */
    private static File generateUnExsitFile(long userId, String suffix, String fileName) throws Exception {
        File biDir = BIFileRepository.getInstance().getBIDirFile(userId);
        if (!biDir.exists()) {
            StableUtils.mkdirs(biDir);
        }
        File file = new File(biDir, DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + new Random().nextInt(1000) + suffix);
        while (file.exists()) {
            file = new File(biDir, DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + new Random().nextInt(1000) + suffix);
        }
        return file;
    }
}
