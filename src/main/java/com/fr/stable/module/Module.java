/*
 * Defines the lifecycle every module implements: start, stop, a flag for whether resources must be
 * released, and an internationalized name. The constants are fully qualified class names of known
 * modules held as plain strings, so this interface has no compile-time tie to those classes.
 */
package com.fr.stable.module;

/**
 * 可用模块
 */

public interface Module {

	String CHART_MODULE = "com.fr.chart.module.ChartModule";
	
	String CHART_DESIGNER_MODULE = "com.fr.design.module.ChartDesignerModule";
	
	String FORM_MODULE = "com.fr.form.module.FormModule";

	String FORM_DESIGNER_MODULE = "com.fr.design.module.FormDesignerModule";

	String PLUGIN_DESIGNER_MODULE = "com.fr.design.module.PluginDesignerModule";

	String PAGE_MODULE = "com.fr.page.module.PageModule";

	String VIEW_MODULE = "com.fr.view.module.ViewModule";

	String WRITE_MODULE = "com.fr.write.module.WriteModule";

	String ENGINE_MODULE = "com.fr.report.module.EngineModule";

	String REMOTE_MODULE = "com.fr.remote.module.RemoteModule";
	
	String PLUGIN_MODULE = "com.fr.module.PluginModule";

	void start();

	void stop();

	boolean isNeedReleaseResource();

	String getInterNationalName();

}
