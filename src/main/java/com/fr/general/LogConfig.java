/*
 * Holds eight on/off switches that choose which kinds of log records are kept, and shares them
 * through one static instance. registerLogConfig replaces that instance, and getLogConfig creates
 * an all-off one if none has been registered. readXML sets each switch from an attribute and
 * defaults it to false. writeXML writes an attribute only for switches that are on, so a missing
 * attribute and false mean the same thing.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class LogConfig implements XMLable {

    public static String XML_TAG = "LOGCNG";
    /**
     * Stays null until registerLogConfig is called or getLogConfig is first called.
     */
    private static LogConfig config = null;

    /**
     * Replaces the shared instance outright; passing null makes the next getLogConfig build a
     * fresh config with every switch off.
     */
    public static void registerLogConfig(LogConfig config) {
        LogConfig.config = config;
    }

    /**
     * Lazily creates the shared instance, so callers never get null even when nothing was
     * registered.
     */
    public static LogConfig getLogConfig() {
        if (config == null) {
            config = new LogConfig();
        }
        return config;
    }


    private boolean recordExe4page = false; //记录分页预览下的执行时间
    private boolean recordExe4view = false; //记录模板预览下的执行时间
    private boolean recordExe4edit = false; //记录模板编辑下预览的执行时间
    private boolean recordExe4form = false; //记录表单设置下的执行时间
    private boolean recordExe4write = false; //记录表单提交下的执行时间

    private boolean recordExp = false; //记录导出日志
    private boolean recordPrt = false; //记录打印日志

    private boolean recordErr = false; //记录错误日志
    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    public boolean isRecordExe4edit() {
        return recordExe4edit;
    }

    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only attribute events are handled, and other reader events leave the fields as they
        // were. Every switch is assigned here, so an attribute missing from the element turns off
        // a switch that was on before reading.
        if (reader.isAttr()) {
            recordExe4page = reader.getAttrAsBoolean("exe4page", false);
            recordExe4view = reader.getAttrAsBoolean("exe4view", false);
            recordExe4edit = reader.getAttrAsBoolean("exe4edit", false);
            recordExe4form = reader.getAttrAsBoolean("exe4form", false);
            recordExe4write = reader.getAttrAsBoolean("exe4write", false);
            recordExp = reader.getAttrAsBoolean("exp", false);
            recordPrt = reader.getAttrAsBoolean("prt", false);
            recordErr = reader.getAttrAsBoolean("err", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // For example, with only recordExp and recordErr on, this writes the LOGCNG element with
        // just exp="true" and err="true". Switches that are off are left out, and readXML reads
        // them back as false.
        writer.startTAG(XML_TAG);
        if(recordExe4page){
            writer.attr("exe4page", true);
        }
        if(recordExe4view){
            writer.attr("exe4view", true);
        }
        if(recordExe4edit){
            writer.attr("exe4edit", true);
        }
        if(recordExe4form){
            writer.attr("exe4form", true);
        }
        if(recordExe4write){
            writer.attr("exe4write", true);
        }
        if(recordExp){
            writer.attr("exp", true);
        }
        if(recordPrt){
            writer.attr("prt", true);
        }
        if(recordErr){
            writer.attr("err", true);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy, and every instance field is a primitive
        // boolean, so the copy's switches change independently of the original.
        LogConfig cng = (LogConfig) super.clone();
        return cng;
    }
}
