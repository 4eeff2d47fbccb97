/*
 * Exercises the VstAnalyticDb SQLite helper under Robolectric: records go in through insert or
 * updateEntry, are closed with update, and are read back through getRecord, the open and closed
 * lists and the lookup methods. Each test starts from a helper built in setUp and checks what
 * comes back, including the boolean results of the delete methods and the table rebuild on version
 * changes.
 */
package com.brivelia.dev.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VstAnalyticDbTest {
	
	private Context context;
	private VstAnalyticDb db;
	
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = new VstAnalyticDb(context);
	}
	
	private static AnalyticInfo record(String action, String page, long startTime) {
		AnalyticInfo record = new AnalyticInfo();
		record.setAction(action);
		record.setCurrentPage(page);
		record.setStartTime(startTime);
		return record;
	}
	
	@Test
	public void insertReadsBackEveryColumn() {
		AnalyticInfo in = record("view", "cart", 1000);
		in.setAnalyticId("7");
		in.setData("d");
		in.setPrePage("home");
		in.setEndTime(1900);
		in.setVerName("2.4.1");
		in.setVerCode("41");
		in.setIsVip(true);
		in.setIp("ip-1");
		in.setTouch(true);
		in.setCountry("NZ");
		in.setArea("area");
		in.setRegion("region");
		in.setCity("city");
		in.setIsp("orca-isp");
		in.setCustomUuid("u-cart");
		in.setAnylstVer("3");
		in.setSession("s-1");
		in.setEntry("banner");
		in.setEntryId("b-7");
		in.setTopic("sale");
		in.setTopicId("t-1");
		in.setTopicCid("c-1");
		in.setTopicType("list");
		db.insert(in);
		// This record has a non-numeric analytic id, and the assertion below expects only the
		// first record in the table afterwards.
		AnalyticInfo bad = record("view", "cart", 2000);
		bad.setAnalyticId("x1");
		db.insert(bad);
		
		ArrayList<AnalyticInfo> rows = db.getRecord("select * from analytic", null);
		assertEquals(1, rows.size());
		assertEquals(in.toString(), rows.get(0).toString());
		assertEquals(in.toJson().toString(), rows.get(0).toJson().toString());
	}
	
	@Test
	public void updateClosesARecord() {
		db.insert(record("view", "home", 3000));
		db.insert(record("view", "cart", 1000));
		db.insert(record("view", "list", 2000));
		// update is given a fresh record, not the inserted one, so the row is matched by action,
		// page and start time, and the end time closes it.
		AnalyticInfo cart = record("view", "cart", 1000);
		cart.setEndTime(1900);
		db.update(cart);
		AnalyticInfo home = record("view", "home", 3000);
		home.setEndTime(3500);
		db.update(home);
		
		// Only the list row still lacks an end time, so it alone is open; the closed rows are
		// expected cart first, then home.
		ArrayList<AnalyticInfo> open = db.getResrveData();
		assertEquals(1, open.size());
		assertEquals("list", open.get(0).getCurrentPage());
		ArrayList<AnalyticInfo> closed = db.getPostData();
		assertEquals(2, closed.size());
		assertEquals("cart", closed.get(0).getCurrentPage());
		assertEquals(1900, closed.get(0).getEndTime());
		assertEquals("home", closed.get(1).getCurrentPage());
	}
	
	@Test
	public void deleteIsTrueOnlyWhenARowWent() {
		db.insert(record("view", "cart", 1000));
		db.insert(record("click", "cart", 1500));
		db.updateEntry(record("open", "home", 2000));
		AnalyticInfo cart = db.getRecordByAction("view").get(0);
		
		// delete returns true only when a row was removed, so repeating it with the same record or
		// the same where clause gives false.
		assertTrue(db.delete(cart));
		assertFalse(db.delete(cart));
		assertTrue(db.delete("action=?", new String[] {"click"}));
		assertFalse(db.delete("action=?", new String[] {"click"}));
		// deleteEntry removes only entry rows: there is none for cart, while the home row written
		// by updateEntry goes, leaving the table empty.
		assertFalse(db.deleteEntry("cart"));
		assertTrue(db.deleteEntry("home"));
		assertEquals(0, db.getRecord("select * from analytic", null).size());
	}
	
	@Test
	public void updateEntryKeepsOneEntryRowPerPage() {
		AnalyticInfo first = record("open", "home", 2000);
		first.setEntry("banner");
		first.setTopic("sale");
		db.updateEntry(first);
		// The first updateEntry for a page inserts a row and rewrites the passed record's action
		// to ACTION_ENTRY.
		assertEquals(VstAnalyticDb.ACTION_ENTRY, first.getAction());
		
		AnalyticInfo later = record("open", "home", 5000);
		later.setEntry("push");
		later.setEntryId("p-1");
		db.updateEntry(later);
		// A second call for the same page updates the existing row instead and leaves the passed
		// record's action unchanged.
		assertEquals("open", later.getAction());
		
		ArrayList<AnalyticInfo> entries = db.getEntry("home");
		assertEquals(1, entries.size());
		assertEquals("push", entries.get(0).getEntry());
		assertEquals("p-1", entries.get(0).getEntryId());
		assertNull(entries.get(0).getTopic());
		// The row takes the new entry and entry id, loses its topic because the later record had
		// none, and keeps start time 2000 from the first call.
		assertEquals(2000, entries.get(0).getStartTime());
		assertEquals(1, db.checkEntry(record("view", "home", 0)).size());
		assertEquals(0, db.getEntry("cart").size());
	}
	
	@Test
	public void lookupsFindOnlyTheirRows() {
		db.insert(record("view", "cart", 1000));
		db.insert(record("view", "home", 1000));
		db.insert(record("click", "cart", 1000));
		db.insert(record("view", "cart", 2000));
		
		assertEquals(3, db.getRecordByAction("view").size());
		// The start time is passed as a string; of the two cart views only the one at 1000
		// matches.
		ArrayList<AnalyticInfo> found = db.test("view", "cart", "1000");
		assertEquals(1, found.size());
		assertEquals("view", found.get(0).getAction());
		assertEquals("cart", found.get(0).getCurrentPage());
		assertEquals(1000, found.get(0).getStartTime());
	}
	
	@Test
	public void sharedHelperAndVersionChangesRebuildTheTable() {
		assertSame(VstAnalyticDb.getInstance(context), VstAnalyticDb.getInstance(context));
		
		db.insert(record("view", "cart", 1000));
		SQLiteDatabase raw = db.getWritableDatabase();
		// Upgrading 4 to 5 and downgrading 6 to 5 both empty the table, and inserts still work
		// after each.
		db.onUpgrade(raw, 4, 5);
		assertEquals(0, db.getRecord("select * from analytic", null).size());
		db.insert(record("view", "cart", 1000));
		raw = db.getWritableDatabase();
		db.onDowngrade(raw, 6, 5);
		assertEquals(0, db.getRecord("select * from analytic", null).size());
		db.insert(record("view", "cart", 1000));
		assertEquals(1, db.getRecordByAction("view").size());
	}
}
