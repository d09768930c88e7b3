package com.prirara.ifnetclient.model;

import com.prirara.ifnetclient.model.CacheModels.TrendsCache;

public class DeviceCache {
	public TrendsCache getTrends() {
		return trendsCache;
	}

	/**
	 * Never assigned here, so getTrends sees null unless set elsewhere.
	 */
	private TrendsCache trendsCache;

}
