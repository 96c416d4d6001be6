/*
 * Makes ImageParser build a CorporationLogoResponse through its createResponse hook.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.ImageParser;
import com.cynezo.android.eve.api.ImageResponse;

public final class CorporationLogoParser extends ImageParser {
	@Override
	protected ImageResponse createResponse() {
		return new CorporationLogoResponse();
	}
}
