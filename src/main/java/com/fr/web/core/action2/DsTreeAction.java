/*
 * Lists the names of all configured data connections as tree nodes and writes them as a JSON
 * array, with ids numbered in iteration order.
 */
package com.fr.web.core.action2;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.privilege.allocation.TTNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据源，返回treeNode的json
 *
 */
public class DsTreeAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pe_ds_tree";
    }

    public DsTreeAction() {

    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<TTNode> tt = new ArrayList();
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
        // Ids count up from 1 in iteration order, so the third connection gets id 3, and they
        // reflect only position in this iteration.
        int index = 1;
        while(it.hasNext()) {
            TTNode node = new TTNode();
            Object name = it.next();
            // String.valueOf turns a null name into the text null instead of failing.
            node.setText(String.valueOf(name));
            node.setId(index + "");
            index ++;
            tt.add(node);
        }
        JSONArray array = TTNode.toJSONArray(tt);
        PrintWriter pw = WebUtils.createPrintWriter(response);
        pw.print(array.toString());
        pw.flush();
        pw.close();
    }
}
