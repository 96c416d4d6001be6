/*
 * An ImageResponse subtype with no members of its own, giving portrait replies a distinct type.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.ImageResponse;

public final class PortraitResponse extends ImageResponse {
}
