/*
 * Platform table data whose model is looked up by name as MemoryInforDataModel.
 */
package com.fr.web.platform.data;

public class MemoryInfor extends AbstractPlatformData{

	public MemoryInfor() {
		super();
	}

}
