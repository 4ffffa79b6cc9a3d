package com.brivazo.download.core;

// configure of download state
public class DownloadOptions extends Object {
	/**
	 * if this download can be done only via wifi
	 * */
	public boolean wifiOnly;
	/**
	 * Handed on unchanged as the priority of every DownloadPolicy built for the batch; the
	 * scheduler's default is 1001.
	 */
	public int priority;

	public DownloadOptions(boolean wifiOnLy, int priority) {
		super();
		this.wifiOnly = wifiOnLy;
		this.priority = priority;
	}

}
