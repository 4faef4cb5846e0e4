package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;

/**
 * A link that sends a mail: the click posts the link's XML to op=fr_email&amp;cmd=sent_email, and the server
 * fills the addresses, subject and text (${...} as in page templates) with the session's values and sends
 * them through the server's EmailManager, with a picture of the report when showTplContent is set.
 */
public class EmailJavaScript implements JavaScript, XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Root tag of toXMLString. The server must read the XML back under the same tag.
     */
    public static final String XML_TAG = "EmailJavaScript";

    private String mailTo = StringUtils.EMPTY;
    private String cc = StringUtils.EMPTY;
    private String bcc = StringUtils.EMPTY;
    private String title = StringUtils.EMPTY;
    private String content = StringUtils.EMPTY;
    // send the report's picture under the text
    private boolean showTplContent = false;

    public EmailJavaScript() {
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowTplContent() {
        return showTplContent;
    }

    public void setShowTplContent(boolean showTplContent) {
        this.showTplContent = showTplContent;
    }

    /**
     * The script of the click: posts this link to the server, which sends the mail.
     */
    public String createJS(Repository repo) {
        // The XML is script-encoded because it is placed inside a single-quoted script string.
        return "FR.ajax({url: FR.servletURL, type: 'POST', data: {op: 'fr_email', cmd: 'sent_email', "
                + "sessionID: FR.SessionMgr.getSessionID(), mailXML: '" + CodeUtils.javascriptEncode(toXMLString())
                + "'}});";
    }

    /**
     * This link as the XML document sent_email reads back (GeneralXMLTools.readStringAsXMLable).
     */
    public String toXMLString() {
        // The writer is flushed and closed before the bytes are taken, so all its text is in the
        // buffer. The bytes are then read as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, this, XML_TAG);
        writer.flush();
        writer.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Fills the addresses, subject and text from the calculator and sends the mail from the configured
     * sender; the picture of the report (may be null) goes under the text. The name space is the
     * request's: it is put on this thread while the values are worked out.
     */
    public void sentMail(Calculator calculator, File templateImage, NameSpace nameSpace)
            throws MessagingException, IOException {
        EmailManager mailManager = ConfigManager.getInstance().getEmailManager();
        // Without a mail configuration nothing is rendered or sent.
        if (mailManager == null) {
            throw new MessagingException("Email Config needed.");
        }
        // The thread's previous name space is put back in finally, even when rendering or sending
        // fails.
        NameSpace old = Calculator.getSavedSessionNameSpace();
        Calculator.putThreadSavedNameSpace(nameSpace);
        try {
            String to = TemplateUtils.renderTpl(calculator, mailTo);
            String ccTo = TemplateUtils.renderTpl(calculator, cc);
            String bccTo = TemplateUtils.renderTpl(calculator, bcc);
            String subject = TemplateUtils.renderTpl(calculator, title);
            String text = TemplateUtils.renderTpl(calculator, content);
            // Only the report picture is attached. The file argument is null.
            mailManager.send(to, ccTo, bccTo, null, subject, text, (File) null, templateImage);
        } finally {
            Calculator.putThreadSavedNameSpace(old);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("EmailAttr".equals(tag)) {
            // Missing attributes read as empty strings. The text comes from the Content element.
            mailTo = reader.getAttrAsString("mailTo", StringUtils.EMPTY);
            cc = reader.getAttrAsString("cc", StringUtils.EMPTY);
            bcc = reader.getAttrAsString("bcc", StringUtils.EMPTY);
            title = reader.getAttrAsString("title", StringUtils.EMPTY);
            showTplContent = reader.getAttrAsBoolean("showTplContent", false);
        } else if ("Content".equals(tag)) {
            content = GeneralXMLTools.elementValue(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailAttr").attr("mailTo", mailTo).attr("cc", cc).attr("bcc", bcc)
                .attr("title", title).attr("showTplContent", showTplContent).end();
        // A null content is written as empty text.
        writer.startTAG("Content").textNode(content == null ? "" : content).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The fields are strings and a boolean, so the shallow copy shares nothing that can
        // change.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmailJavaScript)) {
            return false;
        }
        EmailJavaScript other = (EmailJavaScript) obj;
        return ComparatorUtils.equals(mailTo, other.mailTo) && ComparatorUtils.equals(cc, other.cc)
                && ComparatorUtils.equals(bcc, other.bcc) && ComparatorUtils.equals(title, other.title)
                && ComparatorUtils.equals(content, other.content) && showTplContent == other.showTplContent;
    }

    public int hashCode() {
        // Only mailTo and title are hashed. Both are compared in equals, so equal links hash
        // alike.
        return (mailTo == null ? 0 : mailTo.hashCode()) * 31 + (title == null ? 0 : title.hashCode());
    }
}
