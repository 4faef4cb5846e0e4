/*
 * Declares the database tables of the scheduling module. Each private inner class describes one
 * table: getTable returns the table's name, and initColumns appends its columns, either through
 * addColumn or by building Column objects and adding them to the inherited columnsList.
 * initTableObjectList registers an instance of each concrete table class in the inherited
 * tableObjectList. The repeating trigger tables get a common column prefix from
 * AbstractTimeITrigger, and each subclass's own columns follow that prefix.
 */
package com.fr.schedule.tables;

import java.sql.Types;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Fills the tableObjectList inherited from AbstractModuleTables. Adding a table means writing an
 * inner class below and adding one instance of it here.
 */
public class ScheduleTables extends AbstractModuleTables{

	/**
	 * Adds twelve table objects in a fixed order. A table class that is declared but not added
	 * here never enters the module's list, and the abstract AbstractTimeITrigger is never added
	 * itself.
	 */
	protected void initTableObjectList() {
		tableObjectList.add(new FR_SCHEDULE_TASK());
		tableObjectList.add(new FR_SAP_SYN_TASK());
		tableObjectList.add(new FR_SCHEDULE_OUTPUT());
		tableObjectList.add(new FR_SCHEDULE_ACTIONLIST());
		tableObjectList.add(new FR_SCHEDULE_FTP());
		tableObjectList.add(new FR_SCHEDULE_PRINTER());
		tableObjectList.add(new FR_SCHEDULE_CLASSACTION());
		tableObjectList.add(new FR_SCHEDULE_EMAIL());
		tableObjectList.add(new FR_ONCE_ITRIGGER());
		tableObjectList.add(new FR_SIMPLE_ITRIGGER());
		tableObjectList.add(new FR_CALENDAR_ITRIGGER());
		tableObjectList.add(new FR_SCHEDULE_TASK_LINK_OUTPUT());
	}
	
	/**
	 * Calendar-style trigger table. It has the six shared trigger columns, then minute, hour and
	 * day-type integers, then three 255-character text columns for week days, month days and
	 * months.
	 */
	private class FR_CALENDAR_ITRIGGER extends AbstractTimeITrigger{
		public Table getTable() {
			return new Table("fr_calendar_itrigger");
		}

		public void initColumns() {
			// Calling super first puts id, timezone_id, start_type, startTime, repeat_count and
			// endTime ahead of the calendar columns. Without this call the table would have no id
			// column at all.
			super.initColumns();
			addColumn("minutes", Types.INTEGER, new ColumnSize(10));
			addColumn("hours", Types.INTEGER, new ColumnSize(10));
			addColumn("day_type", Types.INTEGER, new ColumnSize(10));
			addColumn("week_days", Types.VARCHAR,new ColumnSize(255));
			addColumn("month_days", Types.VARCHAR,new ColumnSize(255));
			addColumn("months", Types.VARCHAR,new ColumnSize(255));
		}
	}
	
	/**
	 * Interval trigger table: the shared trigger columns plus an integer interval and an integer
	 * unit for that interval.
	 */
	private class FR_SIMPLE_ITRIGGER extends AbstractTimeITrigger{
		public Table getTable() {
			return new Table("fr_simple_itrigger");
		}

		public void initColumns() {
			// The shared columns must come first, as in FR_CALENDAR_ITRIGGER.
			super.initColumns();
			addColumn("recurrence_interval", Types.INTEGER, new ColumnSize(10));
			addColumn("recurrence_interval_unit", Types.INTEGER, new ColumnSize(10));
		}
	}
	
	/**
	 * Holds the columns common to the repeating trigger tables. It has no getTable of its own, so
	 * only its subclasses name a table.
	 */
	private static abstract class AbstractTimeITrigger extends AbstractTableObject{		
		
		public void initColumns() {
			// Each table here starts with an integer id of size 20. Each table that uses this
			// six-argument addColumn overload passes the same three boolean flags.
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("timezone_id", Types.VARCHAR,new ColumnSize(255));
			addColumn("start_type", Types.INTEGER,new ColumnSize(5));
			// Both TIMESTAMP columns use the no-argument ColumnSize, which leaves the size to that
			// constructor.
			addColumn("startTime", Types.TIMESTAMP,new ColumnSize());
			addColumn("repeat_count", Types.INTEGER,new ColumnSize(5));
			addColumn("endTime", Types.TIMESTAMP,new ColumnSize());
		}
		
		
	}
	
