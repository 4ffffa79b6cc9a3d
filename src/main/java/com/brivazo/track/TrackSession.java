/*
 * Holds process-wide tracking state in a lazily created singleton. The state is the current
 * PageTrace and its dot-separated string, the referrer and channel, and the page name and index
 * that the next page's trace picks up. The getters for referrer, channel and record string replace
 * null with an empty string and store it.
 */
package com.brivazo.track;

import android.text.TextUtils;

import com.brivazo.analytics.track.token.PageTrace;

public class TrackSession {
	private static TrackSession sInstance;

	private TrackSession() {
	};

	public static TrackSession getInstance() {
		if (sInstance == null) {
			sInstance = new TrackSession();
		}
		return sInstance;
	}

	private String pageName;
	private int pageIndex;
	private PageTrace record;
	private String referrer;
	private String channel;
	private String recordString;
	/**
	 * PageTrackState writes this into the first field of every parsed five-field record.
	 */
	String version = "1";

	public String getVersion() {
		return version;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Keeps the string form in step with the object; a null record throws a NullPointerException
	 * here.
	 */
	public void setRecord(PageTrace record) {
		this.record = record;
		this.recordString = record.toString();
	}

	public void setRecordString(String recordString) {
		this.recordString = recordString;
	}

	public String getPageName() {
		return pageName;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getReferrer() {
		if(referrer == null){
			referrer = "";
		}
		return referrer;
	}

	public String getChannel() {
		if(channel == null){
			channel = "";
		}
		return channel;
	}

	public String getRecordString() {
		if(recordString == null){
			recordString = "";
		}
		return recordString;
	}

	/**
	 * Replaces the third and fourth fields without storing the result. For "1.s.p.2.x" with "home"
	 * and "3" it returns "1.s.home.3.x". An empty argument, or a record without exactly five
	 * fields, returns recordString unchanged.
	 */
	public String buildRecord(String pageName, String pageIndex) {
	     
		if(recordString == null) {
			recordString = "";
		}
		if (TextUtils.isEmpty(recordString) || TextUtils.isEmpty(pageName)
				|| TextUtils.isEmpty(pageIndex)) {
			return recordString;
		}
		String[] rStrings = recordString.split("\\.");
		if (5 == rStrings.length) {
			return rStrings[0] + "." + rStrings[1] + "." + pageName
					+ "." + pageIndex + "." + rStrings[4];
		}
		return recordString;
	}

	public PageTrace getRecord() {
		return record;
	}

}
