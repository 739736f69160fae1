/*
 * Checks two utilities. ACache entries vanish after their lifetime. The WGS84/GCJ-02 conversion
 * shifts a Baoding point by 300 to 700 m, converts it back within 5e-5°, and leaves a point
 * outside China exactly as it was.
 */
package com.belmedor.areabusassistant.util;

import com.belmedor.areabusassistant.AppHarness;
import com.supermap.android.maps.Point2D;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppHarness {

	@Test
	public void cachedAnswersExpireAfterTheirLifetime() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The lifetime here is 1 second, so a sleep of 1.1 s is past it.
		cache.put("lines", "[1]", 1);
		assertEquals("[1]", cache.getAsString("lines"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("lines"));
	}

	@Test
	public void coordinatesAreShiftedInChinaOnlyAndConvertBack() {
		Point2D wgs = new Point2D(115.464, 38.869);
		Point2D gcj = WGSTOGCJ02.gps2HuoXing(wgs);
		double shift = LocationUtil.getDistance(wgs.x, wgs.y, gcj.x, gcj.y);
		assertTrue("shift " + shift, shift > 300 && shift < 700);
		Point2D back = WGSTOGCJ02.huoXing2GPS(gcj);
		assertEquals(wgs.x, back.x, 5e-5);
		assertEquals(wgs.y, back.y, 5e-5);
		assertEquals(wgs.x, WGSTOGCJ02.gcj2wgs(gcj.x, gcj.y).get("lon"), 5e-5);

		// Paris lies outside China, so both coordinates must come back unchanged, with zero
		// tolerance.
		Point2D paris = WGSTOGCJ02.gps2HuoXing(new Point2D(2.35, 48.85));
		assertEquals(2.35, paris.x, 0);
		assertEquals(48.85, paris.y, 0);
	}
}
