/*
 * Tracks whether the deployed web.xml declares a MIME mapping for the msi extension, and reports
 * the result as isIncludeWebString. Both loadData and store rescan the file first, so the flag in
 * ConfigManager reflects the file at call time. store then persists ConfigManager with that flag.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChartChromeSetDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		// Rescans before reading the flag so the value sent is current.
		testInXMLHasMSI();
		pd.put("isIncludeWebString", ConfigManager.getInstance().isIncludeString());
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		testInXMLHasMSI();
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
	}
	
	/**
	 * Reads web.xml through the current environment into one string. It then sets the
	 * ConfigManager flag according to whether the four markers appear in order.
	 */
	private void testInXMLHasMSI(){
		try {
		    // start read xml and test
            InputStream inputSource = FRContext.getCurrentEnv().readBean("web.xml", "");
            InputStreamReader streamReader = new InputStreamReader(inputSource);
            BufferedReader bufferReader = new BufferedReader(streamReader);
            String readerStringTemp = "";
            String readerString = "";
            try {
                while ((readerStringTemp = bufferReader.readLine()) != null){
                    // Lines are joined with no separator, so the markers are matched against the
                    // file with its line breaks removed.
                    readerString += readerStringTemp ;
                }
            } catch (IOException e) {
                // A read error is logged, and the check continues on whatever text was read so
                // far.
                FRContext.getLogger().error("Reader Failed : " + e.getMessage(), e);
            }
            // compare string
            String headMark = "mime-mapping";
            String extensionMark = "<extension>msi</extension>";
            String mimetypeMark = "<mime-type>application/x-msi</mime-type>";
            String endMark = "</mime-mapping>";
            int headMarkIndex = readerString.indexOf(headMark);
            int extensionMarkIndex = readerString.indexOf(extensionMark);
            int mimetypeMarkIndex = readerString.indexOf(mimetypeMark);
            int endMarkIndex = readerString.indexOf(endMark);
            // True only when the head marker is found and each marker's first occurrence lies
            // after the previous one. For example, indexes 10 < 40 < 70 < 120 give true. A missing
            // extension marker has index -1, which fails headMarkIndex < extensionMarkIndex.
            boolean isIncludeWebStringFlag = (-1 < headMarkIndex && headMarkIndex < extensionMarkIndex && extensionMarkIndex < mimetypeMarkIndex && mimetypeMarkIndex< endMarkIndex);
            ConfigManager.getInstance().setIncludeString(isIncludeWebStringFlag);
		} catch (Exception e) {
		    // Any other failure, such as web.xml not being readable, is logged and leaves the flag
		    // as it was.
		    FRContext.getLogger().error("No File : " + e.getMessage(), e);
        }
		
	}

}
