/*
 * Reply type for a corporation logo image that adds nothing to ImageResponse.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.ImageResponse;

public final class CorporationLogoResponse extends ImageResponse {
}
