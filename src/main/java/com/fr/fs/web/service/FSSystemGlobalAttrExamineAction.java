/*
 * Answers "globalattr" by walking every cpt template under "reportlets" and reporting each Style
 * whose style_name is not among the style names configured in ConfigManager. Each call of
 * actionCMD reloads the name list and starts a new result array, then examCptsForGlobalAttrs fills
 * it recursively and the array is printed as JSON. Both are static fields, so each call replaces
 * the values that every other instance and request sees.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FSSystemGlobalAttrExamineAction extends ActionNoSessionCMD {
	
	//所有的格式名称
    private static List nameStyleList;
    //返回结果
    private static JSONArray globalAttrResult = new JSONArray();

	public String getCMD() {
		return "globalattr";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		PrintWriter pw = WebUtils.createPrintWriter(res);
		nameStyleList = this.getAllNameStyle();
		// Started anew on each request, so entries from an earlier scan are not printed again.
		globalAttrResult = new JSONArray();
		examCptsForGlobalAttrs("reportlets");
		pw.print(BaseUtils.jsonEncode(globalAttrResult));
		pw.flush();
		pw.close();
	}
	
    /**
     * When no styles are configured the list is empty, so every named style found in a template is
     * reported.
     */
    private List getAllNameStyle() {
        List nameDictList = new ArrayList();
        if (ConfigManager.getInstance().hasStyle()) {
            Iterator nameStyleIterator = ConfigManager.getInstance().getStyleNameIterator();
            for (; nameStyleIterator.hasNext(); ) {
                String styleName = (String)nameStyleIterator.next();
                nameDictList.add(styleName);
            }

        }
        return nameDictList;
    }
	
    /**
     * 查询某个路径下的所有cpt是否有无效的全局属性值
     * @param mainPath
     * @throws Exception
     */
    private void examCptsForGlobalAttrs(String mainPath) throws Exception {
    	// Recursion goes depth-first; a directory such as "sales" is scanned as
    	// "reportlets/sales", with its entries reported under that prefix.
    	FileNode[] nodes = FRContext.getCurrentEnv().listCpt(mainPath);
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].isDirectory()) {// 目录则递归调用检查路径下cpt的方法
                String nextPath = StableUtils.pathJoin(new String[]{mainPath, nodes[i].getName()});
                examCptsForGlobalAttrs(nextPath);
            } else {
            	// This object is filled only when parsing or reading the template fails.
            	JSONObject jo = new JSONObject();
            	try{
            		String templateName = StableUtils.pathJoin(new String[]{mainPath, nodes[i].getName()});
                    // The file is read straight from disk at env path + mainPath + file name, not
                    // through the Env API.
                    String cptFullName = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), mainPath});
                    cptFullName = StableUtils.pathJoin(new String[]{cptFullName, nodes[i].getName()});
                    File xmlFile = new File(cptFullName);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    //不加载外部实体
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(xmlFile);
                    Element root = doc.getDocumentElement();
                    // Only direct children of the root element are visited, so a StyleList nested
                    // deeper is not inspected.
                    Node ancestor = root.getFirstChild();
                    //cpt文档解析
                    while (ancestor != null) {
                        String nodeName = ancestor.getNodeName();                                   
                        if ("StyleList".equals(nodeName)) {
                            NodeList children = ancestor.getChildNodes();
                            for (int j = 0; j < children.getLength(); j++) {
                                Node child = children.item(j);
                                String name = child.getNodeName();
                                if ("Style".equals(name)) {
                                    // Style elements without a style_name attribute are skipped.
                                    Node styleName = child.getAttributes().getNamedItem("style_name");
                                    if (styleName != null) {
                                        String sn = styleName.getNodeValue();
                                        // Each unmatched occurrence adds its own entry; e.g. style
                                        // "Title" unknown in reportlets/a.cpt gives
                                        // {"cpt_name":"reportlets/a.cpt","style_name":"Title"},
                                        // once per Style element that uses it.
                                        if (!nameStyleList.contains(sn)) {
                                        	JSONObject styleJo = new JSONObject();
                                        	styleJo.put("cpt_name", mainPath + '/' + nodes[i].getName());
                                        	styleJo.put("style_name", sn);
                                        	globalAttrResult.put(styleJo);
                                        }
                                    }
                                }
                            }
                        }
                        ancestor = ancestor.getNextSibling();
                    }

            	}catch(Exception e){
            		// Any failure adds one entry whose style_name is false, so the client can tell
            		// an unreadable template from a bad style name; entries already added for that
            		// file before the failure stay in the result.
            		jo.put("cpt_name", mainPath + '/' + nodes[i].getName());
                	jo.put("style_name", false);
                	globalAttrResult.put(jo);
            	}
            }
        }
    }

}
