/*
 * Picks the analytics storage backend: the database store for 0 and the server store for any other
 * value. Both are built with IFlyAnalyticsManager.context.
 */
package com.iflytek.mobileXCorebusiness.component.log.store;

import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.LogConmponentConfig;

public class StoreFactory {

	public static IAnalyticsDataProcess create() {
		// The configured store number from LogConmponentConfig decides the backend.
		return create(LogConmponentConfig.getWhitchStore());
	}

	public static IAnalyticsDataProcess create(int which) {
		switch (which) {
			case 0:
				return new StoreData2DB(IFlyAnalyticsManager.context);
			// Any value other than 0, for example 1 or -1, selects the server store, which itself
			// keeps a database store for its fallback.
			default:
				return new StoreDate2Server(IFlyAnalyticsManager.context);
		}
	}
}
