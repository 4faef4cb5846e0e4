package com.fr.fs.control.dao.hsqldb;

import com.fr.base.FRContext;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBIReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBISharedReportDAO;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The platform's users and roles kept in its own database (control type 0), with the password
 * validator the stored passwords are checked with (encrypt 0 plain, 1 a class, 2 MD5).
 */
public class HSQLDBDAOControl implements Control {

    public static final int CONTROL_TYPE = 0;
    private static final String PV_TAG = "PV";

    private static final HSQLDBDAOControl instance = new HSQLDBDAOControl();

    private PasswordValidator pv = new PasswordValidator();

    public static HSQLDBDAOControl getInstance() {
        return instance;
    }

    private HSQLDBDAOControl() {
    }

    public int getControlType() {
        return CONTROL_TYPE;
    }

    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    public UserDAO getUserDAO() {
        return HSQLUserDAO.getInstance();
    }

    public DepartmentDAO getDepartmentDAO() {
        return HSQLDepartmentDAO.getInstance();
    }

    public PostDAO getPostDAO() {
        return HSQLPostDAO.getInstance();
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return HSQLFavoriteNodeDAO.getInstance();
    }

    public ADHOCReportDAO getADHOCReportDAO() {
        return HSQLADHOCReportDAO.getInstance();
    }

    public TaskInfoUserDAO getTaskInfoUserDAO() {
        return HSQLTaskUserInfoDAO.getInstance();
    }

    public BIReportDAO getBIReportDAO() {
        return HSQLBIReportDAO.getInstance();
    }

    public BISharedReportDAO getBISharedReportDAO() {
        return HSQLBISharedReportDAO.getInstance();
    }

    /**
     * Makes sure the platform tables are there (and their default rows written).
     */
    public boolean init() {
        try {
            // The tables are made by this call. Any failure is logged and init answers false
            // instead of throwing.
            FSDAOManager.getDAOManager();
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public PasswordValidator getPv() {
        return pv;
    }

    public void setPv(PasswordValidator pv) {
        // pv is never null; a null argument puts a plain PasswordValidator in its place.
        this.pv = pv == null ? new PasswordValidator() : pv;
    }

    /**
     * {"encrypt": 0|1|2, "myencrypt": class name when 1}.
     */
    public JSONObject createJSON() throws Exception {
        return pv.toJSONObject();
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // A missing encrypt means 0. Any value other than 1 or 2 also gives the plain validator.
        int encrypt = jo.optInt("encrypt", 0);
        if (encrypt == 1) {
            ClassPasswordValidator cpv = new ClassPasswordValidator();
            // A missing myencrypt leaves the class name empty.
            cpv.setClassName(jo.optString("myencrypt", StringUtils.EMPTY));
            setPv(cpv);
        } else if (encrypt == 2) {
            setPv(new MessageDigestPasswordValidator());
        } else {
            setPv(new PasswordValidator());
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a PV child node is read; every other tag is ignored.
        if (reader.isChildNode() && ComparatorUtils.equals(PV_TAG, reader.getTagName())) {
            String className = reader.getAttrAsString("class", null);
            PasswordValidator read = null;
            // A blank class name, or one that cannot be loaded or made, keeps the current
            // validator. The failure is logged.
            if (StringUtils.isNotBlank(className)) {
                try {
                    // The class needs a no-argument constructor and must be a PasswordValidator.
                    // Otherwise the cast fails and is caught.
                    read = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            if (read != null) {
                // The validator reads its own settings from the PV node before it replaces the
                // current one.
                reader.readXMLObject(read);
                setPv(read);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute lets readXML make the same validator type again, so the attribute
        // and readXML must stay in step.
        writer.startTAG(PV_TAG).attr("class", pv.getClass().getName());
        pv.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares the same validator object with this one.
        return super.clone();
    }
}
