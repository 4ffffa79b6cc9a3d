/*
 * Turns log items into WebSocketData envelopes. build uses the item's provider name to choose a
 * publish packet's topic and payload, and for "start" and "standard" it also adds a subscribe
 * packet. Every publish packet carries a session id, computed once per builder instance from the
 * device id, package name and cached version name. The static cookie gets eight new random hex
 * characters each time a start payload is built. Log payloads built later copy whatever cookie
 * value is held at that moment, so before any start they carry the initial value.
 */
package com.brivazo.appmate.net;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.MGInfo;
import com.brivazo.appmate.data.DataPacket;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.data.WebSocketData;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LogPacketBuilder {

	/**
	 * Shared by all builder instances: buildSessionPayload overwrites it and buildLogPayload reads
	 * it, so logs built after a start carry the cookie that start announced.
	 */
	public static String cookie = "default";

	/**
	 * Filled lazily by getSessionId on first use, then reused for every packet this instance
	 * builds.
	 */
	private String sessionId;

	public WebSocketData buildStart(){
		MGJAppMateLogItem start = new MGJAppMateLogItem("start");
		return build(start);
	}

	/**
	 * Returns null when the item is null or its provider name is empty. Otherwise, provider "cpu",
	 * for example, yields a publish-only envelope with topic "Performance.CPU.Log" and the log
	 * payload.
	 */
	public WebSocketData build(MGJAppMateLogItem logItem){
		if(logItem ==null){
			return null;
		}
		String event = logItem.getProviderName();
		if(TextUtils.isEmpty(event)){
			return null;
		}

		DataPacket publish = new DataPacket();

		WebSocketData webSocketData = new WebSocketData();
		// A start both subscribes to "URL.Open", the topic WebSocketClient.handlePacket reacts to
		// by opening a URI, and publishes the session payload.
		if(event.equals("start")){
			DataPacket subscribe = new DataPacket();
			subscribe.setTopic(getOpenTopic());
			subscribe.setSession_id(getSessionId());
			webSocketData.setSubscribe(subscribe);

			publish.setPayload(buildSessionPayload());
			publish.setTopic(getTopic(logItem));

		}else if(event.equals("heartack")){
			publish.setTopic(getTopic(logItem));
			publish.setPayload(new HashMap<String, Object>());

		}else if(event.equals("standard")){
			publish.setTopic("Exception.Standard");
			publish.setPayload(buildStandardPayload(logItem));

			DataPacket subscribe = new DataPacket();
			subscribe.setTopic("Exception.Standard.Response");
			webSocketData.setSubscribe(subscribe);

		}else{
			publish.setTopic(getTopic(logItem));
			publish.setPayload(buildLogPayload(logItem));
		}


		// Set after the branches so every publish packet, whatever its event, carries the session
		// id.
		publish.setSession_id(getSessionId());
		webSocketData.setPublish(publish);

		return webSocketData;
	}

    private Map<String, Object> buildStandardPayload(MGJAppMateLogItem build) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", "Android");
        return map;
    }

	/**
	 * Reached only for start packets, so each start begins a new cookie that later log payloads
	 * reuse. The device name falls back to the build model when there is no Bluetooth adapter.
	 */
	private Map<String,Object> buildSessionPayload(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platform", "Android");
		map.put("osVersion", MGInfo.getOsVersion());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		map.put("deviceName", adapter != null ? adapter.getName() : android.os.Build.MODEL);

		cookie = randomHex(8);
		map.put("cookie", cookie);
		return map;
	}

	/**
	 * Maps item fields to server keys: the tag fills both kind and subject, and an empty level
	 * becomes INFO. Four userInfo keys are copied under new names, each only when present.
	 */
	private Map<String,Object> buildLogPayload(MGJAppMateLogItem logItem){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", logItem.getValue());
		map.put("kind", logItem.getTag());
		map.put("subject", logItem.getTag());
		map.put("platform", "Android");
		map.put("message", logItem.getMessage());
		map.put("cookie", cookie);
		String level = logItem.getLevel();
		if(!TextUtils.isEmpty(level)) {
			map.put("logLevel", level);
		}else{
			map.put("logLevel", "INFO");
		}
		Map<String,Object> userInfo = logItem.getUserInfo();
		if(userInfo.containsKey("viewMsg")){
			map.put("button", userInfo.get("viewMsg"));
		}
		if(userInfo.containsKey("url")){
			map.put("currentURL", userInfo.get("url"));
		}

		if(userInfo.containsKey("referUrl")) {
			map.put("referer", userInfo.get("referUrl"));
		}
		if(userInfo.containsKey("currentActivity")) {
			map.put("topPageName", userInfo.get("currentActivity"));
		}

		return map;
	}

	private String getSessionId(){
		if(sessionId == null){
			sessionId = generateSessionId();
		}
		return sessionId;
	}

	/**
	 * Joins the device id, package name and version name with colons. If a step throws, the text
	 * built so far is kept; for example, only the device id and one colon remain if the package
	 * lookup fails.
	 */
	private String generateSessionId(){
		StringBuffer sb = new StringBuffer();

		try {
			sb.append(MGInfo.getDid());
			sb.append(":");
			sb.append(ApplicationContextGetter.instance().get().getPackageName());
			sb.append(":");
			sb.append(MGInfo.getVersionNameCached());

		}catch (Exception e){
		}
		return sb.toString();
	}

	/**
	 * Maps the provider name to a topic and appends ".Log" to every result except heartack. For
	 * example, "log" with tag "Net" gives "Net.Log", and with an empty tag a fixed default prefix
	 * plus ".Log"; "leak" and "error" share "Exception.Error.Log".
	 */
	private String getTopic(MGJAppMateLogItem logItem) {
		String event = logItem.getProviderName();
		if(TextUtils.isEmpty(event)){
			return "";
		}

		StringBuffer sb = new StringBuffer();
		boolean isCommonTopic = true;

		switch (event){
			case "start":
				sb.append("App.Start");
				break;
			case "heartack":
				sb.append("HeartBeat.ACK");
				isCommonTopic = false;
				break;
			case "cpu":
				sb.append("Performance.CPU");
				break;
			case "memory":
				sb.append("Performance.Memory");
				break;
			case "fps":
				sb.append("Performance.FPS");
				break;
			case "network":
				sb.append("Performance.Network");
				break;
			case "startTime":
				sb.append("Performance.StartTime");
				break;
			case "leak":
				sb.append("Exception.Error");
				break;
			case "error":
				sb.append("Exception.Error");
				break;
			case "warn":
				sb.append("Exception.Warning");
				break;
			case "log":
				if(!TextUtils.isEmpty(logItem.getTag()))
					sb.append(logItem.getTag());
				else
					sb.append("com.brivazo");
				break;
			default:
				break;
		}

		if (isCommonTopic) {
			sb.append(".Log");
		}
		return sb.toString();
	}

	/**
	 * Each of the size characters is drawn independently from the 16 hex digits with SecureRandom,
	 * so 8 characters give 16^8 possible values. A size of 0 returns an empty string.
	 */
	public static String randomHex(int size) {
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		String hexStr = "0123456789abcdef";
		int range = hexStr.length();
		for (int i = 0; i < size; i++) {
			sb.append(hexStr.charAt(random.nextInt(range)));
		}

		return sb.toString();
	}

	private String getOpenTopic(){
		return "URL.Open";
	}
}
