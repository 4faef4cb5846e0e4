package com.fr.adhoc;

import com.fr.adhoc.report.AdhocReportletGenerator;
import com.fr.adhoc.web.core.service.ADHOCAnalysisService;
import com.fr.adhoc.web.core.service.ADHOCReportService;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.EntryDAO;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Plate that hooks the ad hoc analysis module into the platform; it adds services and an entry DAO
 * but no table mappers, relations or privileges.
 */
public class AdhocPlate extends com.fr.fs.AbstractFSPlate {

  /**
   * Registers the generator so reportlet names resolving to "adhocreport" produce an
   * ADHOCReportlet.
   */
  public void initData() {
    EngineModuleFactory.registerReportletGenerator(AdhocReportletGenerator.getInstance());
  }

  public Service[] service4Register() {
    return new Service[] { 
        new ADHOCReportService(), new ADHOCAnalysisService() };
  }

  public ObjectTableMapper[] mappers4Register() {
    
    return new ObjectTableMapper[0];
  }

  /**
   * Returns null: this plate has no relation class.
   */
  public Class<?> getRelationClass() {
    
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

  /**
   * Always null, and needPrivilege returns false, so no privilege objects are built for this
   * plate.
   */
  public Object createPrivilegeObject(long id) {
    
    return null;
  }

  /**
   * Returns null rather than an empty list; callers must tolerate null.
   */
  public List<?> getAllPrivilegesID() {
    
    return null;
  }

  /**
   * Only the analysis entry DAO is exposed.
   */
  public List<EntryDAO> getEntryDaoAccess() {
    
    List list = new ArrayList();
    list.add(AnalysisEntryDAO.getInstance());
    
    return list;
  }

  public void refreshManager() {
    
    
  }

  public void release() {
    
    
  }

  /**
   * Available only when the licence supports the BS designer feature.
   */
  public boolean isSupport() {
    
    return VT4FR.BS_DESIGNER.support();
  }

  public boolean needPrivilege() {
    
    return false;
  }

}
