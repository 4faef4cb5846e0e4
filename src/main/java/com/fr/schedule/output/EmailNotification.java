/*
 * Sends scheduled report output by email and keeps the mail settings: recipients, subject, body
 * and whether a preview image goes with the mail. The settings persist through OBJECT_MAPPER's
 * table, through JSON (createJSONConfig / analyzeJSON) and through XML (writeXML / readXML). At
 * send time, getFilesToDealWith picks the PDF, Word and Excel files as attachments and may store a
 * PNG in previewFile. doFileAction then passes everything to the EmailManager. Before that, each
 * ${...} placeholder in the subject and body is resolved against parameterMap and book, so
 * setParameters and setBook should run before sending.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

/**
 * 用来处理邮件的类.
 */


public class EmailNotification extends AbstractOutputFileAction {
	/**
	 * Element name that writeXML opens.
	 */
	public static final String XML_TAG = "EmailNotification";
	public static final String TABLE_NAME = "fr_schedule_email";
	/**
	 * Values for ${...} placeholders, given to TemplateUtils.render; stays null until
	 * setParameters is called.
	 */
	private Map parameterMap = null;
	/**
	 * Workbook used when a placeholder is a cell name; while null, that cell lookup is skipped.
	 */
	private ResultWorkBook book;

	/**
	 * Maps id (primary key) and the six mail settings to columns of fr_schedule_email;
	 * previewFile, parameterMap and book have no column.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(EmailNotification.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
		new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false,
				true),
		new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent",
				new ColumnSize(255), true),								
		new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, "canPreviewAttach", new ColumnSize(20), true),

	});

	private static final long serialVersionUID = 1L;

	/**
	 * -1 until an id is assigned.
	 */
	private long id = -1;

	private String toAddress = null;

	private String ccAddress = null;

	private String bccAddress = null;

	private String subject;

	private String bodyContent;
	
	/**
	 * May be null; getFilesToDealWith and writeXML both treat null as false.
	 */
	private Boolean canPreviewAttach;
	
	/**
	 * Written only by getFilesToDealWith, and only when previews are on and a PNG exists;
	 * doFileAction hands it to EmailManager.send.
	 */
	private File previewFile = null;

	private static FRLogger log = FRLogger.getLogger();

	public EmailNotification() {

	}

	public EmailNotification(String toAddress, String ccAddress,
			String bccAddress, String subject, String bodyContent, Boolean canPreviewAttach) {
		this.toAddress = toAddress;
		this.ccAddress = ccAddress;
		this.bccAddress = bccAddress;
		this.subject = subject;
		this.bodyContent = bodyContent;
		this.canPreviewAttach = canPreviewAttach;
	}

	/**
	 * 转为数据库存储的 json格式.
	 * 
	 * @return json的对象.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("id", this.getId());

		jo.put("toAddress", this.getToAddress());

		jo.put("ccAddress", this.getCcAddress());

		jo.put("bccAddress", this.getBccAddress());

		jo.put("subject", this.getSubject());

		jo.put("bodyContent", this.getBodyContent());
		
		jo.put("canPreviewAttach", this.getCanPreviewAttach());

		return jo;
	}

	/**
	 * 分析json数据存储.
	 * 
	 * @param jo
	 *            json的对象.
	 */
	public OutputFileAction analyzeJSON(JSONObject jo) {
		try {
			EmailNotification emailNotification = null;
			// An "id" key loads the stored record and overwrites its fields, so the returned
			// object keeps its id; without one, a new object starts at id -1.
			if (jo.has("id")) { // 如果是更新.
				emailNotification = (EmailNotification) ScheduleContext
						.createDAOSession().load(EmailNotification.class,
								jo.getLong("id"));
			} else { // 如果是添加,，new一个对象
				emailNotification = new EmailNotification();
			}

			// Any of these reads that throws JSONException ends in the catch below, which logs it
			// and makes the method return null.
			String toAddress = jo.getString("toAddress");
			String ccAddress = jo.getString("ccAddress");
			String bccAddress = jo.getString("bccAddress");
			String subject = jo.getString("subject");
			String bodyContent = jo.getString("bodyContent");
			Boolean canPreviewAttach = jo.getBoolean("canPreviewAttach");
			
			// Only subject and body go through cjkDecode; if decoding throws, both fall back to
			// the raw JSON strings.
			try {
				subject = CodeUtils.cjkDecode(subject);
				bodyContent = CodeUtils.cjkDecode(bodyContent);
			} catch (Exception e) {
				subject = jo.getString("subject");
				bodyContent = jo.getString("bodyContent");
			}
			
			emailNotification.setToAddress(toAddress);
			emailNotification.setCcAddress(ccAddress);
			emailNotification.setBccAddress(bccAddress);
			emailNotification.setSubject(subject);
			emailNotification.setBodyContent(bodyContent);
			emailNotification.setCanPreviewAttach(canPreviewAttach);
			return emailNotification;
		} catch (JSONException ne) {
			ScheduleLogUtils.error(ne);
			return null;
		}

	}
		
