/*
 * Caches responses per request: getResponse builds a key with CacheKey, tries doGetCached, falls
 * back to doGetResponse on a miss, and passes any non-null result to doCacheResponse.
 */
package com.cynezo.android.eve.api;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class EveCache implements EveHandler {
	protected static final Log	LOG	= LogFactory.getLog("EveAPI");

	public abstract void doCacheResponse(String key, EveRequest req, EveResponse resp);

	public abstract EveResponse doGetCached(String key);

	public abstract EveResponse doGetResponse(EveRequest req);

	@Override
	public EveResponse getResponse(EveRequest req) {
		String cacheKey = CacheKey.create(req);
		EveResponse resp = doGetCached(cacheKey);
		if (resp == null)
			resp = doGetResponse(req);
		// This also runs on a cache hit, so doCacheResponse receives responses that doGetCached
		// just returned as well as freshly fetched ones.
		if (resp != null)
			doCacheResponse(cacheKey, req, resp);
		return resp;
	}

}
