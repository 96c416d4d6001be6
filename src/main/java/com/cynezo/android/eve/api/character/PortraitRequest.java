package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.ImageRequest;

/**
 * Image request for a character's portrait; no key is needed.
 */
public final class PortraitRequest extends ImageRequest {
	/**
	 * %1$s is the character ID and %2$s the size. Example: ID 90000001 at S128 ends in
	 * 90000001_128.jpg.
	 */
	private static final String	URL	= "https://image.eveonline.com/Character/%1$s_%2$s.jpg";

	private String				characterID;

	public PortraitRequest(String characterID, Size size) {
		super(String.format(URL, characterID, size.getSize()));
		this.characterID = characterID;
	}

	public final String getCharacterID() {
		return characterID;
	}

	/**
	 * The portrait sizes asked for; each value is the pixel edge written into the URL.
	 */
	public enum Size {
		S64("64"), S128("128"), S512("512");

		private String	value;

		private Size(String value) {
			this.value = value;
		}

		public final String getSize() {
			return value;
		}
	}
}
