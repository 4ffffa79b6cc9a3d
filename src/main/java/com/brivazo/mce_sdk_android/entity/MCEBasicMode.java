/*
 * Turns a decoded response map into paging state plus a typed list. The constructor reads isEnd,
 * nextPage, info and list, then re-serializes the raw list with the shared Gson and reads it back
 * as the caller's type. Problems are recorded in the error field instead of being thrown, so
 * callers should check getMCEError before trusting getParsedList. The setters let other code
 * overwrite any of these values afterwards.
 */
package com.brivazo.mce_sdk_android.entity;

import com.google.gson.Gson;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.core.MceExecutors;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MCEBasicMode {
	/**
	 * Stays -1 when nextPage is absent or is neither a Double nor an Integer; for a Double the
	 * fraction is dropped, so 3.7 becomes 3.
	 */
	int mNextpage = -1;
	MceError mMCEError = null;
	// json 解析出来的info
	Map<String, Object> mInfo = null;
	// json 解析出来的list
	List mOriginalList = null;
	// 通过 originalList 与 type 解析出来后存放的 List，type 由外部传入
	List mParsedList = null;
	boolean mIsEnd;

	/**
	 * @param response
	 * @param type
	 *          ：传入时不能为空，否则当成没有 list 处理
	 */
	@SuppressWarnings("unchecked")
	public MCEBasicMode(final Map<String, Object> response, final Type type) {
		if (response == null) {
			mMCEError = new MceError("ResponseParseDataNull");
			return;
		}

		Object objState = response.get("isEnd");
		if (objState != null && objState instanceof Boolean) {
			mIsEnd = (Boolean) objState;
		}

		Object objNext = response.get("nextPage");
		if (objNext != null) {
			if (objNext instanceof Double) {
				mNextpage = ((Double) objNext).intValue();
			}
			if (objNext instanceof Integer) {
				mNextpage = ((Integer) objNext).intValue();
			}
		}
		Object objInfo = response.get("info");
		if (objInfo != null && objInfo instanceof Map) {
			mInfo = (Map<String, Object>) objInfo;
		}
		Object objList = response.get("list");
		if (objList != null && objList instanceof List) {
			mOriginalList = (List) objList;
		}

		// Info, list, isEnd and nextPage are already filled before this check, so they stay
		// readable even when an error is set; a null type takes precedence over a missing list
		// when both apply.
		if (type == null) {
			mMCEError = new MceError("ResponseParseClassNull");
			return;
		}

		if (mOriginalList == null) {
			mMCEError = new MceError("ResponseParseDataListNull");
			return;
		}

		try {
			Gson g = MceExecutors.getGson();
			// Round-tripping through JSON text lets Gson rebuild the list elements, which are
			// plain maps after the first decode, as the requested type; on failure mParsedList
			// stays null.
			String result = g.toJson(mOriginalList);
			mParsedList = g.fromJson(result, type);
		} catch (Exception e) {
			mMCEError = new MceError("ResponseParseFailed");
		}
	}


	public MceError getMCEError() {
		return mMCEError;
	}

	public void setMCEError(final MceError error) {
		this.mMCEError = error;
	}

	/**
	 * json 解析出来的info
	 */
	public Map<String, Object> getInfo() {
		return mInfo;
	}

	public void setInfo(Map<String, Object> info) {
		this.mInfo = info;
	}

	/**
	 * json 解析出来的list
	 */
	public List getOriginalList() {
		return mOriginalList;
	}

	public void setOriginalList(List list) {
		this.mOriginalList = list;
	}

	/**
	 * @return 通过 originalList 与 type 解析出来后存放的 List，type 由外部传入
	 */
	public List getParsedList() {
		return mParsedList;
	}

	public void setParsedList(List parsedlist) {
		this.mParsedList = parsedlist;
	}

	public boolean isEnd() {
		return mIsEnd;
	}

	public void setEnd(boolean isEnd) {
		this.mIsEnd = isEnd;
	}

	public int getNextpage() {
		return mNextpage;
	}

	public void setNextpage(int nextpage) {
		this.mNextpage = nextpage;
	}
}
