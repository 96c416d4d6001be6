package com.cynezo.android.eve.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynezo.android.eve.api.character.CharacterListRequest;
import com.cynezo.android.eve.api.character.CharacterListResponse;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.stub.EveApiStub;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.TimeZone;

import org.junit.Test;

public class EveAPITest {

	@Test
	public void parseDateTimeReadsEveTimeInTheDeviceZone() {
		long t = EveAPI.parseDateTime("2012-06-01 12:00:00");
		// Stored times are the UTC wall clock less the local offset, as the caches compare them.
		assertEquals(1338552000000L, t + TimeZone.getDefault().getOffset(t));
		assertEquals(0, EveAPI.parseDateTime(""));
	}

	@Test
	public void requiredSkillPointsAreCumulative() {
		long[] rank1 = { 0, 250, 1415, 8000, 45255, 256000 };
		for (int level = 0; level <= 5; level++)
			assertEquals(rank1[level], EveAPI.getRequiredSkillPoints(1, level));
		assertEquals(226275, EveAPI.getRequiredSkillPoints(5, 4));
	}

	@Test
	public void parserReadsRowsTimesAndErrorReplies() throws Exception {
		CharacterListResponse list = (CharacterListResponse) EveAPI.parse(new CharacterListRequest("1000001", "v"), new FileReader(
				"stubs/data/account/Characters-1000001.xml"));
		assertFalse(list.hasError());
		EveCharacter pilot = (EveCharacter) list.getCharacters().get(1);
		assertEquals("Bren Kallos", pilot.getCharacterName());
		assertEquals(90000002, pilot.getCharacterID());
		assertEquals(EveAPI.parseDateTime("2012-06-01 12:00:00"), list.getDateTime());
		assertEquals(EveAPI.parseDateTime("2012-06-01 13:00:00"), list.getCachedUntil());

		EveApiStub stub = EveApiStub.start(0);
		try {
			URL page = new URL("http://127.0.0.1:" + stub.getPort() + "/account/APIKeyInfo.xml.aspx?keyID=1000001&vCode=wrong");
			EveResponse error = EveAPI.parse(new AccessInfoRequest("1000001", "wrong"), new InputStreamReader(page.openStream()));
			assertTrue(error.hasAuthenticationError());
			assertEquals(203, error.getErrorCode());
			assertEquals("Authentication failure.", error.getErrorMessage());
		} finally {
			stub.stop();
		}
	}
}
