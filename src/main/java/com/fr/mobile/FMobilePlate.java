package com.fr.mobile;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.mobile.service.FSMobileLoginAction;
import com.fr.mobile.service.FSMobileMainService;
import com.fr.mobile.service.FSMobileQRCodeService;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * Plate of the mobile app: registers fs_mobile_main (login with device binding, devices, QR code,
 * launch images) and qrcode (the server's QR image). It has no tables, relations or privileges of its
 * own. The plate itself is always present; the mobile report view stays behind the MOBILE_SHOW licence.
 */
public class FMobilePlate extends AbstractFSPlate {

    public void initData() {
        // the settings are read once at start
        FMobileConfig.getInstance();
    }

    /**
     * A login from the mobile app goes through the device binding check first (FSLoadLoginAction
     * calls this, then the login action configured here, then puts itself back).
     */
    public void registerData() {
        // The login action is replaced when the plate registers its data, not at construction.
        FSConfig.getInstance().setLoginAction(new FSMobileLoginAction());
    }

    public Service[] service4Register() {
        // fs_mobile_main and qrcode are the only services this plate adds.
        return new Service[]{new FSMobileMainService(), new FSMobileQRCodeService()};
    }

    public ObjectTableMapper[] mappers4Register() {
        // The plate has no tables, columns or mappers, so these give empty arrays.
        return new ObjectTableMapper[0];
    }

    public Class getRelationClass() {
        // No relation class, relation mappers, privilege objects or entry DAOs; these give null.
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long id) {
        return null;
    }

    public List getAllPrivilegesID() {
        return null;
    }

    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    public void refreshManager() {
    }

    public void release() {
    }

    public boolean isSupport() {
        // Always supported. The MOBILE_SHOW licence is checked in initdata instead.
        return true;
    }

    public boolean needPrivilege() {
        // The plate's pages need no privilege of their own.
        return false;
    }
}
