/*
 * Reports the ID of the current privilege filter as rType, or -1 when none is set. Saving does
 * nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;

public class PrivilegeFilterDataModel extends AbstractPlatformDataModel {
 
	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
		// -1 stands for "no filter set".
		int rType = filter == null ? -1 : filter.getID();
		try {
			pd.put("rType", rType);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e.getCause());
		}
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {

	}

}
