package com.cynezo.android.eve.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.cynezo.android.eve.api.character.CharacterListRequest;

public class EveHandlerTest {

	@Test
	public void cacheKeyLeavesCredentialsOut() {
		EveRequest req = new CharacterListRequest("12345", "secret");
		assertEquals("/account/Characters.xml.aspx/userID=12345", EveHandler.CacheKey.create(req));
	}
}
