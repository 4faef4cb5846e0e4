/*
 * Routes requests between cluster nodes. redirectIfNeeded takes a target service name from the
 * cluster_redirect parameter, a session id prefix or an attach command's id parameter. When that
 * name belongs to another configured node, it replays the request there over HTTP and copies the
 * headers and body back. One shared instance resolves this node's own service and the main service
 * the first time initClusterInfo runs, and both process and redirectIfNeeded call it before
 * anything else. prefixServiceName puts this node's name in front of session ids, and
 * redirectIfNeeded later splits that prefix off on "_".
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群请求转发服务
 */
public class ClusterRedirector extends NoSessionIDService {

	public static final String CLUSTER_ACTION_OP = "fr_cluster";

	/**
	 * Set on the shared instance after the first initClusterInfo, so later calls keep the services
	 * resolved then.
	 */
	private boolean initialized = false;
	
	/**
	 * Filled only when the configuration cannot resolve this node directly; printSelfInfo shows
	 * these values when no self service was found.
	 */
	private String localIp = null;
	private String localPort = null;
	/**
	 * This node's configured service, or null when neither lookup matched. With null,
	 * redirectIfNeeded never stops on a name match and sends __redirect_from as unknown.
	 */
	private ClusterService selfService = null;
	private ClusterService mainService = null;

	private static ClusterRedirector INSTANCE = new ClusterRedirector();

	/**
	 * Commands reachable under the fr_cluster op, handed to the dispatcher in process.
	 */
	private static ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[] {
			new ClusterSelfInfoAction(),
			new ClusterMainInfoAction()
	};

	public static ClusterRedirector getInstance() {
		return INSTANCE;
	}

	@Override
	public String actionOP() {
		return CLUSTER_ACTION_OP;
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
		// Resolves cluster info first so the shared self and main services are set before the
		// actions are dispatched.
		initClusterInfo(req);
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
	}

	public ClusterService getSelfService() {
		return selfService;
	}
	
	public String getLocalIp() {
		return localIp;
	}
	
	public String getLocalPort() {
		return localPort;
	}
	
	public ClusterService getMainService() {
		return mainService;
	}
	
	private static void redirectRequest(HttpServletRequest req, HttpServletResponse res, ClusterService target, ClusterService from) throws IOException {
		// Holds one value per parameter name, so a parameter with several values keeps only what
		// getHTTPRequestParameter returns.
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// 默认让Redirect后的结果不做压缩
		parameterMap.put("gzip", "false");

		// Request parameters are added after the gzip default, so a client that sent its own gzip
		// value overrides it.
		Enumeration<String> keyEnu = req.getParameterNames();
		while (keyEnu.hasMoreElements()) {
			String key = keyEnu.nextElement();
			parameterMap.put(key, WebUtils.getHTTPRequestParameter(req, key));
		}
		// The receiving node sees this marker and its redirectIfNeeded returns false, so a
		// forwarded request is never forwarded again.
		parameterMap.put("__redirect_from", from == null ? "unknown" : from.getServiceName());
		// The original headers travel as a JSON string parameter, because only the parameter map
		// is handed to HttpClient.
		parameterMap.put("__header__", requestHeadersToJson(req).toString());

		HttpClient httpClient = new HttpClient(buildServiceUrl(target), parameterMap);
		// The request is sent in GBK and the copied body is declared as GBK further down, so the
		// two charsets must stay the same.
		httpClient.setCharSet("GBK");
		
		int responseCode = httpClient.getResponseCode();
		// A non-200 code is only logged; the remote headers and body are still passed through to
		// the client.
		if (responseCode != 200) {
			FRContext.getLogger().error("Cluster Redirect Method failed: " + responseCode);
		}

		Map<String, List<String>> headerMap = httpClient.getAllHeader();
		// Remote headers are copied before the body is written, because a servlet response can no
		// longer change its headers once the output stream commits.
		for(Map.Entry<String, List<String>> entry : headerMap.entrySet()){
			setResponseHeaders(entry.getKey(), entry.getValue(), res);
		}

		try {
			InputStream ism = httpClient.getResponseStream();
			if(ism == null){
				return;
			} 
			res.setCharacterEncoding("GBK");
			Utils.copyBinaryTo(ism, res.getOutputStream());
		} finally {
			// Runs whether copying fails or the stream was null and the method returned early.
			httpClient.release();
		}
	}

