/*
 * Serves the "touchfs" op by delegating each request to a new FSLoadLoginAction made in
 * createAction.
 */
package com.fr.fs.web.service;

import com.fr.web.core.action2.DelegatingNoSessionService;
import com.fr.web.core.ActionNoSessionCMD;

public class FSTouchService extends DelegatingNoSessionService{
	
	@Override
	public String actionOP() {
		return "touchfs";
	}
	
	@Override
	protected ActionNoSessionCMD createAction() {
		return new FSLoadLoginAction();
	}

}
