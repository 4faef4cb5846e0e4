/*
 * Reads, writes and deletes SystemOfProcesses definitions as UTF-8 XML files named after the
 * system, in the "system" folder inside the process folder under the current environment's path.
 * File creation, truncation and deletion follow the same steps as ProcessIOUtils, but reading does
 * not check first that the file exists.
 */
package com.fr.process.pdl.io;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemIOUtils {

    public static final String SYSTEM = "system";
    public static final String TYPE = ".xml";

    public static SystemOfProcesses readSystem(String name) throws Exception {
        InputStream in = getSystemStream(name);
        // The stream is opened without an existence check, so a missing file makes FileInputStream
        // throw FileNotFoundException instead of returning null as readProcess does.
        XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
        // The root element must be SystemOfProcesses; any other root tag throws.
        if (!reader.getTagName().equals("SystemOfProcesses")) {
            throw new Exception("Process XML Wrong!");
        }
        SystemOfProcesses process = new SystemOfProcesses();
        reader.readXMLObject(process);
        in.close();
        return process;
    }

    /**
     * 保存系统文件
     */
    public static void writeSystem(SystemOfProcesses system) throws Exception {
        // The file name comes from getSystemName, and an existing file with that name is
        // overwritten.
        OutputStream out = getOutputStream(system.getSystemName());
        XMLPrintWriter xmlPrintWriter = XMLPrintWriter.create(out);
        system.writeXML(xmlPrintWriter);
        xmlPrintWriter.flush();
        xmlPrintWriter.close();
        out.flush();
        out.close();
    }

    public static void removeSystemFile(String name) throws Exception { 
        File f = new File(generatePath(name));
        // Deleting an absent file is a no-op.
        if (f.exists())
            f.delete();
    }

    private static OutputStream getOutputStream(String name) throws Exception {
        File f = new File(generatePath(name));
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        if (!f.exists()) {
            f.createNewFile();
        }
        return new FileOutputStream(f);
    }

    private static InputStream getSystemStream(String name) throws Exception {
        File f = new File(generatePath(name));
        return new FileInputStream(f);
    }

    private static String generatePath(String name) {
        // For an environment path /env and system System1, the path is
        // /env/process/system/System1.xml, so system files sit inside the process folder.
        return FRContext.getCurrentEnv().getPath() + File.separator + ProcessIOUtils.PROCESS + File.separator + SYSTEM + File.separator + name + TYPE;
    }
}
