package com.fr.base;

import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * The server's mail settings (SMTP host, sender, login) and the contacts data set; sends mails
 * with attached files and an inline picture of the report. Kept in config.xml as &lt;EmailManager&gt;.
 */
public class EmailManager implements XMLable {
    public static final String XML_TAG = "EmailManager";
    private static final int DEFAULT_PORT = 25;
    private static final String IMAGE_ID = "report-image";

    private String mailHost = StringUtils.EMPTY;
    private String fromEmailAddress = StringUtils.EMPTY;
    private String user = StringUtils.EMPTY;
    private String password = StringUtils.EMPTY;

    // the data set of contacts and its columns
    private String contactsTableDataName = StringUtils.EMPTY;
    private String contactsNameCol = StringUtils.EMPTY;
    private String contactsFullNameCol = StringUtils.EMPTY;
    private String contactsAddressCol = StringUtils.EMPTY;

    // made from the settings on the first send, dropped by resetMailProperties
    private transient Session session;

    public EmailManager() {
    }

    /**
     * The SMTP host, optionally "host:port".
     */
    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getContactsTableDataName() {
        return contactsTableDataName;
    }

    public void setContactsTableDataName(String contactsTableDataName) {
        this.contactsTableDataName = contactsTableDataName;
    }

    public String getContactsNameCol() {
        return contactsNameCol;
    }

    public void setContactsNameCol(String contactsNameCol) {
        this.contactsNameCol = contactsNameCol;
    }

    public void setContactsFullNameCol(String contactsFullNameCol) {
        this.contactsFullNameCol = contactsFullNameCol;
    }

    public String getContactsAddressCol() {
        return contactsAddressCol;
    }

    public void setContactsAddressCol(String contactsAddressCol) {
        this.contactsAddressCol = contactsAddressCol;
    }

    /**
     * Makes the next send use the settings as they are now.
     */
    public synchronized void resetMailProperties() {
        session = null;
    }

