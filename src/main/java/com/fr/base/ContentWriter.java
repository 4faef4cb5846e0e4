/*
 * Callback that writes form content into a servlet response for a given file path, with EMPTY as a
 * do-nothing default.
 */
package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ContentWriter {
    public static final ContentWriter EMPTY = new ContentWriter() {
        public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String filePath) {
            
        }
    };
    
    public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String filePath);
}
