/*
 * An abstract EveResponse type for image content that adds no members; concrete instances come
 * from ImageParser subclasses.
 */
package com.cynezo.android.eve.api;

public abstract class ImageResponse extends EveResponse {

	public ImageResponse() {
	}
}