	/**
	 * One-shot trigger table. It repeats only the first four shared columns by hand instead of
	 * extending AbstractTimeITrigger, so it has no repeat_count or endTime. Keep these four
	 * columns in step with AbstractTimeITrigger if those change.
	 */
	private class FR_ONCE_ITRIGGER extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_once_itrigger");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("timezone_id", Types.VARCHAR,new ColumnSize(255));
			addColumn("start_type", Types.INTEGER,new ColumnSize(5));
			addColumn("startTime", Types.TIMESTAMP,new ColumnSize());
		}
	}
	
	/**
	 * Email action table. The three address fields, subject and bodyContent are each capped at 255
	 * characters.
	 */
	private class FR_SCHEDULE_EMAIL extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_email");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("toAddress", Types.VARCHAR,new ColumnSize(255));
			addColumn("ccAddress", Types.VARCHAR,new ColumnSize(255));
			addColumn("bccAddress", Types.VARCHAR,new ColumnSize(255));
			addColumn("subject", Types.VARCHAR,new ColumnSize(255));
			addColumn("bodyContent", Types.VARCHAR,new ColumnSize(255));
		}
	}
	
	/**
	 * Class action table: it stores only a class name next to its id.
	 */
	private class FR_SCHEDULE_CLASSACTION extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_classaction");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("className", Types.VARCHAR,new ColumnSize(255));
		}
	}
	
	/**
	 * Print action table. Its table name is fr_schedule_print, which does not follow the class
	 * name.
	 */
	private class FR_SCHEDULE_PRINTER extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_print");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("printerName", Types.VARCHAR,new ColumnSize(255));
		}
	}
	
	/**
	 * FTP action table, holding the server address, an integer port, a save path and login fields.
	 */
	private class FR_SCHEDULE_FTP extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_ftp");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("serverAddress", Types.VARCHAR,new ColumnSize(255));
			addColumn("port", Types.INTEGER,new ColumnSize(255));
			addColumn("savePath", Types.VARCHAR,new ColumnSize(255));
			addColumn("username", Types.VARCHAR,new ColumnSize(255));
			addColumn("password", Types.VARCHAR,new ColumnSize(255));
		}
	}
	
	/**
	 * Action list table. Besides its id it holds four integer columns named after the four action
	 * tables: emailId, ftpId, printId and classId.
	 */
	private class FR_SCHEDULE_ACTIONLIST extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_actionlist");
		}

		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			addColumn("emailId", Types.INTEGER,new ColumnSize(255));
			addColumn("ftpId", Types.INTEGER,new ColumnSize(255));
			addColumn("printId", Types.INTEGER,new ColumnSize(255));
			addColumn("classId", Types.INTEGER,new ColumnSize(255));
		}
	}
	
	/**
	 * Output table. The id is added through addColumn, while the other eight columns are built as
	 * Column objects and appended to columnsList directly. Column order follows the order of these
	 * statements.
	 */
	private class FR_SCHEDULE_OUTPUT extends AbstractTableObject{
		public Table getTable() {
			return new Table("fr_schedule_output");
		}

		@Override
		public void initColumns() {
			addColumn("id", Types.INTEGER,new ColumnSize(20), false, true, true);
			Column base_name = new Column("base_name", Types.VARCHAR,new ColumnSize(255));
			columnsList.add(base_name);
			Column description = new Column("description", Types.VARCHAR,new ColumnSize(255));
			columnsList.add(description);
			Column folderEntryId = new Column("folderEntryId", Types.INTEGER,new ColumnSize(20));
			columnsList.add(folderEntryId);
			Column format = new Column("format", Types.INTEGER,new ColumnSize(10));
			columnsList.add(format);
			Column listId = new Column("ListId", Types.INTEGER,new ColumnSize(20));
			columnsList.add(listId);
			// The two flag columns are BOOLEAN. usernames, at 1023 characters, is the widest text
			// column in this module.
			Column isCreateCPRByUsername = new Column("isCreateCPRByUsername", Types.BOOLEAN,new ColumnSize(20));
			columnsList.add(isCreateCPRByUsername);
			Column isSendEmailByUsername = new Column("isSendEmailByUsername", Types.BOOLEAN,new ColumnSize(20));
			columnsList.add(isSendEmailByUsername);
			Column usernames = new Column("usernames", Types.VARCHAR,new ColumnSize(1023));
			columnsList.add(usernames);
		}
	}
	
	/**
	 * Backing table for SAPSynTask. Its name and the 511-character width of transfers match that
	 * class's TABLE_NAME and OBJECT_MAPPER, so a change on one side needs the same change on the
	 * other.
	 */
	private class FR_SAP_SYN_TASK extends AbstractTableObject{

		public FR_SAP_SYN_TASK() {
			// checkTableExistLevel is set to 0 only here and in FR_SCHEDULE_TASK; the other table
			// objects keep the inherited value.
			checkTableExistLevel = 0;
		}

		public Table getTable() {
			return new Table("fr_schedule_sapsyn_task");
		}

		public void initColumns() {
			// Here the id column is configured step by step rather than through the six-argument
			// addColumn: primary key, not nullable, self-increasing.
			Column id = new Column("id", Types.INTEGER,new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);
			Column name = new Column("name", Types.VARCHAR,new ColumnSize(255));
			columnsList.add(name);
			Column description = new Column("description", Types.VARCHAR,new ColumnSize(255));
			columnsList.add(description);
			// repeatTime and repeatTimes are 20-character text columns, while counts is an
			// integer.
			Column repeatTime = new Column("repeatTime", Types.VARCHAR,new ColumnSize(20));
			columnsList.add(repeatTime);
			Column repeatTimes = new Column("repeatTimes", Types.VARCHAR,new ColumnSize(20));
			columnsList.add(repeatTimes);
			Column counts = new Column("counts", Types.INTEGER,new ColumnSize(5));
			columnsList.add(counts);
			Column itriggerId = new Column("itriggerId", Types.INTEGER,new ColumnSize(20));
			columnsList.add(itriggerId);
			Column taskParameters = new Column("task_parameters", Types.VARCHAR,new ColumnSize(255));
			columnsList.add(taskParameters);
			// transfers holds the JSON array text that SAPSynTask decodes in getTransferNames.
			Column transfers = new Column("transfers", Types.VARCHAR,new ColumnSize(511));
			columnsList.add(transfers);
		}
	}
	
	/**
	 * Main task table. It shares the name, description, repeat, counts, itriggerId and
	 * task_parameters columns with FR_SAP_SYN_TASK, and adds reportletPath, showType, an output id
	 * and three execute columns.
	 */
	private class FR_SCHEDULE_TASK extends AbstractTableObject{

		public FR_SCHEDULE_TASK() {
			checkTableExistLevel = 0;
		}

		public Table getTable() {
			return new Table("fr_schedule_task");
		}

		public void initColumns() {
			Column id = new Column("id", Types.INTEGER,new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);
			columnsList.add(new Column("name", Types.VARCHAR,new ColumnSize(255)));
			columnsList.add(new Column("description", Types.VARCHAR,new ColumnSize(255)));
			columnsList.add(new Column("reportletPath", Types.VARCHAR,new ColumnSize(255)));
			columnsList.add(new Column("repeatTime", Types.VARCHAR,new ColumnSize(20)));
			columnsList.add(new Column("repeatTimes", Types.VARCHAR,new ColumnSize(20)));
			columnsList.add(new Column("counts", Types.INTEGER,new ColumnSize(5)));
			columnsList.add(new Column("showType", Types.INTEGER,new ColumnSize(5)));
			columnsList.add(new Column("itriggerId", Types.INTEGER,new ColumnSize(20)));
			columnsList.add(new Column("task_parameters", Types.VARCHAR,new ColumnSize(255)));
			columnsList.add(new Column("scheduledOupputId", Types.INTEGER,new ColumnSize(20)));
			columnsList.add(new Column("executeType", Types.INTEGER,new ColumnSize(5)));
			columnsList.add(new Column("executeFormula", Types.VARCHAR,new ColumnSize(255)));
			columnsList.add(new Column("executeClass", Types.VARCHAR,new ColumnSize(255)));
		}


	}

	/**
	 * Link table pairing an outputId with a fileEntryId under its own self-increasing id. It is
	 * the only table here whose initColumns is protected rather than public.
	 */
	private class FR_SCHEDULE_TASK_LINK_OUTPUT extends AbstractTableObject{

		public Table getTable() {
			return new Table("fr_schedule_task_link_output");
		}

		@Override
		protected void initColumns() {
			Column id = new Column("id", Types.INTEGER,new ColumnSize(20));
			id.setPrimaryKey(true);
			id.setAllowNull(false);
			id.setSelfIncrease(true);
			columnsList.add(id);
			
			Column outputId = new Column("outputId", Types.INTEGER,new ColumnSize(20));
			columnsList.add(outputId);
			
			Column fileEntryId = new Column("fileEntryId", Types.INTEGER,new ColumnSize(20));
			columnsList.add(fileEntryId);
		}
	}

}