    private synchronized Session getSession() {
        if (session == null) {
            Properties props = new Properties();
            // The port follows the last colon. Example: "h:587" gives host "h" and port 587. "h:x"
            // keeps the whole text as the host with port 25. A leading colon (colon at 0) is not
            // treated as a port.
            String host = StringUtils.isBlank(mailHost) ? "" : mailHost.trim();
            int port = DEFAULT_PORT;
            int colon = host.lastIndexOf(':');
            if (colon > 0) {
                try {
                    port = Integer.parseInt(host.substring(colon + 1).trim());
                    host = host.substring(0, colon).trim();
                } catch (NumberFormatException e) {
                    // not a port: the whole text is the host
                }
            }
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", String.valueOf(port));
            Authenticator auth = null;
            // Login is used only when a user is set. A null password is sent as empty.
            if (StringUtils.isNotEmpty(user)) {
                props.put("mail.smtp.auth", "true");
                // The login is fixed when the session is made. Later setUser or setPassword calls
                // take effect only after resetMailProperties or readXML drops the session.
                final PasswordAuthentication login = new PasswordAuthentication(user, password == null ? "" : password);
                auth = new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return login;
                    }
                };
            }
            // Session.getInstance rather than the shared default session, so every new session
            // uses these properties.
            session = Session.getInstance(props, auth);
        }
        return session;
    }

    /**
     * Sends a mail with one attached file and the picture of the report; either may be null.
     */
    public void send(String to, String cc, String bcc, String from, String subject, String content,
                     File file, File image) throws MessagingException, IOException {
        send(to, cc, bcc, from, subject, content, file == null ? null : new File[]{file}, image);
    }

    /**
     * Sends a mail. Addresses are separated by ',' or ';'; an empty from takes the configured
     * sender. A picture is shown under the text; files are attached.
     */
    public void send(String to, String cc, String bcc, String from, String subject, String content,
                     File[] files, File image) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(getSession());
        // A non-blank from, trimmed, overrides the configured sender.
        message.setFrom(new InternetAddress(StringUtils.isNotBlank(from) ? from.trim() : fromEmailAddress));
        setRecipients(message, Message.RecipientType.TO, to);
        setRecipients(message, Message.RecipientType.CC, cc);
        setRecipients(message, Message.RecipientType.BCC, bcc);
        // No address in to, cc or bcc is an error, raised before the body is built.
        if (message.getAllRecipients() == null) {
            throw new MessagingException("No recipient.");
        }
        // The subject is encoded as UTF-8, and a null subject is sent empty.
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart body = new MimeBodyPart();
        String text = content == null ? "" : content;
        // A picture that is null, missing or not a regular file gives a plain-text body.
        if (image != null && image.isFile()) {
            // the text, then the picture, in one HTML part that shows the picture inline
            MimeMultipart related = new MimeMultipart("related");
            MimeBodyPart html = new MimeBodyPart();
            // The text is HTML-encoded so it shows as written. The img refers to the picture by
            // cid, which must match the content ID set below.
            html.setContent("<div>" + CodeUtils.htmlEncode(text) + "</div><img src=\"cid:"
                    + IMAGE_ID + "\">", "text/html; charset=UTF-8");
            related.addBodyPart(html);
            MimeBodyPart picture = new MimeBodyPart();
            picture.setDataHandler(new DataHandler(new FileDataSource(image)));
            // The Content-ID header wraps IMAGE_ID in angle brackets; the cid: reference above
            // uses it without them.
            picture.setContentID("<" + IMAGE_ID + ">");
            picture.setDisposition(MimeBodyPart.INLINE);
            picture.setFileName(image.getName());
            related.addBodyPart(picture);
            body.setContent(related);
        } else {
            body.setText(text, "UTF-8");
        }
        mixed.addBodyPart(body);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Null entries and paths that are not regular files are skipped without error.
                if (files[i] != null && files[i].isFile()) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(files[i]);
                    mixed.addBodyPart(attachment);
                }
            }
        }
        message.setContent(mixed);
        // Updates the message headers from the content before sending.
        message.saveChanges();
        Transport.send(message);
    }

    private static void setRecipients(MimeMessage message, Message.RecipientType type, String addresses)
            throws MessagingException {
        if (StringUtils.isNotBlank(addresses)) {
            // ';' becomes ',' because InternetAddress.parse splits on commas. With strict false,
            // loosely written addresses are accepted.
            message.setRecipients(type, InternetAddress.parse(addresses.replace(';', ','), false));
        }
    }

    /**
     * The contacts of the contacts data set, each {text: full name (or name), value: address};
     * rows without an address are left out. Empty when no data set is set or it can't be read.
     */
    public JSONArray getAllMailUsers() throws Exception {
        JSONArray users = new JSONArray();
        // Both the data set name and the address column are needed, or the result is empty.
        if (StringUtils.isBlank(contactsTableDataName) || StringUtils.isBlank(contactsAddressCol)) {
            return users;
        }
        TableData tableData = DatasourceManager.getInstance().getTableData(contactsTableDataName);
        if (tableData == null) {
            return users;
        }
        // The model is released in the finally below, even when reading a row throws.
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        try {
            int nameIndex = columnIndex(model, contactsNameCol);
            int fullNameIndex = columnIndex(model, contactsFullNameCol);
            int addressIndex = columnIndex(model, contactsAddressCol);
            if (addressIndex < 0) {
                return users;
            }
            for (int row = 0; row < model.getRowCount(); row++) {
                String address = text(model.getValueAt(row, addressIndex));
                if (StringUtils.isBlank(address)) {
                    continue;
                }
                // The shown text is the full name, else the short name, else the address itself.
                String name = fullNameIndex < 0 ? "" : text(model.getValueAt(row, fullNameIndex));
                if (StringUtils.isBlank(name) && nameIndex >= 0) {
                    name = text(model.getValueAt(row, nameIndex));
                }
                JSONObject user = new JSONObject();
                // text first, then value: callers take the keys in this order
                user.put("text", StringUtils.isBlank(name) ? address : name);
                user.put("value", address);
                users.put(user);
            }
        } finally {
            model.release();
        }
        return users;
    }

    private static int columnIndex(DataModel model, String name) throws Exception {
        if (StringUtils.isBlank(name)) {
            return -1;
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Column names match ignoring case, and the first match wins.
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            mailHost = reader.getAttrAsString("mailHost", StringUtils.EMPTY);
            fromEmailAddress = reader.getAttrAsString("fromEmailAddress", StringUtils.EMPTY);
            user = reader.getAttrAsString("user", StringUtils.EMPTY);
            // The password is held decoded in memory and encoded again by writeXML.
            password = CodeUtils.passwordDecode(reader.getAttrAsString("password", StringUtils.EMPTY));
            // Drops the session so the next send uses the settings just read.
            session = null;
        } else if ("Contacts".equals(reader.getTagName())) {
            contactsTableDataName = reader.getAttrAsString("tableData", StringUtils.EMPTY);
            contactsNameCol = reader.getAttrAsString("nameCol", StringUtils.EMPTY);
            contactsFullNameCol = reader.getAttrAsString("fullNameCol", StringUtils.EMPTY);
            contactsAddressCol = reader.getAttrAsString("addressCol", StringUtils.EMPTY);
        }
    }

    /**
     * Writes &lt;EmailManager&gt; with the password masked, and its contacts data set.
     */
    public void writeXML(XMLPrintWriter writer) {
        // An empty password is passed as null, not encoded. Contacts is written nested inside
        // EmailManager and is closed before it.
        writer.startTAG(XML_TAG)
                .attr("mailHost", mailHost)
                .attr("fromEmailAddress", fromEmailAddress)
                .attr("user", user)
                .attr("password", StringUtils.isEmpty(password) ? null : CodeUtils.passwordEncode(password));
        writer.startTAG("Contacts")
                .attr("tableData", contactsTableDataName)
                .attr("nameCol", contactsNameCol)
                .attr("fullNameCol", contactsFullNameCol)
                .attr("addressCol", contactsAddressCol)
                .end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        EmailManager cloned = (EmailManager) super.clone();
        // The clone does not share the session; it makes its own from its settings on its first
        // send.
        cloned.session = null;
        return cloned;
    }
}
