/*
 * Shows the last few log strings in a TextView, each followed by a dashed separator, through the
 * static log call that forwards to one shared instance.
 */
package com.bellano.debug;

import android.widget.TextView;

import java.util.LinkedList;

public class LogViewer {
	private TextView textView;
	
	private LinkedList<String> recentLogs;
	
	private static LogViewer instance;

	public void append(String s) {
		if(recentLogs==null){
			recentLogs=new LinkedList<String>();
		}
		// Trimming to three before adding leaves at most four entries; with four stored, one is
		// dropped and the new one makes four again.
		while(recentLogs.size()>3){
			recentLogs.removeFirst();
		}
		recentLogs.add(s);
		final StringBuilder sb=new StringBuilder(128);
		for(String t : recentLogs){
			sb.append(t);
			sb.append("\n------------\n");
		}
		if(textView!=null && textView.isShown()){
			// Posting runs the text update on the view's UI thread.
			textView.post(new Runnable(){
				@Override
				public void run() {
					textView.setText(sb.toString());
				}
			});
		}
	}
	
	public static void log(String s){
		if(instance!=null){
			instance.append(s);
		}
	}
}
