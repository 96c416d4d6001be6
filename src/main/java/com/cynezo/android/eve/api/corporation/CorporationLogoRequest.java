package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.ImageRequest;

/**
 * Image request whose URL is built from the corporation ID and a logo size, with 256 as the
 * default size.
 */
public final class CorporationLogoRequest extends ImageRequest {
	private static final String URL = "https://image.eveonline.com/Corporation/%1$s_%2$s.png";

	private String corporationID;
	private Size size;

	public CorporationLogoRequest(String corporationID) {
		this(corporationID, Size.S256);
	}

	public CorporationLogoRequest(String corporationID, Size size) {
		// The ID fills the first placeholder and the size string the second, so ID "42" with S64
		// gives ".../Corporation/42_64.png".
		super(String.format(URL, corporationID, size.getSize()));
		this.corporationID = corporationID;
		this.size = size;
	}

	/**
	 * Use this method to retrieve current request's corporation identifier.
	 * 
	 * @return the current request's corporation identifier.
	 */
	public final String getCorporationID() {
		return corporationID;
	}

	/**
	 * Use this method to retrieve current requests' size.
	 * 
	 * @return the size of the corporation logo for the current request.
	 * @see Size
	 */
	public final Size getSize() {
		return size;
	}

	/**
	 * The Size enumeration represents the request size options presented by the
	 * API.
	 * 
	 * @see #getSize()
	 */
	public enum Size {
		/**
		 * Only these two logo sizes can be requested; each value is the pixel edge written into
		 * the URL.
		 */
		S64("64"), S256("256");

		private String value;

		private Size(String value) {
			this.value = value;
		}

		/**
		 * Retrieves the string representation of this logo size.
		 * 
		 * @return the string representation of this logo size.
		 */
		public final String getSize() {
			return value;
		}
	}
}
