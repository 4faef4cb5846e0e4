/*
 * Service for the "chartrelate" op, which ChartModule registers. It rejects requests when
 * interactive charts are not licensed and otherwise hands them to a dispatcher together with the
 * pop-up and map-layer actions.
 */
package com.fr.chart.web;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的Service请求，把请求交给命令类去处理
 */
public class ChartRelateService implements Service {
    private static boolean supportChartInteractive = true;
    
	private static ActionCMD[] actions = new ActionCMD[]{
		new ChartPopIframeAction(),
		new ChartMapLayerAction(),
	};

    static {
    	// Computed once when the class is initialised; process reads only this stored result.
    	supportChartInteractive = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
    }
    
	/**
	 * Service请求过来的op.
	 * 
	 * @return (String)
	 */
	public String actionOP() {
		return "chartrelate";
	}

	/**
	 * 处理请求
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 * @param sessionIDInfo
	 *            SessionID
	 * @param decodedSessionID
	 *            SessionID
	 * @throws Exception
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response, String sessionIDInfo,
			String decodedSessionID) throws Exception {
        if(!supportChartInteractive){
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
		
		// The two actions answer the commands "pop_chart" and "map_layerto".
		WebActionsDispatcher.dealForActionCMD(request, response, decodedSessionID, actions);
	}
}
