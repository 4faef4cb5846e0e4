/*
 * Provides a single shared instance that loads a FileEntry by its id, using a fresh session from
 * SearchDAOManager on every call.
 */
package com.fr.schedule.dao;

import com.fr.web.platform.entry.FileEntry;

public class FileSearchEntryDAO {
	private static final FileSearchEntryDAO FE = new FileSearchEntryDAO();
	public static FileSearchEntryDAO getInstance() {
	 	return FE;
	 }
	 
	 
	 private FileSearchEntryDAO(){
		 
	 
	 }
	 public FileEntry getById(long id) throws Exception {

		 return (FileEntry)SearchDAOManager.createSession().load(FileEntry.class,id);
	     }
}
