/*
 * Unchecked exception for use of a function the current registration does not cover; it carries
 * that function and a flag saying whether the request was an Ajax one.
 */
package com.fr.general;

import com.fr.stable.StringUtils;

/**
 * 注册版本不对。
 */
public class RegistEditionException extends RuntimeException {
    
    private boolean isAjax = false; 
    private VT4FR.FUNC func;
    
    public RegistEditionException(VT4FR.FUNC func) {
        this(func, false);
    }
    
    public RegistEditionException(VT4FR.FUNC func, boolean isAjax) {
    	this(func, isAjax, StringUtils.EMPTY);
    }
    
    public RegistEditionException(VT4FR.FUNC func, boolean isAjax, String message) {
        // The message is the localized notice, a dash and func's text, with ", " and message added
        // only when message is not blank.
        super(Inter.getLocText("You_are_using_unregisted_function") + "——" + func.toString() + (StringUtils.isBlank(message) ? StringUtils.EMPTY : (", " + message)));
        this.func = func;
        this.isAjax = isAjax;
    }
    
    public boolean isAjax(){
    	return isAjax;
    }
    
    public VT4FR.FUNC getFUNC() {
        return func;
    }
}
