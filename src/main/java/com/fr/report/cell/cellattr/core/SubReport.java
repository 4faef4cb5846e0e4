/*
 * Holds a template workbook together with parameter name-value pairs and a flag for taking the
 * owner report's parameters, and runs the template into a ResultSubReport. execute passes the
 * given parameters and the page actor to the template and wraps the computed workbook. readXML and
 * writeXML share three child elements: SubReportAttr for the flag, packee for the template and its
 * class name, and KVS for the parameters. clone copies the template and each pair.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.FRContext;
import com.fr.base.core.KV;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 表示子页.
 * 子页实质上是一个模版工作簿.
 *
 */
public class SubReport implements XMLable {
    public static final String XML_TAG = "SubReport";

    private TemplateWorkBook packee;

    /**
     * Parameter pairs; the array may be null and its entries may be null.
     */
    private KV[] parameterKVS;

    // 是否继承父报表的参数 默认是false,即否
    private boolean isExtendOwnerParameters = false;

    /**
     * 空的构造函数.
     *
     */
    public SubReport() {
        this(new WorkBook());
    }

    /**
     * 构造一个SubReport.
     * @param packee 模版工作簿
     */
    public SubReport(TemplateWorkBook packee) {
        this.packee = packee;
    }

    /**
     * Getter.
     * @return 得到这个子页的模板工作簿
     */
    public TemplateWorkBook getPackee() {
        return packee;
    }

    /**
     * Setter.
     * @param renv 模板工作簿
     */
    public void setPackee(TemplateWorkBook renv) {
        packee = renv;
    }

    /**
     * 得到参数名值对.
     *
     * @return 设置的参数名值对
     */
    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    /**
     * 设置参数名值对.
     * @param parameter 参数名值对
     */
    public void setParameterKVS(KV[] parameter) {
        this.parameterKVS = parameter;
    }

    /**
     * 子报表是否继承父报表的参数值.
     *
     * @return true表示继承，false不继承.
     */
    public boolean isExtendOwnerParameters() {
        return isExtendOwnerParameters;
    }

    /**
     * 设置是否继承父报表的参数值.
     * @param isExtend true表示继承，false不继承.
     */
    public void setExtendOwnerParameters(boolean isExtend) {
        this.isExtendOwnerParameters = isExtend;
    }

    /**
     * 执行.
     *
     * @param parameters     环境参数
     * @return 执行后的结果子页
     */
    public ResultSubReport execute(Map parameters) {
        // Runs the template with the page actor; parameterKVS and the inheritance flag are not
        // read here.
        return new ResultSubReport(
            packee.execute(parameters, ActorFactory.getActor("page")));
    }

    /**
     * 读取XML文件.
     * @param reader  xml流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("packee")) {
                String clsName = reader.getAttrAsString("class", null);
                if (clsName != null) {
                    try {
                        Object obj = null;
                        // Class names ending in LinkReportTemplate or LinkWorkBookTemplate are
                        // matched by suffix only and always mapped to LinkWorkBookTemplate,
                        // whatever their package.
                        if (clsName.endsWith(".LinkReportTemplate") || clsName.endsWith(".LinkWorkBookTemplate")) {//link
                            obj = new LinkWorkBookTemplate();
                        } else {
                            obj = Class.forName(clsName).newInstance();
                        }
                        if (obj instanceof TemplateWorkBook) {
                            TemplateWorkBook template = (TemplateWorkBook) obj;
                            this.setPackee(template);
                            reader.readXMLObject(template);
                        } else if (obj instanceof TemplateReport) {
                            TemplateWorkBook wbTpl = new WorkBook();
                            wbTpl.addReport("Compatible0651WorkSheet", (TemplateReport) obj);
                            this.setPackee(wbTpl);
                            reader.readXMLObject((Report) obj);
                            wbTpl.setReportName(0, "sheet1");
                        }
                    } catch (Exception exp) {
                        // Errors while creating or reading the template are logged and not
                        // rethrown.
                        FRContext.getLogger().error("Failed to read subReport" + exp.getMessage());
                    }
                }
            } else if ("KVS".equals(tagName) || "KTVS".equals(tagName)) {
                this.parameterKVS = KV.readKTVArray(reader);
            } else if ("SubReportAttr".equals(tagName)) {
                String taValue = reader.getAttrAsString("extendOwnerParameter", null);
                // A missing attribute leaves the flag at its current value, which is false by
                // default.
                if (taValue != null) {
                    this.isExtendOwnerParameters = Boolean.valueOf(taValue);
                }
            }
        }
    }

    /**
     * 把参数缓存写入xml文件.
     * @param writer  xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SubReportAttr");
        // The attribute is written only when true; readXML leaves a missing attribute at the false
        // default, so both values survive a write and read.
        if (this.isExtendOwnerParameters == true) {
            writer.attr("extendOwnerParameter", this.isExtendOwnerParameters);
        }
        writer.end();

        writer.startTAG("packee").attr("class", this.packee.getClass().getName());
        packee.writeXML(writer);
        writer.end();

        writer.startTAG("KVS");
        // A null array writes an empty KVS element and null entries are skipped, so after a write
        // and read the array holds only the non-null pairs.
        int len = parameterKVS == null ? 0 : parameterKVS.length;
        for (int i = 0; i < len; i++) {
            if (parameterKVS[i] != null) {
                parameterKVS[i].writeXML(writer);
            }
        }
        writer.end();
    }

    /**
     *  克隆
     *  @return Report 复制的对象
     */
    public Object clone() throws CloneNotSupportedException {
        SubReport newSubReport = (SubReport) super.clone();
        newSubReport.setPackee((TemplateWorkBook) packee.clone());
        // Each pair is cloned into its own position and null slots stay null, so the copy has the
        // same length as the original.
        if (parameterKVS != null) {
            java.util.List listKVS = new java.util.ArrayList();
            for (int i = 0; i < parameterKVS.length; i++) {
                if (parameterKVS[i] == null) {
                    listKVS.add(null);
                } else {
                    listKVS.add(parameterKVS[i].clone());
                }
            }
            KV[] kvs = (KV[]) listKVS.toArray(new KV[listKVS.size()]);
            newSubReport.setParameterKVS(kvs);
        }
        return newSubReport;
    }
}
