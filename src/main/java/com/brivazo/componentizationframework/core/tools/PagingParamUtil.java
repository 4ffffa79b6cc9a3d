/*
 * Builds pagination state from a component response. It reads the page value and the end flag from
 * the raw JSON at the paths given by the request info. For the INCREASE paging type, it advances
 * the page to the next number. It returns null when the JSON, request or request info is missing,
 * or when no page can be derived.
 */
package com.brivazo.componentizationframework.core.tools;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.data.PagingParam;
import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestInfo;
import com.brivazo.componentizationframework.core.network.request.ComponentResponse;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

/**
 * Page Param Util
 */
public final class PagingParamUtil {

    /**
     * @return return page params
     */
    public static PagingParam getPagingParams(ComponentResponse response) {

        JsonElement rawJson = response.getRawResponseContent();
        IRequest request = response.getRequest();
        if (rawJson != null && request != null && request.getRequestInfo() != null) {

            IRequestInfo rawRequestInfo = request.getRequestInfo();

            // 生成 PagingParam 对象
            String pagePath = rawRequestInfo.getPagePath();
            // A null path becomes an empty string, so the lookup always receives a non-null path.
            if (pagePath == null) {
                pagePath = "";
            }
            JsonElement pageElement = DataIdUtil.getInstance().getElementWithPath(rawJson, pagePath);
            String page = JsonUtil.getAsString(pageElement);
            // Case-insensitive; for INCREASE the response holds the current page and the next one
            // is requested.
            if ("INCREASE".equalsIgnoreCase(rawRequestInfo.getPagingType())) {
                page = getIncreasePage(page);
            }
            String isEndPath = rawRequestInfo.getIsEndPath();
            if (isEndPath == null) {
                isEndPath = "";
            }
            PagingParam pagingParam = null;
            JsonElement isEndElement = DataIdUtil.getInstance().getElementWithPath(rawJson, isEndPath);

            // An empty page, including null from getIncreasePage, yields no PagingParam.
            if (!TextUtils.isEmpty(page)) {
                pagingParam = new PagingParam();
                pagingParam.requestId = response.getRequestId();
                pagingParam.isEnd = JsonUtil.getAsBoolean(isEndElement);
                pagingParam.page = page;
                Logger.i("PAGING", "requestId = " + request.getRequestId() + ", page = " + pagingParam.page + ", isEnd = " + pagingParam.isEnd);
            }
            return pagingParam;
        }
        return null;
    }

    /**
     * Get next increase page
     */
    public static String getIncreasePage(String treePage) {
        // Null or empty input gives null, which makes getPagingParams return null too.
        if (TextUtils.isEmpty(treePage)) {
            return null;
        }
        String targetPage = null;
        treePage = treePage.trim();
        // Handled separately because parsing "0" gives 0, which the positive check below would
        // reject.
        if ("0".equals(treePage)) {
            targetPage = "1";
        } else {
            // The float parse and cast truncate, so "2.7" becomes 2 and gives "3". Text that is
            // not a number parses to 0, and a negative value such as "-1" stays negative; both
            // fail the check and give null.
            int nextPage = (int) NumberUtil.parseFloatSafe(treePage);
            if (nextPage > 0) {
                targetPage = String.valueOf(++nextPage);
            }
        }
        return targetPage;
    }
}
