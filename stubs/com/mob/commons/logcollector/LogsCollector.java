// Stand-in for the maker's log collector: names the SDK whose logs it collects.
package com.mob.commons.logcollector;

public abstract class LogsCollector {

	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();

}
