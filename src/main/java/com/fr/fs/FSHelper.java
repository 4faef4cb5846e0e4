/*
 * Keeps three process-wide mapper arrays: the object-table mappers the platform needs, and the
 * field-column mappers for company roles and for custom roles. Each getter builds its default
 * array on the first call and returns that same array on later calls. Each add or register method
 * first calls the matching getter, so the defaults exist. It then copies the defaults and the
 * caller's mappers into a new, longer array and swaps the static reference. An array fetched
 * before such a call keeps its old length and does not show the added mappers.
 */
package com.fr.fs;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;

import java.sql.Types;

public class FSHelper {
	/**
	 * Null until getNecessaryMapper first runs. After that, registerNecessaryMappers replaces it
	 * with a longer copy; the array is never edited in place.
	 */
	private static ObjectTableMapper[] necessaryMapper = null;
	/**
	 * Lazily built by getCompanyFieldColumnMapper and replaced, not grown, by
	 * addColumnFieldMappers4Company.
	 */
	private static FieldColumnMapper[] companyFieldColumnMapper = null;
	/**
	 * Lazily built by getCustomFieldColumnMapper and replaced, not grown, by
	 * putColumnFieldMappers4Custom.
	 */
	private static FieldColumnMapper[] customFieldColumnMapper = null;

	public static ObjectTableMapper[] getNecessaryMapper() {
		if (necessaryMapper == null) {
			// Twenty-nine defaults: six entity tables, then nine entry-type tables, then twelve
			// paired company/custom privilege tables, then favorite and ad hoc nodes. Registered
			// mappers always come after these.
			necessaryMapper = new ObjectTableMapper[] { EntityDAOConstants.USER.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER, EntityDAOConstants.POST.TABLE_MAPPER,
					EntityDAOConstants.MODULE.TABLE_MAPPER, EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLE.TABLE_MAPPER, FolderEntry.TABLE_MAPPER,
					ReportletEntry.TABLE_MAPPER, FileEntry.TABLE_MAPPER, URLEntry.TABLE_MAPPER,
					ProcessEntry.TABLE_MAPPER, FastQueryEntry.TABLE_MAPPER, AnalysisEntry.TABLE_MAPPER,
					BIReportEntry.TABLE_MAPPER, ReportProcessEntry.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEMODULEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEMODULEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEESPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEESPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLETEMPLATEPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.COMPANYROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.CUSTOMROLEDATACONNECTIONPRIVILEGE.TABLE_MAPPER,
					EntityDAOConstants.FAVORITENODE.TABLE_MAPPER, EntityDAOConstants.ADHOCREPORTNODE.TABLE_MAPPER };
		}

		return necessaryMapper;
	}

	public static FieldColumnMapper[] getCompanyFieldColumnMapper() {
		if (companyFieldColumnMapper == null) {
			// Company roles get an id primary key and one-to-one foreign keys to Post and
			// Department. They also get a description of up to 255 and the module and entry
			// relation mappers.
			companyFieldColumnMapper = new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
					new OToOForeignFCMapper("postId", Types.BIGINT, "postid",
							new ColumnSize(10), false, Post.class, true),
					new OToOForeignFCMapper("departmentId", Types.BIGINT, "departmentid",
							new ColumnSize(10), false, Department.class, true),
					new CommonFieldColumnMapper("description", Types.VARCHAR,
							new ColumnSize(255)),
					EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_MODULE,
					EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY };
		}

		return companyFieldColumnMapper;
	}

	public static FieldColumnMapper[] getCustomFieldColumnMapper() {
		if (customFieldColumnMapper == null) {
			// Unlike company roles, custom roles hold their own rolename column, sized 63. They
			// also relate to users as well as modules and entries.
			customFieldColumnMapper = new FieldColumnMapper[] {
					new PrimaryKeyFCMapper("id",Types.BIGINT, new ColumnSize(10)),
					new CommonFieldColumnMapper("rolename",Types.VARCHAR, new ColumnSize(63),false),
					new CommonFieldColumnMapper("description",Types.VARCHAR, new ColumnSize(255)),
					EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
					EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE,
					EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY };
		}

		return customFieldColumnMapper;
	}

	public static void addColumnFieldMappers4Company(FieldColumnMapper[] columnMappers) {
		// A null or empty array leaves the current mappers untouched.
		if (ArrayUtils.isEmpty(columnMappers)) {
			return;
		}
		// Going through the getter rather than the field means the first append lands after the
		// full default list, not after a null.
		FieldColumnMapper[] columnMappers4Company = getCompanyFieldColumnMapper();
		int length1 = columnMappers4Company.length;
		int length2 = columnMappers.length;
		FieldColumnMapper[] fMappers = new FieldColumnMapper[length1 + length2];
		System.arraycopy(columnMappers4Company, 0, fMappers, 0, length1);

		// Example: 6 defaults plus 2 given mappers give an 8-slot array, with the given ones at
		// indexes 6 and 7. Duplicates are not checked, so adding the same mappers twice lists them
		// twice.
		for (int i = 0; i < length2; i++) {
			fMappers[length1 + i] = columnMappers[i];
		}
		FSHelper.companyFieldColumnMapper = fMappers;
	}

	public static void putColumnFieldMappers4Custom(FieldColumnMapper[] columnMappers) {
		// Same append scheme as the company method. For example, 6 defaults plus 3 given mappers
		// give 9, with the new ones at 6 to 8.
		if (ArrayUtils.isEmpty(columnMappers)) {
			return;
		}

		FieldColumnMapper[] columnMappers4Custom = getCustomFieldColumnMapper();
		int length1 = columnMappers4Custom.length;
		int length2 = columnMappers.length;
		FieldColumnMapper[] fMappers = new FieldColumnMapper[length1 + length2];
		System.arraycopy(columnMappers4Custom, 0, fMappers, 0, length1);

		for (int i = 0; i < length2; i++) {
			fMappers[length1 + i] = columnMappers[i];
		}
		customFieldColumnMapper = fMappers;
	}

	public static void registerNecessaryMappers(ObjectTableMapper[] objectTableMappers) {
		if (ArrayUtils.isEmpty(objectTableMappers)) {
			return;
		}
		// Building the defaults first means the 29 built-in mappers keep indexes 0 to 28.
		// Registering 2 more gives a 31-slot array.
		ObjectTableMapper[] necessaryMappers = getNecessaryMapper();
		int l1 = necessaryMappers.length;
		int l2 = objectTableMappers.length;
		ObjectTableMapper[] fMapper = new ObjectTableMapper[l1 + l2];
		System.arraycopy(necessaryMappers, 0, fMapper, 0, l1);

		for (int i = 0; i < l2; i++) {
			fMapper[l1 + i] = objectTableMappers[i];
		}
		FSHelper.necessaryMapper = fMapper;
	}
}
