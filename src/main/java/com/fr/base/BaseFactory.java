/*
 * Process-wide registry that keeps pluggable providers in one static instance. Each register
 * method overwrites a single slot and the matching get reads it back. IOFile and ContentWriter are
 * stored as classes, and each create call builds a new object through the no-argument constructor.
 */
package com.fr.base;

import com.fr.base.io.IOFile;
import com.fr.base.process.ProcessOperator;
import com.fr.form.FormOperator;
import com.fr.web.core.action2.ActionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础模块对象工厂
 */
public class BaseFactory {

	private static BaseFactory instance = new BaseFactory();

	// 进程服务
	private ProcessOperator processProvider = ProcessOperator.EMPTY;

	/**
	 * Stays null until registerFormLoginUIExecutor is called; unlike the process operator, it has
	 * no empty default.
	 */
	private ActionHandler formLoginUIExecutor;

	// 表单Provider
	private FormOperator formOperator;

	// 文件节点描述对应的IOFile实现类
	private Map ioFile = new HashMap();
	
	private Class contentWriterClass;

	public static BaseFactory getInstance() {
		return instance;
	}

	public static void registerProcessOperator(ProcessOperator provider) {
		instance.processProvider = provider;
	}

	public static ProcessOperator getProcessOperator() {
		return instance.processProvider;
	}

	public static void registerFormLoginUIExecutor(ActionHandler executor) {
		instance.formLoginUIExecutor = executor;
	}

	public static ActionHandler getFormLoginUIExecutor() {
		return instance.formLoginUIExecutor;
	}

	public static void registerFormOperator(FormOperator provider) {
		instance.formOperator = provider;
	}

	public static FormOperator getFormOperator() {
		return instance.formOperator;
	}

  public static void registerIOFile(String fileNodeDes, Class ioFileNode) {
		// Registering the same description again replaces the earlier class.
		instance.ioFile.put(fileNodeDes, ioFileNode);
	}

	public static IOFile createIOFile(String fileNodeDes) {
		Class clz = (Class) instance.ioFile.get(fileNodeDes);
		if(clz != null){
			try {
				// Returns null when the description is unregistered or when instantiating or
				// casting the class throws.
				return (IOFile) clz.newInstance();
			} catch (Exception e) {
				return null;
			}
		}else {
			return null;
		}
	}	
	
	public static void registerContentWriter(Class wc) {
		instance.contentWriterClass = wc;
	}
	
	public static ContentWriter createContentWriter() {
		if( instance.contentWriterClass != null) {
			try {
				return (ContentWriter) instance.contentWriterClass.newInstance();
			} catch (InstantiationException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
			// Falls back to ContentWriter.EMPTY when no class is registered or the instance cannot
			// be created.
			return ContentWriter.EMPTY;
	}

}
