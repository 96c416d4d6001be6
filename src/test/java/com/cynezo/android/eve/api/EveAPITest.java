package com.cynezo.android.eve.api;

import static org.junit.Assert.assertEquals;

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
}
