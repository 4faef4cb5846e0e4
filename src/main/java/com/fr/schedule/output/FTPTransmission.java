/*
 * Uploads scheduled report output to an FTP server and keeps the connection settings: server
 * address, port, save path, user name and password. The settings persist through OBJECT_MAPPER's
 * table and through JSON, following the same load-or-create pattern as EmailNotification.
 * getFilesToDealWith keeps only the PDF, Word and Excel outputs. doFileAction uploads them one
 * after another over a single passive, binary connection. The first failure stops the run and is
 * reported as an FTPException; files already sent stay on the server.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPTransmission extends AbstractOutputFileAction {

	public static final String TABLE_NAME = "fr_schedule_ftp";
	private static FRLogger log = FRLogger.getLogger();

	/**
	 * port gets an INTEGER column; the other settings get VARCHAR(255) columns.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
		new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false,
				true),
		new CommonFieldColumnMapper("serverAddress", Types.VARCHAR,
				"serverAddress", new ColumnSize(255), true),
		new CommonFieldColumnMapper("port", Types.INTEGER, "port",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("username", Types.VARCHAR, "username",
				new ColumnSize(255), true),
		new CommonFieldColumnMapper("password", Types.VARCHAR, "password",
				new ColumnSize(255), true),

	});

	private static final long serialVersionUID = 1L;

	/**
	 * -1 until an id is assigned.
	 */
	private long id = -1;

	// e.g. 127.0.0.1
	private String serverAddress = null;

	// e.g. 8080
	private int port = -1;

	// e.g. /usr/src/ library not include
	private String savePath = null;

	// FTP 登录用户名
	private String username = null;

	// e.g. password
	private String password = null;

	/**
	 * Bytes copied per read while uploading.
	 */
	private int arraySizeForFileBytes = 1024;

	// 这一段对get、set方法不在作注释了
	public String getServerAddress() {
		return this.serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 只发送指定类型文件.
	 * 
	 * @param files
	 *            需要发送的文件.
	 * */
	public File[] getFilesToDealWith(File[] files) {
		// 格式过滤
		List ans = new ArrayList();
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

		return (File[]) ans.toArray(new File[ans.size()]);
	}

	public void doFTP(File[] files) throws Exception {
		// commons-net's client (the JDK's is closed since Java 9), passive as the JDK's was
		FTPClient ftpClient = new FTPClient();
		OutputStream ftpOut =  null;
		FileInputStream fileReader = null;
		try {
			// Passive mode is set before login, so data connections are opened from this side.
			ftpClient.connect(getServerAddress(), getPort());
			ftpClient.enterLocalPassiveMode();
			// && binds tighter than ||, so the directory change runs only for a non-blank
			// savePath; a failed login or a failed change throws with the server's reply text.
			if (!ftpClient.login(getUsername(), getPassword())
					|| StringUtils.isNotBlank(getSavePath()) && !ftpClient.changeWorkingDirectory(getSavePath())) {
				throw new IOException(ftpClient.getReplyString());
			}

			// Binary mode sends the bytes unchanged; ASCII mode could rewrite line endings in PDF
			// or Excel files.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			for (int j = 0; j < files.length; j++) {
				// One null or missing file aborts the whole run, including the files after it.
				if (files[j] == null || !files[j].exists()) {
					throw new IOException("File does not exit!");
				}

				// The file is stored under its simple name in the current working directory; a
				// null stream means the server refused the transfer.
				ftpOut = ftpClient.storeFileStream(files[j].getName());
				if (ftpOut == null) {
					throw new IOException(ftpClient.getReplyString());
				}
				fileReader = new FileInputStream(files[j]);

				byte[] tempBuf = new byte[arraySizeForFileBytes];

				int numberRead = 0;

				// 对文件循环以流的形式向FTP服务器写入数据
				while ((numberRead = fileReader.read(tempBuf)) != -1) {
					ftpOut.write(tempBuf, 0, numberRead);
				}

				ftpOut.flush();
				// The data stream must be closed before completePendingCommand, which reads the
				// server's final reply and confirms the file arrived.
				ftpOut.close();
				fileReader.close();
				if (!ftpClient.completePendingCommand()) {
					throw new IOException(ftpClient.getReplyString());
				}
			}
		} catch (Exception ne) { // 处理异常
			// Every failure is logged and wrapped in FTPException; doFileAction logs it once more.
			ScheduleLogUtils.error(ne);
			throw new FTPException(ne);
		} finally { // 关闭资源
			// Closes whatever stream was still open when a failure came mid-file, then drops the
			// control connection.
			if (fileReader != null) {
				fileReader.close();
			}
			if (ftpOut != null) {
				ftpOut.close();
			}
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}

	}

	public void doFileAction(File[] files) throws Exception {
		try {
			doFTP(files);
		} catch (Exception ne) {
			// Logs and rethrows unchanged, so the caller sees the FTPException from doFTP.
			ScheduleLogUtils.error(ne);
			throw ne;
		}
	}

	/**
	 * Keys match the ones analyzeJSON reads back.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("id", this.getId());

		jo.put("serverAddress", this.getServerAddress());

		jo.put("port", this.getPort());

		jo.put("savePath", this.getSavePath());

		jo.put("username", this.getUsername());

		jo.put("password", this.getPassword());

		return jo;
	}

	public OutputFileAction analyzeJSON(JSONObject jo) {
		try {
			FTPTransmission ftpTransmission = null;
			// An "id" key loads the stored record and overwrites its fields; without one, a new
			// object starts at id -1. Any missing key ends in a logged JSONException and a null
			// return.
			if (jo.has("id")) {
				ftpTransmission = (FTPTransmission) ScheduleContext
						.createDAOSession().load(FTPTransmission.class,
								jo.getLong("id"));
			} else {
				ftpTransmission = new FTPTransmission();
			}

			String serverAddress = jo.getString("serverAddress");
			int port = jo.getInt("port");
			String savePath = jo.getString("savePath");
			String username = jo.getString("username");
			String password = jo.getString("password");

			ftpTransmission.setServerAddress(serverAddress);
			ftpTransmission.setPort(port);
			ftpTransmission.setSavePath(savePath);
			ftpTransmission.setUsername(username);
			ftpTransmission.setPassword(password);
			return ftpTransmission;
		} catch (JSONException ne) {
			ScheduleLogUtils.error(ne);
			return null;
		}

	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getJsonTag() {
		return "ftpTransmission";
	}

	/**
	 * Tells this action apart from EmailNotification.
	 */
	public boolean isEmailNotification() {
		return false;
	}
}
