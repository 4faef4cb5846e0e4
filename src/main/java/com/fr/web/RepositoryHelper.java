package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

/**
 * Helpers on a Repository.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /** The session the repository writes for; null when it has none or the session is gone. */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        if (repo == null) {
            return null;
        }
        // A RepositoryDeal's own session is used as it is. Otherwise the session is found again by
        // id, and that lookup marks it as used.
        if (repo instanceof RepositoryDeal && ((RepositoryDeal) repo).getSessionIDInfor() != null) {
            return ((RepositoryDeal) repo).getSessionIDInfor();
        }
        return SessionDealWith.getSessionIDInfor(repo.getSessionID());
    }
}
