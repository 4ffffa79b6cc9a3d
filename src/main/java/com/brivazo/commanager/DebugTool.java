/*
 * Developer debug helpers. They log every component config held by the manager's core, read either
 * from its config map or from the store returned by testGetPre, and they pass a debug component
 * URL to the download manager.
 */
package com.brivazo.commanager;

import android.content.Context;

import java.util.Collection;

/**
 * 给开发人员的一些debug的方法，不要在正常代码中使用
 */
public class DebugTool {
	static final String tag = "DebugTool";
	/**
	 * 打印出所有的config在MGJComCore
	 */
	public static void printAllConfig() {
		Collection<MGJComConfig> configs = 
			MGJComManager.instance().mMGJComCore.testGetAllConfig().values();
		for(MGJComConfig cfg : configs) {
			MGJComLog.d(tag, cfg.toString());
		}
	}
	/**
	 * 打印出所有的config
	 */
	public static void printAllCfgInPre(Context context) {
		Collection<MGJComConfig> configs = 
			MGJComManager.instance().mMGJComCore.testGetCoreData().testGetPre().getAllConfig().values();
		MGJComLog.d(tag, "dddddddd");
		for(MGJComConfig cfg : configs) {
			MGJComLog.d(tag, cfg.toString());
		}
	}
	/**
	 * 给测试和QA使用的，开发人员不应该使用这个接口
	 */
	public static void updateDebugCom(Context context, String stringUrl) {
		MGJComDldMgr instance = MGJComDldMgr.instance(context);
		instance.updateDebugCom(stringUrl);
	}
}
