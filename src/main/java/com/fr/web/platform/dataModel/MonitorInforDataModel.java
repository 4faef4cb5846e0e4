/*
 * Builds a server monitoring snapshot. It includes the visit records from the session, the number
 * of distinct users among them, JVM memory figures in megabytes, and a description of the database
 * connection pool. Each record becomes a four-element row of name, ip, user and start time. store
 * does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.data.pool.MemoryConnection;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.util.List;

public class MonitorInforDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {
		// 用户会话 
		List visitList = BaseUtils.getVisitInforFromSession();

        // Counts distinct users, not visits.
        int visitCount = 0;//不重复的用户数
        JSONArray arrays = new JSONArray();
        for(int i = 0; i < visitList.size(); i++){
        	JSONObject recordInArrayPre = (JSONObject)visitList.get(i);
        	int j =0;

            //查找之前是否出现过同一用户，未出现则 j 等于 i
            for(; j < i; j ++) {
                JSONObject recordInArraySub = (JSONObject)visitList.get(j);
                if(recordInArrayPre.getString("user").equals(recordInArraySub.getString("user")))
                  break;
            }
            if(i == j){
            	visitCount++;
            }
            // Loopback addresses, IPv6 and IPv4, are replaced with "localhost" in the record
            // object itself before its row is built.
            if(recordInArrayPre.getString("ip").equals("0:0:0:0:0:0:0:1") || recordInArrayPre.getString("ip").equals("127.0.0.1")){                  
            	recordInArrayPre.put("ip", "localhost");            
            }
            JSONArray arraysSub = new JSONArray();
            // Row order is name, ip, user, start time.
            arraysSub.put(recordInArrayPre.getString("name"));
            arraysSub.put(recordInArrayPre.getString("ip"));
            arraysSub.put(recordInArrayPre.getString("user"));
            arraysSub.put(recordInArrayPre.getString("startTime"));
            arrays.put(arraysSub);
            
        }
    	pd.put("usercount", visitCount);
        pd.put("visitinfor", arrays);                            	       
       
        //内存状况        
        JSONObject memoryJsonObject = new JSONObject();
        // Requests a collection before sampling, so the free-memory figure is read after the
        // collection hint.
        System.gc();
        Runtime runtime = Runtime.getRuntime();    //除以1024*1024是将byte转化为M
        // Integer division truncates. For example, 1,572,864 bytes gives "1MB".
        pd.put("FreeMemory", new Long(runtime.freeMemory() / 1024L / 1024L) + "MB");
        pd.put("TotalMemory", new Long(runtime.totalMemory() / 1024L / 1024L) + "MB");
        pd.put("MaxMemory", new Long(runtime.maxMemory() / 1024L / 1024L) + "MB");
        //数据库连接池的使用情况
        JSONObject poolJsonObject = new JSONObject();
        List connectionInfo = MemoryConnection.getConnectionInfo();        
        // Pool entries are joined with <br> for display as HTML lines.
        pd.put("poolInfo", StableUtils.join(connectionInfo,"<br>"));
	}

	@Override
	protected void store(PlatFormData pd) throws Exception {
		// do noting now
	}

}
