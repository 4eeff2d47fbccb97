/*
 * Keeps analytics events in a local SQLite table, one row per AnalyticInfo, behind a shared helper
 * from getInstance. convert2Value and convert2Record translate between the bean and a row. Every
 * query goes through getRecord, and each method opens the database and closes it when done. A row
 * inserted with endTime 0 can later get its end time through update, after which getPostData
 * returns it instead of getResrveData. Rows whose action is "entry" hold per-page entry and topic
 * fields, which updateEntry rewrites or creates.
 */
package com.brivelia.dev.common.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class VstAnalyticDb extends SQLiteOpenHelper {

	
	
	private static final String DBNAME = "vstAnalytic.db";
	
	/**
	 * Any change to this value discards the stored rows: raising it runs onUpgrade and lowering it
	 * runs onDowngrade, and both drop and recreate the table.
	 */
	private static final int VERSION = 5;
    
	private static final String TABLE_NAME = "analytic";
	
	/**
	 * Column names. They must match, one for one, the placeholders that initTable fills, and
	 * convert2Value and convert2Record read and write by these same names.
	 */
	private static final String ANALYTICID = "analyticId";
	private static final String ACTION = "action";
	private static final String DATA = "data";
	private static final String CURRENT_PAGE = "currentPage";
	private static final String PRE_PAGE = "prePage";
	private static final String START_TIME = "startTime";
	private static final String END_TIME = "endTime";
	private static final String VERSION_NAME = "verName";
	private static final String VERSION_CODE = "verCode";
	private static final String VIP = "isVip";
	private static final String IP = "ip";
	private static final String TOUCH_MODE = "touch";
	private static final String COUNTRY = "country";
	private static final String AREA = "area";
	private static final String REGION = "region";
	private static final String CITY = "city";
	private static final String ISP = "isp";
	private static final String CUSTOM_UUID = "custom_uuid";
	private static final String ANALYTIC_VERSION = "anylst_ver";
	private static final String SESSION = "session";
	private static final String ENTRY = "entry";
	private static final String ENTRY_ID = "entryID";
	private static final String TOPIC = "topic";
	private static final String TOPIC_ID = "topicId";
	private static final String TOPIC_CID = "topicCid";
	private static final String TOPIC_TYPE = "topicType";
	
	
	/**
	 * Action value that marks per-page entry rows. getEntry, checkEntry and deleteEntry filter on
	 * it, and updateEntry sets it on a record before inserting that record.
	 */
	public static final String ACTION_ENTRY = "entry";
	
	private static volatile VstAnalyticDb mInstance;
	
	public VstAnalyticDb(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	
	/**
	 * The static synchronized modifier already takes the class lock, the same lock the inner block
	 * takes, so getInstance creates at most one helper. It is built from the application context,
	 * so the shared helper keeps no shorter-lived context alive.
	 */
	public static synchronized VstAnalyticDb getInstance(Context context){

        if(mInstance == null){
            synchronized (VstAnalyticDb.class) {
                if(mInstance == null){
                    mInstance = new VstAnalyticDb(context.getApplicationContext());
                }
            }
        }

        return mInstance;

    }
	
	
	/**
	 * Stores every column from convert2Value as a new row; a null record is ignored. analyticId is
	 * the INTEGER PRIMARY KEY, so a null id lets SQLite assign one, while an id already in the
	 * table keeps the row from being stored. Errors are printed, never thrown to the caller.
	 */
	public synchronized void insert(AnalyticInfo record){
		if(record == null){
			return;
		}
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = convert2Value(record);
            if(values != null){
                try{
                    db.insert(TABLE_NAME, null, values);
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
            // Closing after each write means the next call reopens the file through
            // getWritableDatabase. If opening throws, db stays null, this close is skipped and the
            // outer catch prints the error.
            db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} 

	}
    
	/**
	 * Sets only endTime, on every row whose action, startTime and currentPage equal the record's,
	 * so those three must hold the values the row was inserted with. For example, a row inserted
	 * as "play", 1000, "home" with endTime 0 is matched by a record carrying the same three values
	 * and endTime 5000.
	 */
	public synchronized void update(AnalyticInfo record){
		if(record == null){
			return;
		}
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(END_TIME, record.getEndTime());
            if(values != null){
                try{
                	db.update(TABLE_NAME, values, " "+ACTION + "=? and " + START_TIME+ "=? and "+CURRENT_PAGE+"=?", new String[] {record.getAction(), String.valueOf(record.getStartTime()), record.getCurrentPage()});
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
            db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} 

	}
	/**
	 * The where clause goes in as raw SQL, so values belong in whereArgs. Returns true only when
	 * at least one row was removed; no match or an exception gives false.
	 */
	public synchronized boolean delete(String where, String[] whereArgs){
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = getWritableDatabase();
            try{
            	result = db.delete(TABLE_NAME, where, whereArgs) > 0;
            }catch(Exception e){
            	e.printStackTrace();
            }
            db.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} 
        return result;
	}
	
	
	/**
	 * Looks for existing entry rows for the record's currentPage. If any exist, all of them get
	 * the record's entry and topic values, nulls included. Otherwise the caller's own record has
	 * its action changed to "entry" and is inserted. The nested insert takes the same monitor
	 * again, which Java allows, so it does not block.
	 */
	public synchronized void updateEntry(AnalyticInfo record){
		if(record == null){
			return;
		}
		ArrayList<AnalyticInfo> list = checkEntry(record);
		if (list != null && list.size() > 0) {
			 SQLiteDatabase db = null;
		        try {
		            db = getWritableDatabase();
		            ContentValues values = new ContentValues();
		            values.put(ENTRY, record.getEntry());
		            values.put(ENTRY_ID, record.getEntryId());
		            values.put(TOPIC, record.getTopic());
		            values.put(TOPIC_ID, record.getTopicId());
		            values.put(TOPIC_CID, record.getTopicCid());
		            values.put(TOPIC_TYPE, record.getTopicType());
		            if(values != null){
		                try{
		                	db.update(TABLE_NAME, values, " "+ACTION + "=? and "+CURRENT_PAGE+"=?", new String[] {ACTION_ENTRY, record.getCurrentPage()});
		                }catch(Exception e){
		                	e.printStackTrace();
		                }
		            }
		            db.close();
				} catch (Throwable e) {
					e.printStackTrace();
				} 
		} else {
			record.setAction(ACTION_ENTRY);
			insert(record);
		}
	}
	
	/**
	 * Matches analyticId, startTime and action together; startTime is bound as its decimal string,
	 * for example "1000".
	 */
	public synchronized boolean delete(AnalyticInfo record){
		return delete("analyticId=? and startTime=? and action=?", new String[] {record.getAnalyticId(), String.valueOf(record.getStartTime()), record.getAction()});
	}
	
	public synchronized boolean deleteEntry(String currentPage){
		return delete("action=? and currentPage=?", new String[] {ACTION_ENTRY, currentPage});
	}
	
	/**
	 * Returns rows whose endTime is not 0, with the oldest startTime first.
	 */
	public synchronized ArrayList<AnalyticInfo> getPostData() {
		String where = "select * from " + TABLE_NAME + " where endTime<>? order by startTime";
		return getRecord(where, new String[] {"0"});
	}
	
	/**
	 * Returns rows still at the default endTime of 0, in the same order.
	 */
	public synchronized ArrayList<AnalyticInfo> getResrveData() {
		String where = "select * from " + TABLE_NAME + " where endTime=? order by startTime";
		return getRecord(where, new String[] {"0"});
	}
	
	
	public synchronized ArrayList<AnalyticInfo> getRecordByAction(String action) {
		String where = "select * from " + TABLE_NAME + " where action=? order by startTime";
		return getRecord(where, new String[] {action});
	}
	
	/**
	 * Returns the entry rows for one page. checkEntry runs the same query with a record's
	 * currentPage.
	 */
	public synchronized ArrayList<AnalyticInfo> getEntry(String currentPage) {
		String where = "select * from " + TABLE_NAME + " where action=? and currentPage=? order by startTime";
		return getRecord(where, new String[] {ACTION_ENTRY, currentPage});
	}
	
	public synchronized ArrayList<AnalyticInfo> checkEntry(AnalyticInfo info) {
		String where = "select * from " + TABLE_NAME + " where action=? and currentPage=? order by startTime";
		return getRecord(where, new String[] {ACTION_ENTRY, info.getCurrentPage()});
	}
	
	public synchronized ArrayList<AnalyticInfo> test(String action, String currentPage, String startTime) {
		String where = "select * from " + TABLE_NAME + " where action=? and currentPage=? and startTime=? order by startTime";
		return getRecord(where, new String[] {action, currentPage, startTime});
	}
	
	
	/**
	 * Runs any raw select and turns each row into a new AnalyticInfo. The result is never null: a
	 * failed query returns the rows read so far, often none. The cursor and database are closed in
	 * finally. getReadableDatabase sits outside the try, so an error opening the file reaches the
	 * caller.
	 */
	public synchronized ArrayList<AnalyticInfo> getRecord(String sql, String[] selectionArgs) {
		ArrayList<AnalyticInfo> result = new ArrayList<AnalyticInfo>();
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
		     cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null && cursor.getCount() != 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToNext()) {
						result.add(convert2Record(cursor));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
               cursor.close();
			}
            db.close();
 		}
		Log.d("big", "arraylist record= " + result.size());
		return result;
	}
    
	/**
	 * Maps a record to column values, or returns null for a null record. Booleans are stored as 1
	 * or 0; pageCode, nameId and ignoreEntry have no column and are not saved.
	 */
	public static ContentValues convert2Value(AnalyticInfo record){
		ContentValues values = null;
		if(record != null){
			values = new ContentValues();
			values.put(ANALYTICID, record.getAnalyticId());
			values.put(ACTION, record.getAction());
			values.put(DATA, record.getData());
			values.put(CURRENT_PAGE, record.getCurrentPage());
			values.put(PRE_PAGE, record.getPrePage());
			values.put(START_TIME, record.getStartTime());
			values.put(END_TIME, record.getEndTime());
			values.put(VERSION_NAME, record.getVerName());
			values.put(VERSION_CODE, record.getVerCode());
			values.put(VIP, record.isVip() ? 1 : 0);
			values.put(IP, record.getIp());
			values.put(TOUCH_MODE, record.isTouch() ? 1 : 0);
		    values.put(COUNTRY, record.getCountry());
		    values.put(AREA, record.getArea());
		    values.put(REGION, record.getRegion());
		    values.put(CITY, record.getCity());
		    values.put(ISP, record.getIsp());
		    values.put(CUSTOM_UUID, record.getCustomUuid());
		    values.put(ANALYTIC_VERSION, record.getAnylstVer());
		    values.put(SESSION, record.getSession());
		    values.put(ENTRY, record.getEntry());
		    values.put(ENTRY_ID, record.getEntryId());
		    values.put(TOPIC, record.getTopic());
		    values.put(TOPIC_ID, record.getTopicId());
		    values.put(TOPIC_CID, record.getTopicCid());
		    values.put(TOPIC_TYPE, record.getTopicType());
		}
		return values;
	}
	
	/**
	 * Reads the cursor's current row without moving it and looks columns up by name, so the query
	 * must return every column, as select * does. A stored integer is read back as true only when
	 * it is exactly 1.
	 */
	public static AnalyticInfo convert2Record(Cursor cursor){
		AnalyticInfo record = null;
		if(cursor != null){
			record = new AnalyticInfo();
			record.setAnalyticId(cursor.getString(cursor.getColumnIndex(ANALYTICID)));
			record.setAction(cursor.getString(cursor.getColumnIndex(ACTION)));
			record.setData(cursor.getString(cursor.getColumnIndex(DATA)));
			record.setCurrentPage(cursor.getString(cursor.getColumnIndex(CURRENT_PAGE)));
			record.setPrePage(cursor.getString(cursor.getColumnIndex(PRE_PAGE)));
			record.setStartTime(cursor.getLong(cursor.getColumnIndex(START_TIME)));
			record.setEndTime(cursor.getLong(cursor.getColumnIndex(END_TIME)));
			record.setVerName(cursor.getString(cursor.getColumnIndex(VERSION_NAME)));
			record.setVerCode(cursor.getString(cursor.getColumnIndex(VERSION_CODE)));
			record.setIsVip(cursor.getInt(cursor.getColumnIndex(VIP)) == 1);
			record.setIp(cursor.getString(cursor.getColumnIndex(IP)));
			record.setTouch(cursor.getInt(cursor.getColumnIndex(TOUCH_MODE)) == 1);
			record.setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
			record.setArea(cursor.getString(cursor.getColumnIndex(AREA)));
			record.setRegion(cursor.getString(cursor.getColumnIndex(REGION)));
			record.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
			record.setIsp(cursor.getString(cursor.getColumnIndex(ISP)));
			record.setCustomUuid(cursor.getString(cursor.getColumnIndex(CUSTOM_UUID)));
			record.setAnylstVer(cursor.getString(cursor.getColumnIndex(ANALYTIC_VERSION)));
			record.setSession(cursor.getString(cursor.getColumnIndex(SESSION)));
			record.setEntry(cursor.getString(cursor.getColumnIndex(ENTRY)));
			record.setEntryId(cursor.getString(cursor.getColumnIndex(ENTRY_ID)));
			record.setTopic(cursor.getString(cursor.getColumnIndex(TOPIC)));
			record.setTopicId(cursor.getString(cursor.getColumnIndex(TOPIC_ID)));
			record.setTopicCid(cursor.getString(cursor.getColumnIndex(TOPIC_CID)));
			record.setTopicType(cursor.getString(cursor.getColumnIndex(TOPIC_TYPE)));
		}
		return record;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		initTable(db);
	}
	
	/**
	 * Fills the 27 placeholders of CREATE_TABLE_SQL in order: the table name first, then the 26
	 * columns. Adding a column needs a placeholder there, an argument here and a higher VERSION,
	 * since an existing file gets a new table only through onUpgrade or onDowngrade.
	 */
	private void initTable(SQLiteDatabase db) {
		db.execSQL(String.format(CREATE_TABLE_SQL,
				   TABLE_NAME,
				   ANALYTICID,
				   ACTION,
		           DATA,
		           CURRENT_PAGE,
		           PRE_PAGE,
		           START_TIME,
		           END_TIME,
		           VERSION_NAME,
		           VERSION_CODE,
		           VIP,
		           IP,
		           TOUCH_MODE,
		           COUNTRY,
		           AREA,
		           REGION,
		           CITY,
		           ISP,
		           CUSTOM_UUID,
		           ANALYTIC_VERSION,
		           SESSION,
		           ENTRY,
		           ENTRY_ID,
		           TOPIC,
		           TOPIC_ID,
		           TOPIC_CID,
		           TOPIC_TYPE
			));

	}
	
	/**
	 * Declaring analyticId as INTEGER PRIMARY KEY makes it the SQLite rowid. Both time columns
	 * default to 0, the value getResrveData selects, and "if not exists" makes a repeated call
	 * harmless.
	 */
	private static final String CREATE_TABLE_SQL = "create table if not exists %s"
			+ " ("
			+ "%s INTEGER PRIMARY KEY,"//analyticId
			+ "%s text,"//action
			+ "%s text,"//data
			+ "%s text,"//currentPage
			+ "%s text,"//prePage
			+ "%s Long default 0,"//startTime
			+ "%s Long default 0,"//endTime
			+ "%s text,"//verName
			+ "%s text,"//verCode
			+ "%s INTEGER default 0,"//isVip
			+ "%s text,"//ip
			+ "%s INTEGER default 0,"//touch
			+ "%s text,"//country
			+ "%s text,"//area
			+ "%s text,"//region
			+ "%s text,"//city
			+ "%s text,"//isp
			+ "%s text,"//uuid
			+ "%s text,"//analytic-version
			+ "%s text,"//session
			+ "%s text,"//entry
			+ "%s text," //entryId
			+ "%s text,"//topic
			+ "%s text,"//topicId
			+ "%s text,"//topicCid
			+ "%s text"//topicType
 			+ ")";
	
	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * SQLiteOpenHelper calls this only when the stored version is lower, so any upgrade, for
	 * example from 4 to 5, drops the table with all its rows and recreates it empty; nothing is
	 * migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < newVersion){
			db.execSQL(DROP_TABLE_SQL);
			initTable(db);
		}
	}

	/**
	 * Without this override SQLiteOpenHelper fails when a lower VERSION opens a newer file; here
	 * the table is rebuilt empty instead.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion != newVersion){
			db.execSQL(DROP_TABLE_SQL);
			initTable(db);
		}	}
}
