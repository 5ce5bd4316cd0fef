// Stand-in for the maker's logger: one logger per SDK tag, writing to android.util.Log.
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public class NLog {

	private static final HashMap<String, NLog> LOGGERS = new HashMap<String, NLog>();

	private String tag;

	/** 以tag登记本日志器，getInstanceForSDK(tag)可以找到它 */
	public void setCollector(String tag, LogsCollector collector) {
		this.tag = tag;
		synchronized (LOGGERS) {
			LOGGERS.put(tag, this);
		}
	}

	/** 按tag查找日志器；没有时若createIfMissing为true则新建并登记 */
	public static NLog getInstanceForSDK(String tag, boolean createIfMissing) {
		synchronized (LOGGERS) {
			NLog log = LOGGERS.get(tag);
			if (null == log && createIfMissing) {
				log = new NLog();
				log.setCollector(tag, null);
			}
			return log;
		}
	}

	public void e(Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

}
