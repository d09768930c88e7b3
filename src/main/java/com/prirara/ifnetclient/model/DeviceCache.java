/*
 * Holds one device's cached data: a trend cache created along with the object.
 */
package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.model.CacheModels.TrendsCache;

public class DeviceCache {
	public TrendsCache getTrends() {
		return trendsCache;
	}

	private TrendsCache trendsCache = new TrendsCache();

}
