package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.stable.fun.Service;

import java.util.List;

/**
 * A pluggable module. FSPlateConfig.toFSPlate creates it reflectively, and PlateFactory stores it
 * by name.
 */
public interface FSPlate {
    /**
     * 初始化该插件的一些数据。
     */
    void initData();

    /**
     * 返回该插件需要注册的服务
     *
     * @return 需要注册的服务
     */
    Service[] service4Register();

    /**
     * 返回需要注册的ObjectTableMapper数组。
     *
     * @return ObjectTableMapper数组
     */
    ObjectTableMapper[] mappers4Register();

    /**
     * 返回关系实体类的Class类型
     *
     * @return Class类型
     */
    Class getRelationClass();

    /**
     * 返回用于表数据导入导出功能的列。
     *
     * @return 列数组
     */
    TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    /**
     * 返回公司角色的FieldColumnMapper。
     *
     * @return FieldColumnMapper
     */
    FieldColumnMapper[] columnMappers4Company();

    /**
     * 返回自定义角色的FieldColumnMapper
     *
     * @return FieldColumnMapper
     */
    FieldColumnMapper[] columnMappers4Custom();

    /**
     * 返回自定义角色的RelationFCMapper
     *
     * @return RelationFCMapper
     */
    RelationFCMapper getRelationFCMapper4Custom();

    /**
     * 返回公司角色的RelationFCMapper
     *
     * @return RelationFCMapper
     */
    RelationFCMapper getRelationFCMapper4Company();

    /**
     * 新建一个特定权限实体类的对象
     *
     * @param id id
     * @return 权限实体类
     */
    Object createPrivilegeObject(long id);

    /**
     * 本插件所定义的权限的ID列表。
     *
     * @return 权限ID集合
     */
    List getAllPrivilegesID();

    /**
     * EntryDAO instances the plate provides for entry access.
     */
    List<EntryDAO> getEntryDaoAccess();

    void refreshManager();

    /**
     * Called from FSModule.stop. An exception here stops the release of the plates that come after
     * it.
     */
    void release();

    boolean isSupport();

    boolean needPrivilege();

    /**
     * FSPlateConfig.toFSPlate sets this right after creating the plate.
     */
    void setModule(Module module);

    /**
     * PlateFactory.savePlate2Module saves the module returned here.
     */
    Module getModule();
    
    /**
     * 注册模块数据
     */
    void registerData();

    /**
     * 模块自己提供的JS文件
     *
     * @return js文件
     */
    String[] getPlateJavaScriptFiles4WebClient();

    /**
     * 模块自己提供的CSS文件
     *
     * @return css 文件
     */
    String[] getPlateCssFiles4WebClient();

    /**
     * 模块的localeFile
     *
     * @return localeFile
     */
    String[] getLocaleFile();
}
