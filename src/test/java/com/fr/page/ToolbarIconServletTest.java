package com.fr.page;

import com.fr.base.ModuleContext;
import com.fr.report.module.EngineModule;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar icons of the paged view, served by op=toolbar_icon once the page module runs.
 */
public class ToolbarIconServletTest extends ServerTestBase {

    // modules are started by name
    static final Class[] MODULES = {EngineModule.class, com.fr.page.module.PageModule.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // The page module is started after the server, and op=toolbar_icon is expected to answer
        // only once that module runs.
        ModuleContext.startModule(Module.PAGE_MODULE);
    }

    @Test
    public void allIconsComeAsOnePng() throws Exception {
        Answer answer = get("op=toolbar_icon&id=toolbar-image.png");
        assertEquals(200, answer.status);
        assertTrue(answer.contentType, answer.contentType.startsWith("image/png"));
        // A PNG file begins with an 8-byte signature, so a real image is longer than that.
        assertTrue(answer.body.length() > 8);
        // The signature's bytes 1 to 3 are the ASCII letters "PNG".
        assertEquals("PNG", answer.body.substring(1, 4));
    }

    @Test
    public void anUnknownIconIsAnEmptyPng() throws Exception {
        Answer answer = get("op=toolbar_icon&id=nothing");
        assertEquals(200, answer.status);
        assertTrue(answer.contentType.startsWith("image/png"));
        // An unknown id still answers 200 with the PNG type, but with an empty body.
        assertEquals("", answer.body);
    }
}
