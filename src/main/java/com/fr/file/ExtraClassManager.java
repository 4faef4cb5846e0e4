/*
 * Holds one shared set of optional extension objects, each built by reflection from a class name
 * found in the configuration file named by fileName. getInstance creates the instance lazily and
 * calls readXMLFile. readXML maps each child tag to a setter or adder that loads the class and
 * calls its no-arg constructor. A listener registered at class load drops the cached instance when
 * the environment changes, so the next getInstance builds and reads a fresh one. writeXML emits
 * only an empty root tag, so configured classes are never written back.
 */
package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.ReportPretreatment;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在Filemanager基础上添加的classManager.
 * 
 */
public class ExtraClassManager extends XMLFileManager {

    /**
     * Root tag name used by writeXML.
     */
    private static final String XML_TAG = "ExtraClassManager";
    /**
     * Cached instance; null until the first getInstance call and again after each environment
     * change. Guarded by the class monitor shared by getInstance and envChanged.
     */
    private static ExtraClassManager classManager = null;

    /**
     * Keyed by each changer's own getFileName value, not by its class name, so a later changer
     * reporting the same file name replaces the earlier one.
     */
    private Map<String, JavaScriptChanger> jsChangerMap = new HashMap<String, JavaScriptChanger>();
    private AttachmentDownloader attachmentDownLoader = null;

    private EmailProvider emailProvider = null;
    private ExcelExportCellValueProvider exportCellValueProvider = null;
    private PrintCellValueProvider printCellValueProvider = null;
    private WebFileImporter webFileImporter = null;

    private RequestParameterHandler requestParameterHandler = null;
    private RequestParameterCollector requestParameterCollector = null;

    private NoPrivilegeDirector noPrivilegeDirector = null;
    /**
     * Unlike the single-valued slots, every WebService tag appends here. Two tags naming the same
     * class give two separate instances.
     */
    private List<Service> services = new ArrayList<Service>();
    private ReportPretreatment pretreatment = null;

