/*
 * Static registry that fans toast-notification work out to ToastChecker instances. Checkers are
 * registered once each, and every operation walks the list in registration order: getResult asks
 * each checker to fill shared "fresh" and "toasted" arrays for a user, deleteToast and makeToasted
 * reach only checkers whose types include the given type, and the bulk methods apply to all
 * checkers. startToastCheck wakes a thread parked on the monitor object registered for a user in
 * toastThreadMap. The maps and list are plain shared collections with no locking of their own.
 */
package com.fr.fs.base;

import com.fr.base.fservice.ToastChecker;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * toast提醒的管理器
 * 
 *
 */

public class ToastManager {
	
	/**
	 * 保存每个Checker自己的线程
	 */
	public static Map<Long, Object> toastThreadMap = new HashMap<Long, Object>();
	
	/**
	 * Per-user counts, keyed by user id like toastThreadMap.
	 */
	public static Map<Long, Integer> toastedMsgCountMap = new HashMap<Long, Integer>();

    /**
     * 检测类表
     */
	public static List<ToastChecker> toastCheckerList = new ArrayList<ToastChecker>();

	/**
     * 超时时间，10分钟
     */
	public static final int TIME_OUT = 10*60*1000;

    //格式: {fresh:[], toasted:[]}
	public static final String FRESH = "fresh";
	public static final String TOASTED = "toasted";

	public static void addToastChecker(ToastChecker checker) {
	    // contains uses equals, so a checker equal to one already registered is ignored and each
	    // runs once per call.
	    if(!toastCheckerList.contains(checker)) {
		    toastCheckerList.add(checker);
	    }
	}
	
	/**
	 *  用户登录，该登录用户获取toastmap，并唤醒Checker开始检测
	 */
	public static void startToastCheck(long checkerUserId) {
		// Does nothing when no monitor object is registered for the user; otherwise notify wakes
		// at most one thread waiting on that object.
		if(toastThreadMap.containsKey(checkerUserId)) {
			Object obj = toastThreadMap.get(checkerUserId);
			synchronized(obj) {
				obj.notify();
			}
		}
		
	}
	
	/**
	 * 前端来取结果时，组装结果{ fresh:[], toasted:[] }
	 * @param checkerUserId
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getResult(long checkerUserId) throws Exception {
		
		JSONObject jo = new JSONObject();
		JSONArray freshJa = new JSONArray();
		JSONArray toastedJa = new JSONArray();
		
		int n = toastCheckerList.size();
		// Every checker writes into the same two arrays, so the result lists entries grouped by
		// checker in registration order.
		for(int i = 0; i < n; i++) {
			toastCheckerList.get(i).getFreshResult(freshJa, checkerUserId);
			toastCheckerList.get(i).getToastedResult(toastedJa, checkerUserId);
		}
		
		jo.put(FRESH, freshJa);
		jo.put(TOASTED, toastedJa);

		
		return jo;
	}
	
	public static void deleteToast(String type, long id) {
		deleteOrMakeToasted(type, id, true);
	}
	
	public static void makeToasted(String type, long id) {
		deleteOrMakeToasted(type, id, false);
	}

	private static void deleteOrMakeToasted(String type, long id, boolean isDelete) {
		Iterator<ToastChecker> iter = toastCheckerList.iterator();
		while(iter.hasNext()) {
			ToastChecker checker = iter.next();
			// A checker whose getTypes does not contain the type is skipped, so with no matching
			// checker the call does nothing.
			if(ArrayUtils.contains(checker.getTypes(), type)){              
				if(isDelete) {
					checker.deleteToast(type, id);
				} else {
					checker.makeToasted(type, id);
				}
			}
		}
	}
	
	public static boolean needCheck(long userId) {
		Iterator<ToastChecker> itera = toastCheckerList.iterator();
		while(itera.hasNext()) {
			ToastChecker checkerT = itera.next();
			// Stops at the first checker that reports true; with no checkers registered the result
			// is false.
			if(checkerT.needCheck(userId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 都读了之后 刷新之前 执行
	 * @param userId
	 */
	public static void makeAllToasted(long userId) {
		Iterator<ToastChecker> iter = toastCheckerList.iterator();
		while(iter.hasNext()) {
			ToastChecker checker = iter.next();
			// Every registered checker is told, so this must run after the user has read the fresh
			// items, before the next refresh.
			checker.makeAllToasted(userId);
		}
	}
	
	public static void deleteAll(long userId) {
		Iterator<ToastChecker> iter = toastCheckerList.iterator();
		while(iter.hasNext()) {
			ToastChecker checker = iter.next();
			checker.deleteAll(userId);
		}
	}


}
