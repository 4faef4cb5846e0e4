/*
 * Keeps the named export jobs in an ordered map, held in one static instance and stored in
 * saptransfer.xml. getInstance builds that instance lazily and calls readXMLFile; an environment
 * change drops it so the next call reloads. readInputStream swaps in a fully parsed replacement.
 * Lookups hand out clones, so callers cannot alter stored jobs. Each job is written as a
 * SAPTransferElement with a name attribute around its SAPTRANSFER element.
 */
package com.fr.data.impl.sap;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * SAPTransfer的管理类.
 * 
 */
public class SAPTransferManager extends XMLFileManager implements XMLable {
	private static SAPTransferManager manager = null;
	
	public static final String XML_TAG = "SAPTransferManager";
	
	private ListMap transferMap = new ListMap();
	
	// 环境切换时清空缓存的实例
	static {
		// Registered once when the class loads. The listener only nulls the instance, so nothing
		// is reread until getInstance is next called.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				SAPTransferManager.envChanged();
			}
		});
	}
	
	/**
	 * Synchronized, like readInputStream and envChanged, so a concurrent first call reads the file
	 * once.
	 */
	public static synchronized SAPTransferManager getInstance() {
		if (manager == null) {
			manager = new SAPTransferManager();
			manager.readXMLFile();
		}
		return manager;
	}

	/**
	 * 通过环境的输入流来更新manager, 这个方法不要随便用.
	 * 本次操作会完全覆盖manager的数据.
	 * @param in  输入流.
	 */
	public static synchronized void readInputStream(InputStream in) throws Exception {
		// Parsing into a separate instance means an exception from the stream leaves the current
		// manager in place. The static field is replaced only after a full read, and then the new
		// instance is passed to the environment provider's writeResource.
		SAPTransferManager m = new SAPTransferManager();
		XMLTools.readInputStreamXML(m, in);
		SAPTransferManager.manager = m;
		GeneralContext.getEnvProvider().writeResource(manager);
	}

	private static synchronized void envChanged() {
		manager = null;
	}

	private SAPTransferManager() {
    }
    
    public String fileName() {
        return "saptransfer.xml";
    }
    
    public Iterator getSAPTransferNameIterator() {
        return transferMap.keySet().iterator();
    }
    
    private SAPTransfer getStoredSAPTransfer(String name) {
        return (SAPTransfer)transferMap.get(name);
    }
    
    public SAPTransfer getSAPTransfer(String name) {
    	SAPTransfer dt = getStoredSAPTransfer(name);
        try {
            return dt == null ? null : (SAPTransfer)dt.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * A null job removes the name and then stores null under it, so the name still shows up in
     * getSAPTransferNameIterator. writeXML skips such entries, and getSAPTransfer returns null for
     * them.
     */
    public void putSAPTransfer(String name, SAPTransfer webReport) {
        if (webReport == null) {
        	transferMap.remove(name);
        }
        transferMap.put(name, webReport);
    }    
 
	/**
	 * 重命名对应模块.
	 * @param oldName 之前的名字
	 * @param newName 新名字
	 * @return 如果之前的名字存在且新名字不存在返回true.
	 */
	public boolean renameSAPTransfer(String oldName, String newName) {
		// Returns false without changes when oldName is absent or newName is already used.
		// Otherwise the value is put under the new name at the old key's index.
		if (transferMap.containsKey(oldName) && (!transferMap.containsKey(newName))) {
			int index = transferMap.indexOf(oldName);
			transferMap.put(index, newName, transferMap.get(oldName));
			return true;
		}
		return false;
	}
    
    public void removeWidgetConfig(String name) {
        transferMap.remove(name);
    }
    
    public void clearAllSAPTransfer() {
    	transferMap.clear();
    }
    
    public void readXML(XMLableReader reader) {
    	
		if (reader.isAttr()) {
			// Clearing on the root's attribute event means the file's entries replace the
			// in-memory ones rather than being merged with them.
			this.clearAllSAPTransfer();
		}
		
		if (reader.isChildNode() && "SAPTransferElement".equals(reader.getTagName())) {
			final String name = reader.getAttrAsString("name", null);
			// Elements without a name are skipped whole, since every entry is keyed by name.
			if(name == null) return;
			
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if(reader.isChildNode() && reader.getTagName().equals(SAPTransfer.XML_TAG)) {
				        SAPTransfer webReport = new SAPTransfer();
				        reader.readXMLObject(webReport);
				        putSAPTransfer(name, webReport);
			        }
		        }
			});
		}
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SAPTransferManager");
        
        Iterator webReportNameIterator = this.getSAPTransferNameIterator();

        while (webReportNameIterator.hasNext()) {
            String name = (String)webReportNameIterator.next();
            SAPTransfer webReport = this.getStoredSAPTransfer(name);
            if (webReport == null) {
                continue;
            }
            writer.startTAG("SAPTransferElement");
            if(name != null) writer.attr("name", name);
            webReport.writeXML(writer);
            writer.end();
        }
        
        writer.end();
    }

    /**
     * Overrides super's clone method
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
