/*
 * Makes ImageParser build a PortraitResponse through its createResponse hook.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.ImageParser;
import com.cynezo.android.eve.api.ImageResponse;

public final class PortraitParser extends ImageParser {
	@Override
	protected ImageResponse createResponse() {
		return new PortraitResponse();
	}
}