	/**
	 * The first value replaces any header of that name already on the response and later values
	 * are appended, so three values give one set and two adds. Transfer-encoding and
	 * content-length are dropped because the local container frames the copied body itself.
	 */
	private static void setResponseHeaders(String key, List<String> valueList, HttpServletResponse res){
		if(key == null || valueList == null){
			return;
		}
		//不转发传输编码和长度头
		if(key.equalsIgnoreCase("transfer-encoding") || key.equalsIgnoreCase("content-length")){
			return;
		}

		int length = valueList.size();
		for(int i = 0; i < length ; i++){
			if (i == 0) {
				res.setHeader(key, valueList.get(i));
			} else {
				res.addHeader(key, valueList.get(i));
			}
		}
	}
	
	private static String buildServiceUrl(ClusterService service) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(service.getIp())
                .append(":").append(service.getPort())
                .append("/").append(service.getWebAppName())
                .append("/").append(ConfigManager.getInstance().getServletMapping());

		return sb.toString();
	}

	/**
	 * 将请求头转成Json, 跳过host、refer和content-length
	 */
	private static JSONObject requestHeadersToJson(HttpServletRequest req){
		JSONObject json = new JSONObject();
		Enumeration<String> enu = req.getHeaderNames();
		while (enu.hasMoreElements()) {
			String header = enu.nextElement();
			// Names are compared ignoring case, so Host and HOST are both skipped. A failed JSON
			// put drops only that one header.
			if(header.equalsIgnoreCase("host")
					|| header.equalsIgnoreCase("refer")
					|| header.equalsIgnoreCase("content-length")) {
				continue;
			}
			try {
				json.put(header, req.getHeader(header));
			} catch (JSONException e){
				FRContext.getLogger().error(e.getMessage());
			}
		}
		return json;
	}
	
	/**
	 * Resolution order: the configured self service first. If there is none, it looks up this
	 * machine's site-local IPv4 address (or the request's local address when there is none)
	 * together with the request's local port. The main service is resolved in either case.
	 */
	public void initClusterInfo(HttpServletRequest req) {
		if (!INSTANCE.initialized) {
			selfService = ClusterConfigManager.getInstance().resolveSelfServices();
			
			if (selfService == null) {
				try {
					localIp = getLocalAddress();
					if (localIp == null) {
						// getLocalAddress returns null when no site-local IPv4 address exists, so
						// the address the request arrived on is used instead.
						localIp = req.getLocalAddr();
					} else {
						localIp = localIp.trim();
					}
				} catch (Exception e) {
					// The error is logged and localIp keeps its old value. If that value is still
					// empty, the IP and port lookup below is skipped.
					FRContext.getLogger().error(e.getMessage(), e);
				}

				localPort = String.valueOf(req.getLocalPort()).trim();
				if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) { 
					selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
				}
				
			}
			
			mainService = ClusterConfigManager.getInstance().resolveMainServices();

			INSTANCE.initialized = true;
		}
	}

	/**
	 * 需要时把请求转发到目标服务
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param cmd cmd
	 * @param id sessionID
	 * @return true:执行redirect false:没有执行redirect
	 */
	public static boolean redirectIfNeeded(HttpServletRequest req, HttpServletResponse res, String cmd, String id) throws IOException {
		// selfService must be known before target names are compared against it.
		INSTANCE.initClusterInfo(req);

		//已经是转发过来的请求,不再转发
		if (req.getParameter("__redirect_from") != null) {
			return false;
		}

		// Fixed priority: an explicit cluster_redirect parameter, then the session id prefix, then
		// the id request parameter for attach commands. For example, id node1_abc gives the target
		// node1.
		String specifiTarget = req.getParameter("cluster_redirect");
		String targetServiceName = null;
		if (specifiTarget != null) {
			// 如果参数里指定目标Service，直接执行redirect
			targetServiceName = specifiTarget;
		} else if (id != null) {
			// 根据id解析目标Service
			String[] ids = id.split("_");
			// An id without an underscore yields the whole id as the name. It is looked up like
			// any other name and causes no redirect when no service has that name.
			if(ids.length > 0){
				targetServiceName = ids[0];
			}
		} else if (StringUtils.isNotEmpty(cmd) && cmd.startsWith("attach")) {
			//对于attach系列的, 从参数id中解析目标Service
			id = WebUtils.getHTTPRequestParameter(req, "id");
			if(id != null){
				String[] ids = id.split("_");
				if(ids.length > 0){
					targetServiceName = ids[0];
				}
			}
		}

		ClusterService selfService = INSTANCE.selfService;
		// 只对目标Service，Redirect请求
		if(targetServiceName != null) {
			if (selfService != null && selfService.getServiceName().equals(targetServiceName)) {
				// 如果本服务是目标服务，不需要Redirect
				return false;
			}

			// 目标服务不是本服务，需要Redirect
			ClusterService targetService = ClusterConfigManager.getInstance().getService(targetServiceName);

			// An unknown target name falls through to false, so the request is handled on this
			// node.
			if (targetService != null) {
				redirectRequest(req, res, targetService, selfService);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes this node's service name, IP, port and web app name as HTML lines. When no self
	 * service was resolved, it writes the detected local IP and port in red instead.
	 */
	private static void printSelfInfo(PrintWriter pw){
		ClusterService selfService = INSTANCE.selfService;
		if(selfService != null){
			pw.print("SELF:<br/>");
			pw.print("ServiceName:"+ selfService.getServiceName() +"<br/>");
			pw.print("IP:"+ selfService.getIp() +"<br/>");
			pw.print("PORT:"+ selfService.getPort() +"<br/>");
			pw.print("WebAppName:"+ selfService.getWebAppName() +"<br/>");
			pw.print("<br/>");
		} else {
			pw.print("<font color='red'>");
			pw.print("Can not find Own Service Info. <br/>LocalIP:"+ INSTANCE.getLocalIp() +"<br/>LocalPort:"+ INSTANCE.getLocalPort() +"<br/>");
			pw.print("</font><br/>");
		}
	}

	/**
	 * Prints only when the cluster configuration uses sharing.
	 */
	private static void printMainServiceInfo(PrintWriter pw){
		if(ClusterConfigManager.getInstance().isUseShare()){
			final ClusterService main = INSTANCE.getMainService();
			final String blue = "<font color='blue'>";
			final String end = "<font>";
			pw.print(blue +"Main Service Name: " + main == null ? null : main.getServiceName() + "<br/>"+end);
		}
	}

	/**
	 * 向目标服务发送请求, 返回响应文本或失败时的响应码
	 */
	private static String fetchServiceText(ClusterService service, String text) throws IOException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// Sends only an op parameter, to a URL built the same way as buildServiceUrl.
		parameterMap.put("op", "op");

		StringBuilder builder = new StringBuilder();
		builder.append("http://").append(service.getIp())
				.append(":").append(service.getPort())
				.append("/").append(service.getWebAppName())
				.append("/").append(ConfigManager.getInstance().getServletMapping());

		HttpClient httpClient = new HttpClient(builder.toString(), parameterMap);

		int responseCode = httpClient.getResponseCode();
		if (responseCode != 200) {
			// A non-200 answer returns just the code as text, for example "404", so the caller
			// gets a string in both cases.
			return "" + responseCode;
		}

		try {
			return httpClient.getResponseText();
		} finally {
			httpClient.release();
		}
	}

	/**
	 * 返回本机第一个非回环的IPv4内网地址, 没有时返回null
	 */
	public static String getLocalAddress() throws java.lang.Exception {
		String ip = null;
		Enumeration<NetworkInterface> e1 = (Enumeration<NetworkInterface>) NetworkInterface
				.getNetworkInterfaces();
		NetworkInterface ni = null;

		while (e1.hasMoreElements()) {
			ni = (NetworkInterface) e1.nextElement();

			Enumeration<InetAddress> adds = ni.getInetAddresses();

			while (adds.hasMoreElements()) {
				InetAddress add = (InetAddress) adds.nextElement();

				if (add.isSiteLocalAddress() && !add.isLoopbackAddress()) {
					// Site-local IPv6 addresses contain colons and are skipped, so only a dotted
					// IPv4 address is returned. The first match in interface enumeration order
					// wins.
					if (add.getHostAddress().indexOf(":") > -1) {
						continue;
					}
					return add.getHostAddress();
				}
			}
		}
		// ip is never assigned, so reaching this line means no address matched and null is
		// returned.
		return ip;
	}
	
	/**
	 * Adds this node's name and an underscore, so service node1 and id 42 give node1_42, which
	 * redirectIfNeeded later splits back on "_". Before initialization, or without a self service,
	 * the id is returned unchanged.
	 */
	public static String prefixServiceName(String sessionID) {
		ClusterRedirector clusterRedirector = ClusterRedirector.getInstance();
		ClusterService clusterService = clusterRedirector.getSelfService();
		if (clusterService != null && clusterService.getServiceName() != null) {
			sessionID = clusterService.getServiceName() + "_" +sessionID;
		}
		
		return sessionID;
	}
}
