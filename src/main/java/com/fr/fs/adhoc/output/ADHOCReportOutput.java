/*
 * Saves ad hoc report files into per-user folders and registers them, and deletes them again by
 * id. Saving picks a free file name, writes the file through ADHOCFile.writeFile, then records an
 * ADHOCReportNode holding the path relative to the user folder; delete resolves that path against
 * the owner's folder. The super manager's nodes are routed through SystemManagerFavoriteAndADHOC
 * and all others through the ADHOC report DAO, so the two sides of every call must agree on that
 * split.
 */
package com.fr.fs.adhoc.output;

import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCFile;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.DateUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * 即席报表输出类
 * 
 */
public class ADHOCReportOutput {

    /**
     * 保存
     * @param adFile    即席分析的类
     * @param userID    用户ID
     * @param fileName  文件名
     * @return    长整型
     * @throws Exception 异常
     */
    public static long saveADHOCReport(ADHOCFile adFile, long userID, String fileName) throws Exception {
        // Rejects negative user ids with -1, except when the id equals the super manager id, which
        // may itself be negative.
        if (userID < 0 && userID != UserControl.getInstance().getSuperManagerID()) {
            return -1;
        }
        File newFile = generateUnExsitFile(String.valueOf(userID), adFile.getSuffix(), fileName);
        // Resolves the same user folder generateUnExsitFile used, so its absolute path is a prefix
        // of newFile's.
        File fileFolder = ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(userID));

        adFile.writeFile(newFile);

        //只传了文件存放的路径（相对用户文件夹），以及报表名称
        ADHOCReportNode node = new ADHOCReportNode(userID, fileName,
                newFile.getAbsolutePath().substring(fileFolder.getAbsolutePath().length()));
        //这里强制设置为-1
        node.setId(-1);
        if (userID == UserControl.getInstance().getSuperManagerID()) {
            SystemManagerFavoriteAndADHOC.getInstance().saveADHOCNode(node);
        } else {
            FSConfig.getInstance().getControl().getADHOCReportDAO().save(node);
        }

        // Returns the id the node holds after saving; it stays -1 unless the save call assigns
        // one.
        return node.getId();
    }

    /**
     * 删除报表
     * @param userID    用户ID
     * @param reportId  报表ID
     * @return          是否删除
     * @throws Exception 异常
     */
    public static boolean deleteADHOCReportById(long userID, long reportId) throws Exception {
        if (userID == UserControl.getInstance().getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().deleteADHOCReportById(reportId);
        }

        // The file is removed only when a node is found; a node owned by another user is left alone.
        ADHOCReportNode node = FSConfig.getInstance().getControl().getADHOCReportDAO().findByID(reportId);
        if (node != null && node.getUserId() != userID) {
            return false;
        }
        if (node != null) {
            //保存的路径是相对于用户文件夹的
            new File(ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(node.getUserId())),
                    node.getPath()).delete();
        }

        // Reached when the node is missing or owned by this user, so the DAO delete runs even when
        // no node was found and no file was removed.
        return FSConfig.getInstance().getControl().getADHOCReportDAO().deleteByID(reportId);
    }


    /**
     * 生成一个不存在的文件名
     * @param dirName
     * @param suffix
     * @param fileName
     * @return
     */
    private static File generateUnExsitFile(String dirName, String suffix, String fileName) {
        File folderFile = ADHOCFileRepository.getInstance().getADHOCDirFile(dirName);
        if (!folderFile.exists()) {
            StableUtils.mkdirs(folderFile);
        }

        // The requested name is tried first, e.g. "sales" with ".cpr" gives "sales.cpr".
        File newFile = new File(folderFile, fileName + suffix);

        // Any name that already exists or resolves outside the user folder, for instance one
        // containing "..", is replaced by a timestamp plus "_" plus a random number from 0 to 999,
        // retried until both conditions pass.
        while (newFile.exists() || !isInsideFolder(folderFile, newFile)) {
            newFile = new File(folderFile, DateUtils.getDate2AllIncludeSSS(new Date()) + "_"
                    + new Random().nextInt(1000) + suffix);
        }

        return newFile;
    }

    private static boolean isInsideFolder(File folderFile, File file) {
        try {
            String folderPath = folderFile.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve "." and ".." segments; appending the separator stops a
            // sibling such as "5x" from matching folder "5", and any IOException counts as
            // outside.
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
