/*
 * A form-submit button that the enter key triggers, set up by both constructors. Its click
 * listeners are the parent's, followed by one running the shared disable action and one running
 * script read from a bundled template. Equality adds a type check to the parent's comparison.
 */
package com.fr.form.parameter;

import com.fr.base.TemplateUtils;
import com.fr.form.event.Listener;
import com.fr.form.event.WidgetActionUtils;
import com.fr.form.ui.FreeButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * 表单提交button。
 */
public class FormSubmitButton extends FreeButton {

	public FormSubmitButton(){
		super(Inter.getLocText("Query"));
		this.setHotkeys("enter");
	}
	
	public FormSubmitButton(String text){
		super(text);
		this.setHotkeys("enter");
	}
	
	/**
	 * 点击事件。
	 * @param repository 参数仓库
	 * @return 监听事件
	 */
	public Listener[] createListeners(Repository repository) {
		// The disable listener comes before the template listener in the returned array. The
		// template file is read again, as GBK, on every call.
		return (Listener[])ArrayUtils.addAll(super.createListeners(repository), new Listener[]{
				new Listener("click", new JavaScriptImpl(WidgetActionUtils.getDisableAction())),
				new Listener("click", new JavaScriptImpl(
					TemplateUtils.readTemplate2String("/com/fr/form/parameter/formsubmitbutton.tpl", "GBK")))
			});
	}
	
	/**
	 * 比较是否相等。
	 * @param obj 比较对象。
	 * @return 同类并且相等即返回真
	 */
	public boolean equals(Object obj){
		return obj instanceof FormSubmitButton && super.equals(obj);
	}
}