	/**
	 * Each helper's result is added when non-null, in PDF, Word, Excel order, so the array holds
	 * zero to three files; the PNG never becomes an attachment.
	 */
	public File[] getFilesToDealWith(File[] files) {
		List ans = new ArrayList();
		
		//处理附件
		File nPdf = getPdfFromOutputFile(files); 
		if (nPdf != null) {
			ans.add(nPdf);
		}
		
		File nDoc = getWordFromOutputFile(files);
		if (nDoc != null) {
			ans.add(nDoc);
		}
		
		File nXls = getExcelFromOutputFile(files); 
		if (nXls != null) {
			ans.add(nXls);
		}
		
		//如果可以预览邮件内容的话,获取一个图片 
		if (Boolean.TRUE.equals(getCanPreviewAttach())) {
			List files2 = new ArrayList();
			
			File png = getPngFromOutputFile(files);
			if ( png != null) {
				files2.add(png);
			}
			
			if (!files2.isEmpty()) {
				// files2 holds at most the one PNG, so index 0 is that file.
				File resultFile = (File)files2.toArray(new File[files2.size()])[0];
				setPreviewFile(resultFile);
			}
		}
		
		return (File[]) ans.toArray(new File[ans.size()]);
	}

	/**
	 * 处理文件,如果没有收件人,那么则不发送
	 * 
	 * @param files ———— 待转发的文件
	 * */
	public void doFileAction(File[] files) throws Exception {
		// Only EmailException is logged here before it is rethrown; other exceptions propagate
		// unlogged.
		try {
			doFileAction(files, getToAddress());
		} catch (EmailException e) {
			// 邮件异常
			ScheduleLogUtils.error(e);
			throw e;
		}
	}

	public void doFileAction(File[] files, String to) throws Exception {
		// A blank recipient list sends nothing and raises no error.
		if (StringUtils.isNotBlank(to)) {
			try {
				EmailManager em = getEmailManager();
				if (em == null) {
					throw new EmailException("Email Manager is not Configed!");
				}
				// Subject and body are resolved right before sending, so they use the parameterMap
				// and book current at call time.
				em.send(to, getCcAddress(), getBccAddress(), null,
						dealWithMailParameter(getSubject()),
						dealWithMailParameter(getBodyContent()), files, getPreviewFile());
			} catch (MessagingException ne) {
				// A MessagingException from the mail layer is rethrown wrapped as EmailException.
				throw new EmailException(ne);
			}
		}
	}
	
