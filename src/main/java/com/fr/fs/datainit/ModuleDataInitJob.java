/*
 * Rebuilds the default Module rows. Under one transaction it may clear the table, then saves a
 * root module and child modules under it with localized names. Finally it lets PlateFactory add
 * further modules under the same root. The early return skips everything when maintenance is
 * requested and the configuration reports that no update is due. Commit, rollback with rethrow,
 * and closing follow the same pattern as CompanyRoleDataInitJob.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.Module;
import com.fr.general.Inter;

/**
 * 缺省的 模块 Module数据初始job
 */
public class ModuleDataInitJob implements DataInitJob {
    private static ModuleDataInitJob SC = new ModuleDataInitJob();

    private ModuleDataInitJob() {
    }

    public static ModuleDataInitJob getInstance() {
        return SC;
    }

    public String errorInfo() {
        return "Default module data init failed!";
    }

    public void initData(DAOSession session, boolean performMaintain) throws Exception {
        // a table kept from an earlier start keeps its rows unless they need updating
        if (performMaintain && !FSConfig.getInstance().needUpdate()) {
            return;
        }
        try {
            session.beginTransaction();

            // Deletion runs inside the same transaction as the inserts, so a failed insert rolls
            // the delete back too. When performMaintain is false and no update is due, nothing is
            // deleted and the inserts still run.
            updateModule(session);

            // The root takes -1 as its parent value. Each child is created after the root is saved
            // and takes the root's id as its parent, so this order must stay.
            Module sjqx = new Module(Inter.getLocText("Platform_Module_FSManager"),
                    "", 1L, -1L);
            session.save(sjqx);
            session.save(new Module(Inter.getLocText("Platform_Module_ReportManager"),
                    "", 2L, sjqx.getId()));
            session.save(new Module(Inter.getLocText("Platform_Module_Customer"),
                    "", 3L, sjqx.getId()));

            session.save(new Module(Inter.getLocText("PM-Privilege_Manager"), "",
                    18L, sjqx.getId()));

            session.save(new Module(Inter.getLocText("platform_Module_ServerSettings"), "", 5L, sjqx.getId()));
            session.save(new Module(Inter.getLocText("FS-Look_And_Feel"), "",
                    14L, sjqx.getId()));
            session.save(new Module(Inter.getLocText("Platform_Module_RegisterInfo"), "", 8L, sjqx.getId()));
            session.save(new Module(Inter.getLocText("Platform_Module_Monitor"), "", 9L, sjqx.getId()));

            //添加可选模块，没有菜单项
            PlateFactory.savePlate2Module(session, sjqx.getId());

            session.commit();
        } catch (Exception e) {
            try {
                session.rollback();
            } catch (Exception e1) {
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
            throw e;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * 当判断到需要更新Module表时, 删除原所有记录, 重新插入模块数据.
     *
     * @param session session
     * @throws Exception 删除MOdule表异常
     */
    private void updateModule(DAOSession session) throws Exception {
        if (FSConfig.getInstance().needUpdate()) {
            session.delete(Module.class);
        }
    }
}
