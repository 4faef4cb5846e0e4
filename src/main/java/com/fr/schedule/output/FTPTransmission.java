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
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class FTPTransmission extends AbstractOutputFileAction {

	public static final String TABLE_NAME = "fr_schedule_ftp";
	private static FRLogger log = FRLogger.getLogger();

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
		/** 新版 FtpClient 提供工厂方法 create, 旧版则直接实例化*/
		Object ftpClient;
		Class clazz = FtpClient.class;
		boolean markJDK5 = true;
		try{
			ftpClient = clazz.getMethod("create").invoke(clazz);
		}catch(NoSuchMethodException e){
			ftpClient = clazz.newInstance();
			markJDK5 = false;
		}
		TelnetOutputStream ftpOut =  null;
		FileInputStream fileReader = null;
		try {
			Method cd;
			Method binary;
			Method put;
			if(markJDK5){
				// 通过反射调用, 以兼容新旧两套 FtpClient 接口
				Method connect = clazz.getMethod("connect", SocketAddress.class);
				connect.invoke(ftpClient, new InetSocketAddress(getServerAddress(), getPort()));
				Method login = clazz.getMethod("login", String.class, char[].class, String.class);
				login.invoke(ftpClient, getUsername(), null, getPassword());
					
				cd = clazz.getMethod("changeDirectory", String.class);
				binary = clazz.getMethod("setBinaryType");
				
				put = clazz.getMethod("putFileStream", String.class);
			}else{
				Method openServer = clazz.getMethod("openServer", String.class, int.class);
				openServer.invoke(ftpClient, getServerAddress(), getPort());
				Method login = clazz.getMethod("login", String.class, String.class);
				login.invoke(ftpClient, getUsername(), getPassword());
				
				cd = clazz.getMethod("cd", String.class);  
				binary = clazz.getMethod("binary"); 
				
				put = clazz.getMethod("put", String.class);
			}
			
			if (StringUtils.isNotBlank(getSavePath())) {
				cd.invoke(ftpClient, getSavePath());
			}

			binary.invoke(ftpClient);

			for (int j = 0; j < files.length; j++) {
				if (files[j] == null || !files[j].exists()) {
					throw new IOException("File does not exit!");
				}

				ftpOut = (TelnetOutputStream)put.invoke(ftpClient, files[j].getName());
				fileReader = new FileInputStream(files[j]);

				byte[] tempBuf = new byte[arraySizeForFileBytes];

				int numberRead = 0;

				// 对文件循环以流的形式向FTP服务器写入数据
				while ((numberRead = fileReader.read(tempBuf)) != -1) {
					ftpOut.write(tempBuf, 0, numberRead);
				}

				ftpOut.flush();
				ftpOut.close();
				fileReader.close();
			}
		} catch (Exception ne) { // 处理异常
			ScheduleLogUtils.error(ne);
			throw new FTPException(ne);
		} finally { // 关闭资源
			if (fileReader != null) {
				fileReader.close();
			}
			if (ftpOut != null) {
				ftpOut.close();
			}
		}

	}

	public void doFileAction(File[] files) throws Exception {
		try {
			doFTP(files);
		} catch (Exception ne) {
			ScheduleLogUtils.error(ne);
			throw ne;
		}
	}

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

	public boolean isEmailNotification() {
		return false;
	}
}
