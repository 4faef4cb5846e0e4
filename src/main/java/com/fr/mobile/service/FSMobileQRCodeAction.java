/*
 * Builds a QR code image from a server's name and address, stores it as an attachment, records its
 * ID, name and address in FMobileConfig, and answers with the attachment ID. actionCMD strips any
 * query string from the address, encodes the name with Base64 and the address with a per-character
 * shift, and joins the two with a comma. QRCode then turns the GBK bytes of that string into a
 * module matrix. The matrix is painted into the bufImg field, which createGraphics and uploadQRImg
 * then read, so they run only after bufImg and imgSize are set. Only root users or users with
 * mobile manager privilege get an image; others raise NoPrivilegeException.
 */
package com.fr.mobile.service;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.report.cell.painter.barcode.qrcode.QRCode;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成服务器二维码，并将其保存为附件给移动设备连接使用
 */
public class FSMobileQRCodeAction extends ActionNoSessionCMD {
    /**
     * Fixed QR settings: error correction level L, encode mode B, and a starting version of 5 that
     * getCodeOut raises until the data fits.
     */
    private final char ERRORCORRENTLEVEL = 'L';
    private final char ENCODEMODE = 'B';
    private final int VERSION = 5;
    /**
     * Each module is drawn as a 3 by 3 pixel square.
     */
    private final int MODULESIZE = 3;
    private final int BASICIMGSIZE = 21;
    // version和moduleNum=21+ (versionNum-1) *4

    /**
     * 版本每增加1，Qrcode Module数量增加四个。增加版本的过程即增加Qrcode数据
     * 量，可以使Qrcode码承载更多容量的数据。当要表示的数据过大，以至于无法生成
     * Qrcode码时，抛出异常，在版本号++，重新生成
     */
    private final int INCREASEDNUMOFMODULESBYADDVERSION = 4;

    /**
     * Kept in fields, not passed as arguments, so createGraphics and uploadQRImg work on the image
     * made by the current actionCMD call.
     */
    private BufferedImage bufImg;// 生成的Qrcode图像
    private int imgSize;// 图像大小

