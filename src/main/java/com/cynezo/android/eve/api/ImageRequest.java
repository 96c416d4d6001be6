/*
 * A request whose page is the given URL, with mask 0 and no parameters.
 */
package com.cynezo.android.eve.api;

public abstract class ImageRequest extends EveRequest {
	public ImageRequest(String url) {
		super(url, 0);
	}
}
