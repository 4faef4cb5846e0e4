package com.fr.web.core.action2;

/**
 * The embedded login page (cmd ah_loginui, where EmbeddedLogin sends users): the login board
 * form, shown as sc_loginboardview shows it.
 */
public class AuthLoginAction extends LoginBoardViewAction {

    /**
     * Only the command name differs; everything else is LoginBoardViewAction's behaviour.
     */
    public String getCMD() {
        return "ah_loginui";
    }
}
