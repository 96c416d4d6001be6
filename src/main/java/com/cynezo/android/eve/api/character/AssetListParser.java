/*
 * Builds the asset tree of the reply: top-level rows become EveAssets passed on through a
 * SetNextRule naming addAsset, and rows nested under a row become EveAssets passed on through one
 * naming addContent.
 */
package com.cynezo.android.eve.api.character;

import com.cynezo.android.eve.api.EveAsset;
import com.cynezo.android.eve.api.parser.EveXMLParser;
import com.cynezo.android.eve.api.parser.SetAttributePropertyRule;
import com.cynezo.android.eve.api.parser.SetNextRule;

import org.apache.commons.digester.Digester;

public final class AssetListParser extends EveXMLParser {
	private static final String[]	ATTRIBUTES	= { "locationID", "typeID", "quantity" };

	public AssetListParser() {
		super(AssetListResponse.class);
	}

	@Override
	protected final void init(Digester digester) {
		// Top rows go to the response, rows of a contents rowset at any depth to their container.
		digester.addObjectCreate("eveapi/result/rowset/row", EveAsset.class);
		digester.addRule("eveapi/result/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("eveapi/result/rowset/row", new SetNextRule("addAsset"));
		// The top path has no row above its rowset, so it never matches this pattern, while
		// eveapi/result/rowset/row/rowset/row/rowset/row, an item in a container in a container,
		// does.
		digester.addObjectCreate("*/row/rowset/row", EveAsset.class);
		digester.addRule("*/row/rowset/row", new SetAttributePropertyRule(ATTRIBUTES));
		digester.addRule("*/row/rowset/row", new SetNextRule("addContent"));
	}
}
