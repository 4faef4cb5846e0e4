/*
 * Base for data sources stored as one XML file that may be encrypted, also carrying a designer
 * version and a preview type. export buffers the subclass's mainContent inside its openTag
 * element, appends DesignerVersion and PreviewType elements, then runs the bytes through
 * XMLEncryptUtils.encodeInputStream before writing them to the caller's stream. readExtra reads
 * those two values back; reading the stream itself is left to subclasses.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * 每个文件等同于一个数据源.
 * <p/>
 * 实现了一个entity, 附带有名字(该名字其实等同于文件名).
 *
 */
public abstract class IOFile extends AbstractTableDataSource {


    /**
     * Stays null until readExtra finds a DesignerVersion attribute.
     */
    private String designerVersion = null;

    protected XMLVersion xmlVersion = null;

    //预览类型
    private int previewType;

    /**
     * Values stored in previewType; 0 is also the readExtra fallback when the attribute is absent.
     */
    public static final int DEFAULT_PREVIEW_TYPE = 0;//默认预览
    public static final int WRITE_PREVIEW_TYPE = 1;//填报预览
    public static final int ANA_PREVIEW_TYPE = 2;//决策预览

    public IOFile() {
    }

    public abstract void readStream(InputStream in) throws Exception;

    /**
     * 将当前文件内容(按需加密后)写入输出流, 写完后关闭该流.
     */
    public boolean export(OutputStream out) throws Exception {
        //生成输出内容
        ByteArrayOutputStream fbos = new ByteArrayOutputStream();
        // Output goes to memory first because encryption needs the whole XML text at once.
        XMLPrintWriter writer = XMLPrintWriter.create(fbos);

        writer.startTAG(openTag());

        mainContent(writer);

        writeExtra(writer);

        writer.end();

        writer.flush();
        writer.close();

        // When no key is set, or the key flag is not matched, the same bytes come back
        // unencrypted.
        InputStream fin = XMLEncryptUtils.encodeInputStream(new ByteArrayInputStream(fbos.toByteArray()));

        ByteArrayOutputStream fout = new ByteArrayOutputStream();

        int i1;
        while ((i1 = fin.read()) != -1) {
            fout.write(i1);
        }

        fout.writeTo(out);

        // The caller's stream is closed here, so nothing can be written to it after export
        // returns.
        out.flush();
        out.close();
        fout.flush();
        fout.close();
        return true;
    }

    protected abstract String openTag();

    protected abstract void mainContent(XMLPrintWriter writer);

    protected void readExtra(XMLableReader reader) {

        if (!reader.isChildNode()) {
            return;
        }

        // The field is overwritten only when the attribute exists, so a node without it keeps the
        // earlier value.
        String designerVersion = reader.getAttrAsString("DesignerVersion", null);
        if (designerVersion != null) {
            this.designerVersion = designerVersion;
            if (isHigherThanCurrent(this.designerVersion)) {
                FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Server-version-warging"));
            }
        }
        previewType = reader.getAttrAsInt("PreviewType", DEFAULT_PREVIEW_TYPE);

    }

    public String getXMLDesignerVersion() {
        return designerVersion;
    }

    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    protected boolean isHigherThanCurrent(String designerVersion) {
        // Blank input is never higher; otherwise it is compared with the same fixed string
        // writeExtra stores, so files written by this code compare equal and raise no warning.
        if (StringUtils.isBlank(designerVersion)) {
            return false;
        } else if (ComparatorUtils.compare(designerVersion, "HBA") > 0) {
            return true;
        }
        return false;
    }

    private void writeExtra(XMLPrintWriter writer) {
        // This fixed value is what isHigherThanCurrent compares later reads against.
        writer.startTAG("DesignerVersion").attr("DesignerVersion", "HBA");
        writer.end();

        writer.startTAG("PreviewType").attr("PreviewType", previewType);
        writer.end();
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }
}
