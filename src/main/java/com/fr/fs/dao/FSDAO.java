package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;

/**
 * Base of the platform DAOs: sessions on the platform database.
 */
public class FSDAO {

    protected DAOSession createSession() {
        return FSDAOManager.createSession();
    }

    /**
     * Rolls the session's transaction back, if there is one; failures are logged only.
     */
    protected void rollbackSession(DAOSession session) {
        // Null when createSession itself threw, so there is no transaction to undo.
        if (session == null) {
            return;
        }
        try {
            session.rollback();
        } catch (Exception e) {
            // Only logged, so a failing rollback does not replace the exception that led to it.
            FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
        }
    }

    /**
     * Ends what is left of the session's transaction.
     */
    protected void closeSession(DAOSession session) {
        // Null when createSession threw; nothing was opened.
        if (session == null) {
            return;
        }
        try {
            session.closeTransaction();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
