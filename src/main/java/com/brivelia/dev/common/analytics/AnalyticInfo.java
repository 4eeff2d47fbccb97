/*
 * Holds one analytics event as a mutable bean and renders it in two forms. Callers fill it through
 * the setters, and VstAnalyticDb copies most fields to and from a table row. toJson builds a
 * JSONObject that renames some keys, adds the entry and topic fields only when they are set, and
 * adds a duration when the end time is after the start time. toString instead writes bare quoted
 * key/value pairs and skips empty strings. The pageCode, nameId and ignoreEntry fields appear in
 * neither form and are reachable only through their getters and setters.
 */
package com.brivelia.dev.common.analytics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticInfo {
	
	/**
	 * JSON keys that toJson uses for the entry fields. They differ from the column names in
	 * VstAnalyticDb, which are "entry" and "entryID", so the same value is stored and sent under
	 * different names.
	 */
	public static final String ENTRY = "entry1";
	public static final String ENTRY_ID = "entry1Id";
	
	/**
	 * JSON keys for the topic fields, which toJson writes only when each value is non-empty;
	 * toString writes no topic fields at all.
	 */
	public static final String TOPIC = "topic";
	public static final String TOPIC_ID = "topicId";
	public static final String TOPIC_CID = "topicCid";
	public static final String TOPIC_TYPE = "topicType";
	
	
	private String analyticId;
	private String action;
	private String data;
	private String currentPage;
	private String pageCode;
	private String prePage;
	/**
	 * Event times as longs. VstAnalyticDb treats an endTime of 0 as an unfinished event, and
	 * toJson derives duration from endTime minus startTime.
	 */
	private long startTime;
	private long endTime;
	private String verName;
	private String verCode;
	private boolean isVip;
	private String ip;
	private boolean touch;
	private String country;
	private String area;
	private String region;
	private String city;
	private String isp;
	private String customUuid;
	private String anylstVer;
	private String session;
	private String entry;
	private String entryId;
	
	private String topic;
	private String topicId;
	private String topicCid;
	private String topicType;
	
	private String nameId;
	
	private boolean ignoreEntry;
    
	
	public String getPageCode() {
		return pageCode;
	}
	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}
	public String getAnalyticId() {
		return analyticId;
	}
	public void setAnalyticId(String analyticId) {
		this.analyticId = analyticId;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getPrePage() {
		return prePage;
	}
	public void setPrePage(String prePage) {
		this.prePage = prePage;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
        this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
        this.endTime = endTime;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public String getVerCode() {
		return verCode;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public boolean isVip() {
		return isVip;
	}
	public void setIsVip(boolean isVip) {
        this.isVip = isVip;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public boolean isTouch() {
		return touch;
	}
	public void setTouch(boolean touch) {
		this.touch = touch;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getIsp() {
		return isp;
	}
	public void setIsp(String isp) {
		this.isp = isp;
	}
	public String getCustomUuid() {
		return customUuid;
	}
	public void setCustomUuid(String customUuid) {
		this.customUuid = customUuid;
	}
	public String getAnylstVer() {
		return anylstVer;
	}
	public void setAnylstVer(String anylstVer) {
		this.anylstVer = anylstVer;
	}
	
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	
	public String getEntry() {
		return entry;
	}
	public void setEntry(String entry) {
		this.entry = entry;
	}
	public String getEntryId() {
		return entryId;
	}
	public void setEntryId(String entryID) {
		this.entryId = entryID;
	}
	
	
	
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getTopicCid() {
		return topicCid;
	}
	public void setTopicCid(String topicCid) {
		this.topicCid = topicCid;
	}
	public String getTopicType() {
		return topicType;
	}
	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}
	
	
	
	
	
	public String getNameId() {
		return nameId;
	}
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}
	
	
	
	public boolean isIgnoreEntry() {
		return ignoreEntry;
	}
	public void setIgnoreEntry(boolean ignoreEntry) {
		this.ignoreEntry = ignoreEntry;
	}
	
	
	/**
	 * Appends "key":"value", only when the value is neither null nor empty, so a skipped field
	 * leaves no trace. The value is inserted as given, with no escaping of quote characters, and
	 * every pair ends with a comma.
	 */
	private void append(StringBuilder builder, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			builder.append("\"").append(key).append("\":").append("\"").append(value).append("\"").append(",");
		}
	}
    
	/**
	 * Builds a list of pairs with no braces that ends in a trailing comma. The long and boolean
	 * fields pass through String.valueOf, which never gives an empty string, so they always
	 * appear: with only analyticId "7" set, the result is
	 * "analyticId":"7","startTime":"0","endTime":"0","isVip":"false","touch":"false",. customUuid
	 * is written as "uuid" and entryId as "entryID".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
	    append(builder, "analyticId", analyticId);
	    append(builder, "action", action);
	    append(builder, "data", data);
	    append(builder, "currentPage", currentPage);
	    append(builder, "prePage", prePage);
	    append(builder, "startTime", String.valueOf(startTime));
	    append(builder, "endTime", String.valueOf(endTime));
	    append(builder, "verName", verName);
	    append(builder, "verCode", verCode);
	    append(builder, "isVip", String.valueOf(isVip));
	    append(builder, "ip", ip);
	    append(builder, "touch", String.valueOf(touch));
	    append(builder, "country", country);
	    append(builder, "area", area);
	    append(builder, "region", region);
	    append(builder, "city", city);
	    append(builder, "isp", isp);
	    append(builder, "uuid", customUuid);
	    append(builder, "anylst_ver", anylstVer);
	    append(builder, "session", session);
	    append(builder, "entry", entry);
	    append(builder, "entryID", entryId);
	    return builder.toString();
	}
	
	/**
	 * Wraps JSONObject.put so that a JSONException is printed and swallowed; the key is then left
	 * out and the caller keeps building the object.
	 */
	public void putJson(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Several keys differ from the field names here: action becomes keyAction, currentPage becomes
	 * page and startTime becomes time. The times go in as decimal strings, while isVip and touch
	 * stay JSON booleans; data is not included.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		putJson(object, "analyticId", analyticId);
		putJson(object, "keyAction", action);
 		putJson(object, "page", currentPage);
		putJson(object, "prePage", prePage);
		putJson(object, "time", String.valueOf(startTime));
		putJson(object, "endTime", String.valueOf(endTime));
		putJson(object, "verName", verName);
		putJson(object, "verCode", verCode);
		putJson(object, "isVip", isVip);
		putJson(object, "ip", ip);
	    putJson(object, "touch", touch);
		putJson(object, "country", country);
		putJson(object, "area", area);
		putJson(object, "region", region);
		putJson(object, "city", city);
		putJson(object, "isp", isp);
		putJson(object, "uuid", customUuid);
		putJson(object, "anylstVer", anylstVer);
		putJson(object, "session", session);
		if (!TextUtils.isEmpty(entry)) {
			putJson(object, ENTRY, entry);
		}
		
		if (!TextUtils.isEmpty(entryId)) {
			putJson(object, ENTRY_ID, entryId);
		}
		// Duration is added as a number only when the end is after the start: startTime 1000 and
		// endTime 4500 give 3500, while an endTime still at 0 gives a negative difference and no
		// duration key.
		if (endTime - startTime > 0) {
            putJson(object, "duration", (endTime - startTime));
		}
		
		if (!TextUtils.isEmpty(topic)) {
			putJson(object, TOPIC, topic);
		}
		
		
		if (!TextUtils.isEmpty(topicId)) {
			putJson(object, TOPIC_ID, topicId);
		}
		
		
		if (!TextUtils.isEmpty(topicCid)) {
			putJson(object, TOPIC_CID, topicCid);
		}
		
		
		if (!TextUtils.isEmpty(topicType)) {
			putJson(object, TOPIC_TYPE, topicType);
		}
 		return object;
	}
	
	
	
	
}
