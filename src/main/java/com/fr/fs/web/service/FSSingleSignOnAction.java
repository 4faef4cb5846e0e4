package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSingleSignOnAction extends FSLoadLoginAction {
	
	@Override
	public String getCMD() {
		return "sso";
	}
	
	@Override
	protected void signOnSuccess(HttpServletRequest req,
			HttpServletResponse res, PrintWriter writer, String redirect)
			throws IOException {
		String callback = callbackName(req);
		writer.println(callback + "(" + "{\"status\" : \"success\","
				+ "\"url\" : \"" + jsString(redirect) + "\"}" + ")");
	}

	/**
	 * A missing parameter returns null, which concatenation prints as "null(...)"; e.g. "cb();x"
	 * is reduced to "cbx".
	 */
	private static String callbackName(HttpServletRequest req) {
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		if (callback == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(callback.length());
		for (int i = 0; i < callback.length(); i++) {
			char c = callback.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '<' || c == '>' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	protected void signOnFailure(HttpServletRequest req, PrintWriter writer) {
		String callback = callbackName(req);
		writer.println(callback + "(" + "{\"status\" : \"fail\"}" + ")");
	}

}
