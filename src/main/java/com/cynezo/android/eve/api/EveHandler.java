/*
 * Declares the single request-to-response entry point and a key builder that turns a request's
 * page and non-credential parameters into one cache key string.
 */
package com.cynezo.android.eve.api;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public interface EveHandler {
	public EveResponse getResponse(EveRequest req);

	public static final class CacheKey {
		private CacheKey() {
		}

		private static String appendKey(String lhs, String rhs) {
			if (StringUtils.isBlank(rhs))
				return lhs;
			else
				return lhs + "/" + rhs;
		}

		// Credentials (vCode, apiKey) are left out of the key.
		public static final String create(EveRequest req) {
			String key = req.getPage();
			Map params = req.getParameters();
			// Entries are appended in the map's iteration order, and appendKey always appends here
			// because "name=value" is never blank; for example, page "/a" with characterID=5 and
			// vCode=z gives "/a/characterID=5".
			for (Object name : params.keySet()) {
				String keyName = (String) name;
				if ("vCode".equalsIgnoreCase(keyName) || "apiKey".equalsIgnoreCase(keyName))
					continue;
				key = appendKey(key, keyName + "=" + params.get(keyName));
			}
			return key;
		}
	}

}