	//主题和内容中 ${} 参数的替换
	private String dealWithMailParameter(String value) throws Exception{
		StringBuffer sb = new StringBuffer();
		// Each ParameterPattern match is replaced by analysisSingleParameter's result;
		// quoteReplacement keeps a $ or \ in that result literal instead of treating it as a group
		// reference.
		Matcher matcher = TemplateUtils.ParameterPattern.matcher(value);
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(analysisSingleParameter(matcher
					.group())));
		}
		matcher.appendTail(sb);

		return sb.toString();
	}
	
	//解析主题和内容中的 ${} 参数
	private String analysisSingleParameter(String value) throws Exception {
		// A non-empty render result wins, so a parameter name takes precedence over a cell with
		// the same name.
		String pValue = TemplateUtils.render(value, parameterMap, Calculator
				.createCalculator()); // 先render
		if (StringUtils.isNotEmpty(pValue)) {
			return pValue;
		}
		// 参数未能解析时, 按单元格名称取第一个报表块中的值
		ColumnRow cellName = ColumnRow.valueOf(value.substring(2,
				value.length() - 1));

		// A negative column or row, or no workbook, skips the cell lookup, and the placeholder
		// text is returned as it stands.
		if (cellName.getColumn() >= 0 && cellName.getRow() >= 0 && book != null) {
			ElementCase eleCase = null;
			Iterator it = book.getResultReport(0).iteratorOfElementCase();
			// Only the first element case of report 0 is used; the break stops after one.
			while (it.hasNext()) {
				eleCase = (ElementCase) it.next();
				break;
			}

			if (eleCase != null) {
				try {
					return String.valueOf(CellElementValueConverter
							.cellElement2CellValue(SimpleColumnRowNameSpace
									.resolveColumnRowRange(ColumnRowRange
											.columnRow2Range(cellName),
											eleCase)));
				} catch (IndexOutOfBoundsException e) {
					// A cell outside the element case yields an empty string rather than the
					// placeholder.
					return "";
				}
			}
		}

		return value;
	}

	/**
	 * When no manager is configured, an empty EmailManager is created and registered in
	 * ConfigManager, so this never returns null and later calls get the same instance.
	 */
	public static EmailManager getEmailManager() {
		EmailManager em = ConfigManager.getInstance().getEmailManager();
		if (em == null) {
			em = new EmailManager();
			ConfigManager.getInstance().setEmailManager(em);
		}
		return em;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getToAddress() {
		return this.toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getCcAddress() {
		return this.ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBccAddress() {
		return this.bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getBodyContent() {
		// A null body reads as "", so the placeholder matcher in doFileAction always gets a string
		// for the body.
		if (this.bodyContent == null) {
			return "";
		}
		return this.bodyContent;
	}

	public void setCanPreviewAttach(Boolean canPreviewAttach) {
		this.canPreviewAttach = canPreviewAttach;
	}
	
	public Boolean getCanPreviewAttach() {
		return this.canPreviewAttach;
	}
	
	public void setPreviewFile(File previewFile) {
		this.previewFile = previewFile;
	}
	
	public File getPreviewFile() {
		return this.previewFile;
	}

	/**
	 * 读取XML.
	 */
	public void readXML(XMLableReader reader) {
		// Only attributes are read; an absent attribute leaves the current value unchanged.
		if (reader.isAttr()) {
			String toAddress, ccAddress, bccAddress, subject, bodyContent, canPreviewAttach;
			if ((toAddress = reader.getAttrAsString("toAddress", null)) != null) {
				setToAddress(toAddress);
			}
			if ((ccAddress = reader.getAttrAsString("ccAddress", null)) != null) {
				setCcAddress(ccAddress);
			}
			if ((bccAddress = reader.getAttrAsString("bccAddress", null)) != null) {
				setBccAddress(bccAddress);
			}
			if ((subject = reader.getAttrAsString("subject", null)) != null) {
				setSubject(subject);
			}
			if ((bodyContent = reader.getAttrAsString("bodyContent", null)) != null) {
				setBodyContent(bodyContent);
			}
			if ((canPreviewAttach = reader.getAttrAsString("canPreviewAttach", null)) != null) {
				// Boolean.valueOf gives true only for "true", ignoring case; any other text stores
				// false.
				setCanPreviewAttach(Boolean.valueOf(canPreviewAttach));
			}
		}
	}

	/**
	 * 输出XML.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// id is not written, and a null canPreviewAttach is written as false.
		writer.startTAG(XML_TAG).attr("toAddress", this.toAddress).attr("ccAddress", this.ccAddress)
		.attr("bccAddress", this.bccAddress).attr("subject", this.subject).attr("bodyContent", this.bodyContent).attr("canPreviewAttach", Boolean.TRUE.equals(this.canPreviewAttach))
		.end();
	}

	/**
	 * Only the to, cc and bcc addresses are compared; two notifications that differ only in
	 * subject, body or preview flag are equal.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof EmailNotification)) {
			return false;
		}
		EmailNotification en = (EmailNotification) object;
		return ComparatorUtils.equals(en.getBccAddress(), this.getBccAddress())
				&& ComparatorUtils.equals(en.getCcAddress(), this
						.getCcAddress())
				&& ComparatorUtils.equals(en.getToAddress(), this
						.getToAddress());
	}

	public Object clone() throws CloneNotSupportedException {
		// No field is copied further here, so the clone shares book, parameterMap and previewFile
		// with the original.
		EmailNotification clonedObject = (EmailNotification) super.clone();
		return clonedObject;
	}

	/**
	 * JSON key for this action; it matches the emailNotification property in FileActionList.
	 */
	public String getJsonTag() {
		return "emailNotification";
	}
	
	public void setParameters(Map parameterMap) {
		this.parameterMap = parameterMap;
	}
	
	/**
	 * FTPTransmission returns false here.
	 */
	public boolean isEmailNotification() {
		return true;
	}
	
	public ResultWorkBook getBook() {
		return book;
	}
	
	public void setBook(ResultWorkBook book) {
		this.book = book;
	}
}
