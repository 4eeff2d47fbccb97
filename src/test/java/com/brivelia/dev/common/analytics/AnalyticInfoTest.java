/*
 * Checks under Robolectric how AnalyticInfo renders its fields: each test fills a fresh record
 * through setters and reads back toJson or toString, pinning the wire key names, which keys are
 * dropped when unset or empty, and the derived duration.
 */
package com.brivelia.dev.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticInfoTest {
	
	@Test
	public void toJsonUsesTheWireKeys() throws Exception {
		AnalyticInfo info = new AnalyticInfo();
		info.setAction("view");
		info.setCurrentPage("cart");
		info.setStartTime(1000);
		info.setEndTime(4500);
		info.setIsVip(true);
		info.setCustomUuid("u-1");
		info.setAnylstVer("3");
		info.setEntry("banner");
		info.setEntryId("b-7");
		info.setTopic("sale");
		info.setTopicId("t-1");
		info.setTopicCid("c-1");
		info.setTopicType("list");
		JSONObject json = info.toJson();
		assertEquals("view", json.get("keyAction"));
		assertEquals("cart", json.get("page"));
		assertEquals("1000", json.get("time"));
		assertEquals("4500", json.get("endTime"));
		assertEquals(true, json.get("isVip"));
		assertEquals(false, json.get("touch"));
		assertEquals("u-1", json.get("uuid"));
		assertEquals("3", json.get("anylstVer"));
		assertEquals("banner", json.get(AnalyticInfo.ENTRY));
		assertEquals("b-7", json.get(AnalyticInfo.ENTRY_ID));
		assertEquals("sale", json.get(AnalyticInfo.TOPIC));
		assertEquals("t-1", json.get(AnalyticInfo.TOPIC_ID));
		assertEquals("c-1", json.get(AnalyticInfo.TOPIC_CID));
		assertEquals("list", json.get(AnalyticInfo.TOPIC_TYPE));
		// Duration is never set directly; it is endTime minus startTime, 4500 - 1000 = 3500, and
		// times themselves come out as strings.
		assertEquals(3500L, json.getLong("duration"));
	}
	
	@Test
	public void toJsonLeavesOutUnsetKeysAndNonPositiveDuration() {
		AnalyticInfo info = new AnalyticInfo();
		info.setAction("view");
		info.setEntry("");
		info.setStartTime(1000);
		JSONObject open = info.toJson();
		// With endTime still 0 the difference is -1000, and after setting 500 it is -500; neither
		// is positive, so duration is omitted both times, and the empty entry is omitted like the
		// unset keys.
		assertFalse(open.has("duration"));
		assertFalse(open.has(AnalyticInfo.ENTRY));
		assertFalse(open.has(AnalyticInfo.ENTRY_ID));
		assertFalse(open.has(AnalyticInfo.TOPIC));
		assertFalse(open.has("uuid"));
		info.setEndTime(500);
		assertFalse(info.toJson().has("duration"));
	}
	
	@Test
	public void toStringListsSetFieldsOnly() {
		AnalyticInfo info = new AnalyticInfo();
		info.setAction("view");
		info.setData("");
		info.setCustomUuid("u-1");
		info.setEntryId("b-7");
		// Each pair ends in a comma, the last included; startTime, endTime, isVip and touch appear
		// even at their defaults, while empty data and unset strings do not.
		assertEquals("\"action\":\"view\",\"startTime\":\"0\",\"endTime\":\"0\",\"isVip\":\"false\","
				+ "\"touch\":\"false\",\"uuid\":\"u-1\",\"entryID\":\"b-7\",", info.toString());
	}
}
