package com.fr.web.core.action2;

/**
 * Base of the remote designer commands about the user: sign in, sign out, heart beat, connection test.
 */
public abstract class UserActionService implements UserActionCMD2 {
}
