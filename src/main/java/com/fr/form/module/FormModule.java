package com.fr.form.module;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.form.main.TemplateFormlet;
import com.fr.general.GeneralUtils;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.module.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Forms (.frm): registers the form file class, the form reader/writer, the formlet that opens a
 * form of the reportlets folder ("TemplateFormlet"), the writer of the report shown inside a form
 * (write_f_content) and the form service (op=fr_form).
 */
public class FormModule extends BaseModule {

    private static final String FORM_CONTENT_WRITER = "com.fr.report.core.FormContentWriter";
    private static final String[] SERVICES = {
            "com.fr.web.core.action2.FormActionService",
    };

    public void start() {
        super.start();
        // Registration runs after the base module has started.
        init();
    }

    public void init() {
        BaseFactory.registerIOFile(Module.FORM_MODULE, Form.class);
        BaseFactory.registerFormOperator(new FormIO());
        StableFactory.registerObDescription("TemplateFormlet", TemplateFormlet.class);
        try {
            // The content writer is loaded by name. If it fails, including a class that is absent,
            // this is only logged and the module starts without it.
            BaseFactory.registerContentWriter(GeneralUtils.classForName(FORM_CONTENT_WRITER));
        } catch (Throwable e) {
            FRContext.getLogger().info("Not registered (form content): " + FORM_CONTENT_WRITER);
        }
    }

    public Service[] service4Register() {
        List<Service> list = new ArrayList<Service>();
        for (int i = 0; i < SERVICES.length; i++) {
            try {
                // Each service is built with its no-argument constructor.
                Object o = GeneralUtils.classForName(SERVICES[i]).getDeclaredConstructor().newInstance();
                if (o instanceof Service) {
                    list.add((Service) o);
                }
            } catch (Throwable e) {
                // A service that fails to load is left out. A class that isn't a Service is
                // skipped, so the array may be empty.
                FRContext.getLogger().info("Not there: " + SERVICES[i]);
            }
        }
        return list.toArray(new Service[list.size()]);
    }
}
