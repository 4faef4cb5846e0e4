/*
 * Exports registration information as a downloadable .rif text file. It reads the version info
 * table into a key-to-value JSON object. From that it takes the first MAC address, the machine
 * code, the app name and the version, and writes them to the response as indented JSON bytes.
 */
package com.fr.fs.web.service;

import com.fr.data.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出注册信息
 */
public class FSManagerExportRegInfoAction extends ActionNoSessionCMD {

    /**
     * Indent width given to jo.toString, so the exported file is printed with four spaces per
     * level.
     */
    private static int FORMAT_INDENT = 4;

    @Override
    public String getCMD() {
        return "export_registrationinformation";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        DataModel versionData = new VersionInfoTableData().createDataModel(Calculator.createCalculator());
        JSONObject tmpJo = new JSONObject();

        for(int i = 0, size = versionData.getRowCount(); i < size; i++) {
            // Column 0 holds the key and column 1 the value. A repeated key overwrites the earlier
            // value.
            tmpJo.put(String.valueOf(versionData.getValueAt(i, 0)), versionData.getValueAt(i, 1));
        }

        JSONObject jo = new JSONObject();

        // Only the first line of the newline-separated MAC list is kept.
        jo.put("macaddress", tmpJo.getString("Re-all-server-mac").split("\n")[0]);
        jo.put("machinecode", tmpJo.getString("Re-uuid-in-system"));
        jo.put("appname", tmpJo.getString("Re-AppName"));
        jo.put("version", tmpJo.getString("Re-system-version"));

        // getBytes with no argument uses the platform default charset.
        byte[] ba = jo.toString(FORMAT_INDENT).getBytes();
        // The browser-specific encoding of the base name is resolved from the request, and ".rif"
        // is added in the Content-disposition header below.
        String fileName = Browser.resolve(req).getEncodedFileName4Download("RegistrationInformation");

        res.setContentType("text/plain");
        res.setHeader("extension", "rif");
        res.setHeader("Content-disposition", "attachment; filename=" + fileName + ".rif");

        ServletOutputStream outputStream = res.getOutputStream();

        // Any exception while writing or closing the stream is caught and ignored, so the action
        // still ends normally.
        try{
            outputStream.write(ba);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
        }
    }

}
