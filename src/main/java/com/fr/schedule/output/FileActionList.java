/*
 * Holds the output actions of one schedule as a list and keeps one typed reference per action kind
 * for storage. OBJECT_MAPPER saves the id and the four typed references as columns of
 * fr_schedule_actionlist. The list contents themselves have no column. addFileAction appends to
 * the list and also fills the matching typed field, so the two views agree only when actions are
 * added through it.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;

public class FileActionList extends ArrayList {

	public static final String TABLE_NAME = "fr_schedule_actionlist";
	/**
	 * Maps the email, FTP, print and class action fields to columns emailId, ftpId, printId and
	 * classId, plus the id primary key.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
		new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false,
				true),
		new CompatiableIDFCMapper(EmailNotification.class,
				"emailNotification", Types.BIGINT, "emailId", new ColumnSize(
						255), true),
		new CompatiableIDFCMapper(FTPTransmission.class, "ftpTransmission",
				Types.BIGINT, "ftpId", new ColumnSize(255), true),
		new CompatiableIDFCMapper(PrintRWorkbookAction.class,
				"printRWorkbookAction", Types.BIGINT, "printId",
				new ColumnSize(255), true),
		new CompatiableIDFCMapper(ClassOutputFileAction.class,
				"classOutputFileAction", Types.BIGINT, "classId",
				new ColumnSize(255), true),

	});

	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 until an id is assigned.
	 */
	private long id = -1;

	private EmailNotification emailNotification = null;

	private FTPTransmission ftpTransmission = null;

	private PrintRWorkbookAction printRWorkbookAction = null;
	
	private ClassOutputFileAction classOutputFileAction = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public EmailNotification getEmailNotification() {
		return this.emailNotification;
	}

	/**
	 * The typed setters change only the field, not the list contents.
	 */
	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}

	public FTPTransmission getFtpTransmission() {
		return this.ftpTransmission;
	}

	public void setFtpTransmission(FTPTransmission ftpTransmission) {
		this.ftpTransmission = ftpTransmission;
	}

	public PrintRWorkbookAction getPrintRWorkbookAction() {
		return this.printRWorkbookAction;
	}

	public void setPrintRWorkbookAction(
			PrintRWorkbookAction printRWorkbookAction) {
		this.printRWorkbookAction = printRWorkbookAction;
	}

	public ClassOutputFileAction getClassOutputFileAction() {
		return classOutputFileAction;
	}

	public void setClassOutputFileAction(
			ClassOutputFileAction classOutputFileAction) {
		this.classOutputFileAction = classOutputFileAction;
	}

	/**
	 * Appends first, then sets the field for the object's type; an object of another type only
	 * joins the list. Adding two EmailNotifications leaves both in the list, but emailNotification
	 * points to the second.
	 */
	public boolean addFileAction(Object obj) {
		boolean addOK = super.add(obj);

		if (obj instanceof EmailNotification) {
			this.emailNotification = (EmailNotification) obj;
		} else if (obj instanceof FTPTransmission) {
			this.ftpTransmission = (FTPTransmission) obj;
		} else if (obj instanceof PrintRWorkbookAction) {
			this.printRWorkbookAction = (PrintRWorkbookAction) obj;
		} else if (obj instanceof ClassOutputFileAction){
			this.classOutputFileAction = (ClassOutputFileAction)obj;
		}

		return addOK;
	}
}
