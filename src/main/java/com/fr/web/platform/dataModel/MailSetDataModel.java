/*
 * Edits the mail settings held by ConfigManager's email manager: host, user, password, sender
 * address, and the contact source, given as a table data name plus name and address columns.
 * loadData copies all of them out. store copies back only the fields present in the record and
 * then persists ConfigManager, so a partial form leaves the other settings unchanged.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

public class MailSetDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
			// Record keys differ from the getter names (serverName holds the mail host). They must
			// match the keys store reads.
			pd.put("serverName", ConfigManager.getInstance().getEmailManager().getMailHost());
			pd.put("userName", ConfigManager.getInstance().getEmailManager().getUser());
			pd.put("passWord", ConfigManager.getInstance().getEmailManager().getPassword());
			pd.put("fromAddress", ConfigManager.getInstance().getEmailManager().getFromEmailAddress());
			pd.put("mailcontactTabledata", ConfigManager.getInstance().getEmailManager().getContactsTableDataName());
			pd.put("mailcontactNamecol", ConfigManager.getInstance().getEmailManager().getContactsNameCol());
			pd.put("mailcontactAddresscol", ConfigManager.getInstance().getEmailManager().getContactsAddressCol());
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		// Each setter is guarded by a null check, so an absent key never clears an existing value.
		if(pd.getString("serverName")!=null){
			ConfigManager.getInstance().getEmailManager().setMailHost(pd.getString("serverName"));
		}
		
		if(pd.getString("userName")!=null){
			ConfigManager.getInstance().getEmailManager().setUser(pd.getString("userName"));
		}
		
		if(pd.getString("passWord")!=null){
			ConfigManager.getInstance().getEmailManager().setPassword(pd.getString("passWord"));
		}
		
		if(pd.getString("fromAddress")!=null){
			ConfigManager.getInstance().getEmailManager().setFromEmailAddress(pd.getString("fromAddress"));
		}
		
		if(pd.getString("mailcontactTabledata")!=null){
			ConfigManager.getInstance().getEmailManager().setContactsTableDataName(pd.getString("mailcontactTabledata"));
		}
		
		if(pd.getString("mailcontactNamecol")!=null){
			ConfigManager.getInstance().getEmailManager().setContactsNameCol(pd.getString("mailcontactNamecol"));
		}
		
		if(pd.getString("mailcontactAddresscol")!=null){
			ConfigManager.getInstance().getEmailManager().setContactsAddressCol(pd.getString("mailcontactAddresscol"));
		}
		// A single write after all setters saves the whole email configuration at once.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
	
	

}
