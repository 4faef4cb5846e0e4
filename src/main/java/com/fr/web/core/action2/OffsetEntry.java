package com.fr.web.core.action2;

/**
 * The two texts the printer offset dialog shows for one kind of offset: the offset in use and the list of
 * IPs with theirs.
 */
public class OffsetEntry {
    String ipList;
    String offset;

    /**
     * Clears both texts so the entry can be filled again.
     */
    public void reset() {
        ipList = null;
        offset = null;
    }
}