    @Override
    public String getCMD() {
        return "qrcode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String serverName = WebUtils.getHTTPRequestParameter(req,
                "serverName");
        String serverUrl = WebUtils.getHTTPRequestParameter(req,
                "serverUrl");
        if (StringUtils.isNotEmpty(serverUrl) && serverUrl.indexOf("?") > 0) {
            serverUrl = serverUrl.substring(0, serverUrl.indexOf("?"));
        }
        // 生成二维码的信息： @serverName + "," +@serverUrl
        String serverInfo = encodeServerName(serverName) + ","
                + encodeServerUrl(serverUrl);
        // Privilege is checked after the strings are built but before any image is made or config
        // written.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        long userid = ServiceUtils.getCurrentUserID(req);
        if ((auth != null && auth.isRoot())
                || ModuleControl.getInstance().hasMobileManagerPrivilege(
                        userid)) {
            // 判断生成二维码模块矩阵，如果传入数据在当前版本下不能生成二维码模块矩阵，则进行版本++
            boolean[][] b = getCodeOut(serverInfo.getBytes("GBK"), VERSION);
            // 计算出二维码图像的大小，模块数量*单个模块大小 (the matrix made, of whichever version held the data)
            imgSize = MODULESIZE * b.length;
            // imgbufImg代表二维码，先生成一个二维码大小的矩形Image
            bufImg = new BufferedImage(imgSize, imgSize,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D gs = createGraphics();
            // 根据获得的模块矩阵对Image进行黑色矩形的绘制
            for (int i = 0; i < b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    // b is indexed [column][row]: j runs along x and i along y, and each true
                    // module becomes one filled square at (j*3, i*3).
                    if (b[j][i]) {
                        gs.fillRect(j * MODULESIZE, i * MODULESIZE, MODULESIZE,
                                MODULESIZE);
                    }
                }
            }// for(i)
             // 上传图片
            String id = uploadQRImg(serverName, serverUrl);
            // 返回图片id
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(id);
            writer.flush();
            writer.close();
        } else {
            throw new NoPrivilegeException();
        }
    }

    /**
     * 根据二维码信息生成二维码的模块矩阵，模块为黑色的为true，其余均为false
     */
    private boolean[][] getCodeOut(byte[] qrcodeinfo, int falg)
            throws UnsupportedEncodingException {
        // 创建QRCode对象，设置好初始化参数
        QRCode code = createQRCode(falg);
        // 获得模块矩阵
        boolean[][] p = null;
        try {
            p = code.calQrcode(qrcodeinfo);
        } catch (Exception e) {
            // When calQrcode throws, the same bytes are tried again one version higher,
            // recursively, so the returned matrix comes from the first version that accepted the
            // data.
            p = getCodeOut(qrcodeinfo, falg + 1);
        }
        return p;
    }

    /**
     * 获得模块数量，即模块矩阵的宽度。
     */
    private int getModuleNum() {
        // With VERSION 5 this gives 21 + (5 - 1) * 4 = 37 modules.
        return BASICIMGSIZE + (VERSION - 1) * INCREASEDNUMOFMODULESBYADDVERSION;
    }

    /**
     * 创建QRCode对象，初始化参数，设置容错等级，编码模式和版本
     */
    private QRCode createQRCode(int falg) {
        QRCode code;
        code = new QRCode();
        code.setQrcodeErrorCorrect(ERRORCORRENTLEVEL);
        code.setQrcodeEncodeMode(ENCODEMODE);
        code.setQrcodeVersion(falg);
        return code;
    }

    /**
     * 创建Graphics画笔，将画板填充完整后并将画笔颜色设为黑色，进行二维码的绘制
     */
    private Graphics2D createGraphics() {
        Graphics2D gs = bufImg.createGraphics();
        // A TYPE_INT_RGB image starts black, so clearing it to the white background first makes
        // every module that is not filled later white.
        gs.setBackground(Color.WHITE);
        gs.clearRect(0, 0, imgSize, imgSize);
        // 设定图像颜色> BLACK
        gs.setColor(Color.BLACK);
        return gs;
    }

    /**
     * 将图片保存为附件，并且用生成的ID写到资源文件里
     * 
     * @param serverName
     *            服务器名称(即需要显示给用户看在登陆界面上让用户选择某一个的哪一个服务器)
     * @param serverUrl
     *            服务器地址
     */
    private String uploadQRImg(String serverName, String serverUrl)
            throws Exception {
        // A fresh attachment ID is made on each call; the PNG bytes are registered under it, and
        // the same ID is stored in FMobileConfig, where FSMobileQRCodeService reads it to serve
        // the latest image.
        String id = StableFactory.getAttachmentIDCreator().createID();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(bufImg, "png", bos);
        AttachmentSource.putAttachment(id, new Attachment(id, "image", "crcode",
                bos.toByteArray()));
        FMobileConfig config = FMobileConfig.getInstance();
        config.setQrcodeImageID4FS(id);
        config.setQrcodeServerName(serverName);
        config.setQrcodeServerUrl(serverUrl);
        // Writes the config so the stored ID, name and URL are kept.
        FRContext.getCurrentEnv().writeResource(config);
        return id;
    }

    /**
     * 
     * 加密分为两步：第一步是对serverName进行base64加密 第二步是对serverUrl进行基于模2的移动加密
     */

    private String encodeServerName(String serverName) {
        try {
            // Base64 of the UTF-8 bytes; if UTF-8 is unsupported, the name becomes empty.
            serverName = com.fr.base.Base64.encode(serverName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            serverName = "";
        }
        return serverName;
    }

    private String encodeServerUrl(String serverUrl) {
        String product = "";
        for (int i = 0; i < serverUrl.length(); i++) {
            Character ch = serverUrl.charAt(i);
            // Even positions move up one character code and odd positions move down one, e.g.
            // "http" becomes "isuo".
            if (i % 2 == 0) {
                product = product.concat(String
                        .valueOf(++ch));
            } else {
                product = product.concat(String
                        .valueOf(--ch));
            }
        }
        return product;
    }

}
