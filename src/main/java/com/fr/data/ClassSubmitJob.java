/*
 * Submit variant of the class job, accepting only classes that implement SubmitJob. Each run of
 * its action publishes the current property values on the calculator under
 * DefinedSubmitJob.PROPERTY_VALUE, calls the loaded job, then removes them. A loaded
 * TotalSubmitJob also gets its doFinish after the rows.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.write.DBWritable;

/**
 * 自定义提交Job，将属性值通过反射设置到自定义类的同名字段上后执行该类
 */
public class ClassSubmitJob extends AbstractClassJob implements SubmitJob {

	public ClassSubmitJob() {

	}

	/**
	 * 当提交类为自定义类型时候，给出自定义提交类全类名
	 * 
	 * @param className
	 *            自定义提交类的类名
	 */
	public ClassSubmitJob(String className) {
		setClassName(className);
	}

	public void doJobByColumn(int rownum, Calculator calc) throws Exception {
		calc.setAttribute(DefinedSubmitJob.PROPERTY_VALUE, getValues4Action(rownum, calc));
		try {
			definedJob.doJob(calc);
		} finally {
			// Removing the attribute in finally keeps one row's values from reaching later
			// evaluation, even when the job throws.
			calc.removeAttribute(DefinedSubmitJob.PROPERTY_VALUE);
		}
	}

	protected DBWritable.Action getAction() {
		return new DBWritable.Action() {
			public void run(int index, Calculator calc, int maxLevel) throws Exception {
				doJobByColumn(index, calc);
			}

			public boolean isDynamic() {
				return true;
			}
		};
	}

	protected boolean checkValid(Class<?> c) {
		return SubmitJob.class.isAssignableFrom(c);
	}

	public void doFinish(Calculator c) throws Exception {
		if (definedJob instanceof TotalSubmitJob) {
			((TotalSubmitJob) definedJob).doFinish(c);
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof ClassSubmitJob) {
			return super.equals(object);
		}
		return false;
	}

}
