package com.brivazo.componentizationframework.core.data;

/**
 * Where a paged request stands: the request, the next page to ask and whether it was the last.
 */
public class PagingParam {
    public String requestId;
    public String page;
    public boolean isEnd;

    @Override
    public String toString() {
        return "PagingParam { requestId = " + requestId + ", page = " + page + ", isEnd = " + isEnd + " }";
    }
}
