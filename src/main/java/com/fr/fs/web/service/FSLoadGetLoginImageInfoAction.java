/*
 * Answers the "getLoginImageInfo" command with the width and height of the login background image
 * and the request locale, as JSON. A configured image is read from the attachment store by its ID,
 * which is also returned as "id". When none is set, a bundled default image is read instead,
 * chosen by whether English is forced.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.cache.AttachmentSource;
import com.fr.fs.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  返回登录页面图片的信息：宽、高、语言
 *  可以返回登录页面图片默认的信息，宽，高，语言
 * 
 */
public class FSLoadGetLoginImageInfoAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getLoginImageInfo";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		String id = FSConfig.getInstance().getLoginImageID4FS();
		InputStream in = null;
		// The ID counts as unset both when null and when it is the text "null", so "id" appears
		// only for a real configured image.
		if(ComparatorUtils.equals(id, null) || ComparatorUtils.equals(id, "null")) {//使用默认的图片
		   String fileName = createDefaultLoginImagePath(request);
		    in = BaseUtils.readResource(fileName);
		} else {//用户设置了登录背景图片，使用用户设置的图片
		    jo.put("id", id);
		    byte[] content = AttachmentSource.getAttachment(id).getBytes();
		    in = new ByteArrayInputStream(content, 0, content.length);
		}
		
		// Width and height come from decoding the whole image, not from stored settings, so they
		// always match the actual picture.
		BufferedImage img = ImageIO.read(in);
		jo.put("width", img.getWidth());
		jo.put("height", img.getHeight());
		// ServletRequest.getLocale takes the preferred locale from the Accept-Language header, or
		// the server default when there is none.
		jo.put("locale", request.getLocale());
		out.write(jo.toString());
		out.flush();
		out.close();
	}
	
	/**
	 * oem版本默认的登录页面图片的路径
	 */
	private String createDefaultLoginImagePath(HttpServletRequest req) {
	    // The forced-English flag selects the English image, and otherwise the default image is
	    // used. The request is not consulted.
	    String fileName = FRContext.isShouldForceEnglish() ? "/com/fr/base/images/oem/signin_en_us.png" : "/com/fr/base/images/oem/signin.png";
	    return fileName;
	}
}
