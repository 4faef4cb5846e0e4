package com.fr.web.core.action2;

/**
 * The older name of a remote designer command (see UserActionCMD2).
 */
public interface UserActionCMD extends UserActionCMD2 {
}
