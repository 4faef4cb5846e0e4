/*
 * Verify variant of the class job, accepting only classes that implement VerifyJob. For each row,
 * the property values are published on the calculator. A TotalVerifyJob then runs on the shared
 * instance. Any other verify job runs on a clone whose type and message are added as a
 * SimpleVerifier, with the cell names from the "columnRowNames" attribute, to the list stored
 * under Verifier.class. A TotalVerifyJob reports once, in doFinish, with its own cells.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.write.DBWritable;

import java.util.List;

/**
 * 自定义校验Job
 * 
 * 
 */
public class ClassVerifyJob extends AbstractClassJob implements VerifyJob {

	/**
	 * 自定义Job不设置校验消息
	 * 
	 * @return 空字符串
	 */
	public String getMessage() {

		return "";
	}

	public int getType() {
		return 0;
	}

	public ClassVerifyJob() {

	}

	/**
	 * 当验证类为自定义类型时候，给出自定义验证类全类名
	 * 
	 * @param className
	 *            自定义验证类的类名
	 */
	public ClassVerifyJob(String className) {
		setClassName(className);
	}

	public void doJobByColumn(int rownum, Calculator calc) throws Exception {

		calc.setAttribute(DefinedVerifyJob.PROPERTY_VALUE, getValues4Action(rownum, calc));
		try {
			if (definedJob instanceof TotalVerifyJob) {
				definedJob.doJob(calc);
			} else {
				// Each row runs on its own clone, so its type and message are captured separately
				// and are not overwritten by the next row.
				VerifyJob vjob = (VerifyJob) ((VerifyJob) definedJob).clone();
				vjob.doJob(calc);
				SimpleVerifier simpleVerifier = new SimpleVerifier(vjob.getType(), vjob.getMessage(), getRelatedColumnRowNames(calc));
				((List) calc.getAttribute(Verifier.class)).add(simpleVerifier);
			}
		} finally {
			calc.removeAttribute(DefinedVerifyJob.PROPERTY_VALUE);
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

		return VerifyJob.class.isAssignableFrom(c);
	}

	/**
	 * 得到被提交job依赖的所有控件
	 * 
	 * @param c
	 *            计算器
	 * @return 依赖控件名("A1")数组
	 * @throws Exception
	 *             异常
	 */
	private String[] getRelatedColumnRowNames(Calculator c) throws Exception {
		return (String[]) (String[]) c.getAttribute("columnRowNames");
	}

	public boolean equals(Object object) {
		if (object instanceof ClassVerifyJob) {
			return super.equals(object);
		}
		return false;
	}

	public void doFinish(Calculator c) throws Exception {
		if (definedJob instanceof TotalVerifyJob) {
			((TotalVerifyJob) definedJob).doFinish(c);
			// After the finish step, the job is cloned and its type, message and cells are read
			// from the clone into one SimpleVerifier.
			TotalVerifyJob vjob = (TotalVerifyJob) ((TotalVerifyJob) definedJob).clone();
			SimpleVerifier simpleVerifier = new SimpleVerifier(vjob.getType(), vjob.getMessage(), vjob.getColumnRows());
			((List) c.getAttribute(Verifier.class)).add(simpleVerifier);
		}
	}

}