    static {
        // Runs once when the class is loaded, so one listener serves every instance created later.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    /**
     * 返回ClassManager
     * 
     * @return 返回ClassManager
     */
    public synchronized static ExtraClassManager getInstance() {
        // Both this method and envChanged are static synchronized on the same class lock, so a
        // reset cannot slip between this null check and the assignment.
        if (classManager == null) {
            classManager = new ExtraClassManager();
            // The file is read while the lock is still held, so other callers of getInstance wait
            // until the fields are filled rather than seeing an empty manager.
            classManager.readXMLFile();
        }
        return classManager;
    }

    private static synchronized void envChanged() {
        // Only the cached reference is cleared; callers already holding the old instance keep its
        // plugin objects.
        classManager = null;
    }

    /**
     * 返回附件下载器.
     * 
     * @return 返回附件下载器.
     */
    public AttachmentDownloader getAttachmentDownLoader() {
        return attachmentDownLoader;
    }

    /**
     * 设置附件下载器.
     * 
     * @param class_ 类名
     */
    public void setAttachmentDownLoader(String class_) {
        // A null or blank name is ignored and the current value is kept. Any failure, such as an
        // unknown class, no accessible no-arg constructor, or a class of the wrong type
        // (ClassCastException), is logged and also leaves the field unchanged. Each other setter
        // below follows the same rule.
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.attachmentDownLoader = (AttachmentDownloader) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 电子邮件供应商
     *
     * @return 电子邮件供应商
     */
    public EmailProvider getEmailProvider() {
        return emailProvider;
    }

    /**
     * 设置电邮供应商
     *
     * @param class_ 类名
     */
    public void setEmailProvider(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.emailProvider = (EmailProvider) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 返回指向Excel导出时的Cell转换器
     * @return 返回指向Excel导出时的Cell转换器
     */
    public ExcelExportCellValueProvider getExportCellValueProvider() {
        return exportCellValueProvider;
    }


    public void setExportCellValueProvider(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.exportCellValueProvider = (ExcelExportCellValueProvider) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }

        }
    }


    /**
     * 返回打印时的Cell转换器
     * @return 返回打印时的Cell转换器
     */
    public PrintCellValueProvider getPrintCellValueProvider() {
        return printCellValueProvider;
    }


    public void setPrintCellValueProvider(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.printCellValueProvider = (PrintCellValueProvider) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


    /**
     * 返回指定文件名对应的处理器.
     * 
     * @param fileName
     *            文件名
     * @return 返回指定文件名对应的处理器.
     */
    public JavaScriptChanger getJSChanger(String fileName) {
        // Returns null when no changer registered for that file name.
        return jsChangerMap.get(fileName);
    }

    /**
     * 添加JavaScriptChanger.
     * 
     * @param class_
     *            类名
     */
    public void addJSChanger(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                JavaScriptChanger changer = (JavaScriptChanger) Class.forName(class_).newInstance();
                // getFileName is called right after construction; if it throws, the changer is
                // logged and not stored.
                jsChangerMap.put(changer.getFileName(), changer);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return noPrivilegeDirector;
    }

    public void setNoPrivilegeDirector(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.noPrivilegeDirector = (NoPrivilegeDirector) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


   public WebFileImporter getWebFileImporter() {
       return webFileImporter;
   }

   public void setWebFileImporter(String class_
   ) {
       if (StringUtils.isNotBlank(class_
       )) {
           try {
               this.webFileImporter = (WebFileImporter) Class.forName(class_
               ).newInstance();
           } catch (Exception e) {
               FRLogger.getLogger().error(e.getMessage(), e);
           }
       }
   }

    public RequestParameterHandler getRequestParameterHandler() {
        return requestParameterHandler;
    }

    public void setRequestParameterHandler(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.requestParameterHandler = (RequestParameterHandler) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public RequestParameterCollector getRequestParameterCollector() {
        return requestParameterCollector;
    }

    public void setRequestParameterCollector(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.requestParameterCollector = (RequestParameterCollector) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Service[] getServices() {
        // Builds a new array on each call, in the order the WebService tags were read, so changing
        // the returned array does not touch the list.
        return services.toArray(new Service[services.size()]);
    }

    /**
     * Private, so services can only be added while readXML processes the configuration.
     */
    private void addService(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                Class<?> classObj = Class.forName(class_);
                services.add((Service) classObj.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ReportPretreatment getPretreatment() {
        return pretreatment;
    }

    public void setPretreatment(String class_) {
        if (StringUtils.isNotBlank(class_)) {
            try {
                this.pretreatment = (ReportPretreatment) Class.forName(class_).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
    /**
     * 返回文件名.
     * 
     * @return 文件名.
     */
    public String fileName() {
        // Name of the configuration file this manager is bound to.
        return "extra.xml";
    }

    /**
     * 读取信息
     * 
     * @param reader
     *            XML文件读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, and tags not listed below are ignored. A missing class
        // attribute yields "", which each setter skips.
        if (reader.isChildNode()) {
        	if (reader.getTagName().equals("AttachmentDownloader")) {
                String classTag = reader.getAttrAsString("class", "");
                this.setAttachmentDownLoader(classTag);
            } else if (reader.getTagName().equals("EmailProvider")) {
                String classTag = reader.getAttrAsString("class", "");
                this.setEmailProvider(classTag);
            } else if (reader.getTagName().equals("ExcelExportCellValueProvider")) {
                String classTag = reader.getAttrAsString("class", "");
                this.setExportCellValueProvider(classTag);
            } else if (reader.getTagName().equals("PrintCellValueProvider")) {
                String classTag = reader.getAttrAsString("class", "");
                this.setPrintCellValueProvider(classTag);
            } else if (reader.getTagName().equals("JavaScriptChanger")) {
                String classTag = reader.getAttrAsString("class", "");
                this.addJSChanger(classTag);
            } else if (reader.getTagName().equals("WebFileImporter")) {
                this.setWebFileImporter(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("RequestParameterHandler")) {
                this.setRequestParameterHandler(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("RequestParameterCollector")) {
                this.setRequestParameterCollector(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("NoPrivilegeDirector")) {
                this.setNoPrivilegeDirector(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebService")) {
                this.addService(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("ReportPretreatment")) {
                this.setPretreatment(reader.getAttrAsString("class", ""));
            }
        }
    }

    /**
     * 写入信息
     * 
     * @param writer
     *            XML文件生成器
     */
    public void writeXML(XMLPrintWriter writer) {
        // Opens and closes the root tag with no children, so none of the loaded classes are saved.
        writer.startTAG(XML_TAG);
        writer.end();
    }
}
