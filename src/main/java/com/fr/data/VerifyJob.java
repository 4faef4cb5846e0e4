package com.fr.data;

import com.fr.stable.xml.XMLable;

/**
 * A user class that checks written values row by row: after doJob, getType is 0 when the row
 * passed and 1 when it is refused, with getMessage saying why. Kept in the template as XML.
 */
public interface VerifyJob extends FinishJob, XMLable {

    int getType();

    String getMessage();

    /**
     * Lets a job be copied; type and message are state left by the last doJob.
     */
    Object clone() throws CloneNotSupportedException;
}
