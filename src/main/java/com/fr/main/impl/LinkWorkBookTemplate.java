package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A book that stands for another template of the env, named by its path under reportlets (a linked
 * sub-report): the template is read when the book is executed.
 */
public class LinkWorkBookTemplate extends WorkBook {

    private static final long serialVersionUID = 1L;

    private String templatePath;

    public LinkWorkBookTemplate() {
    }

    public LinkWorkBookTemplate(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * The linked template as it is in the env now.
     */
    public TemplateWorkBook getLinkedTemplate() throws Exception {
        // Read again on every call, so each execution sees the template's current content.
        return TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), templatePath);
    }

    /**
     * Only execution goes to the linked template. The other inherited methods still use this
     * book's own sheets and settings.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        try {
            return getLinkedTemplate().execute(parameterMap, actor);
        } catch (Exception e) {
            // execute declares no checked exception, so read failures become unchecked, with the
            // cause kept.
            throw new IllegalStateException("can't read the linked template " + templatePath, e);
        }
    }

    public void readXML(XMLableReader reader) {
        // The path comes from this element's attribute or from a TemplatePath child. A missing
        // attribute keeps the current path.
        if (reader.isAttr()) {
            String path = reader.getAttrAsString("path", null);
            if (path != null) {
                templatePath = path;
            }
        } else if ("TemplatePath".equals(reader.getTagName())) {
            templatePath = reader.getAttrAsString("path", templatePath);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the path is written; inherited sheets, data sets and settings are not saved.
        writer.startTAG("TemplatePath").attr("path", templatePath).end();
    }
}
