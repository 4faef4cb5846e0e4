/*
 * Holds one mobile device's MAC address, name and pass flag. It converts them to and from a
 * devInfo XML element and to a JSON string. readXML and writeXML use the same attribute names, so
 * an element written here reads back with the same values.
 */
package com.fr.fs.mobile;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class FMobileDeviceInfo implements XMLable {

    private static final long serialVersionUID = 1L;

    public static String XML_TAG = "devInfo";

    private String macAddress;
    private String devName;
    private boolean isPassed;

    /**
     * 必须要构建一个无参的方法，因为XMLable的readXML中有一处地方用到反射构建默认的obj.
     */
    public FMobileDeviceInfo() {

    }

    public FMobileDeviceInfo(String mac, String dev, boolean isPass) {
        macAddress = mac;
        devName = dev;
        isPassed = isPass;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String mac) {
        macAddress = mac;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String dev) {
        devName = dev;
    }

    public boolean isPassed() {
        return isPassed;
    }

    public void setPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Values are read only while the reader is on the element's attributes. An absent
        // attribute yields null for the strings and false for the flag.
        if (reader.isAttr()) {
            devName = reader.getAttrAsString("devName", null);
            macAddress = reader.getAttrAsString("macAdress", null);
            isPassed = reader.getAttrAsBoolean("isPassed", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("macAdress", macAddress);
        writer.attr("devName", devName);
        writer.attr("isPassed", isPassed);
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone already copies the three fields, so the setter calls reassign the same
        // values, and the copy shares the two strings.
        FMobileDeviceInfo clone = (FMobileDeviceInfo) super.clone();
        clone.setDevName(devName);
        clone.setMacAddress(macAddress);
        clone.setPassed(isPassed);
        return clone;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        // The JSON keys are all lower case, unlike the XML attribute names. On a JSONException the
        // default Object form is returned instead.
        try {
            jo.put("macaddress", macAddress);
            jo.put("devname", devName);
            jo.put("ispassed", isPassed);
        } catch (JSONException e) {
            return super.toString();
        }
        return jo.toString();
    }
}
