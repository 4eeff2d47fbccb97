package com.brivelia.dev.common.analytics;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, with Robolectric as the Android host: buffer records for two pages, close one,
 * mark a page entry, send what is closed and keep what is open. Run with
 * mvn -q test -Dtest=AnalyticExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticExample {
	
	private static AnalyticInfo record(String action, String page, long startTime) {
		AnalyticInfo record = new AnalyticInfo();
		record.setAction(action);
		record.setCurrentPage(page);
		record.setStartTime(startTime);
		record.setVerName("2.4.1");
		record.setCustomUuid("u-example");
		return record;
	}
	
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		VstAnalyticDb db = VstAnalyticDb.getInstance(context);
		
		AnalyticInfo cart = record("view", "cart", 1000);
		db.insert(cart);
		db.insert(record("view", "home", 2000));
		
		cart.setEndTime(4500);
		db.update(cart);
		
		AnalyticInfo entry = record("open", "home", 2000);
		entry.setEntry("banner");
		entry.setEntryId("b-7");
		db.updateEntry(entry);
		
		for (AnalyticInfo open : db.getResrveData()) {
			System.out.println("open:   " + open.toJson());
		}
		for (AnalyticInfo closed : db.getPostData()) {
			System.out.println("closed: " + closed.toJson());
			db.delete(closed);
		}
		System.out.println("left:   " + db.getResrveData().size() + " open, " + db.getPostData().size() + " closed");
	}
}
