package com.fr.data;

import com.fr.stable.xml.XMLable;

/**
 * A user class run when a written report is submitted; kept in the template as XML.
 */
public interface SubmitJob extends FinishJob, XMLable {
}
