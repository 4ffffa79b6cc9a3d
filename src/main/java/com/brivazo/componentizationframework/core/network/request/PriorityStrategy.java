/*
 * Runs a batch of requests in ascending priority tiers. addRequests files each valid request into
 * a per-priority group and an id lookup, start fires the lowest non-empty tier, and each complete
 * call marks one response and, once that tier has fully finished, fires the next non-empty tier.
 * When the highest tier finishes it reports onAllRequestCompleted with whether no successful
 * unexpired response arrived, then resets. Calls are expected in the order addRequests, start,
 * then complete per response; the tier map, id map and success flag are shared across them and
 * cleared by reset.
 */
package com.brivazo.componentizationframework.core.network.request;

import android.util.SparseArray;

import com.brivazo.componentizationframework.core.network.api.IRequest;
import com.brivazo.componentizationframework.core.network.api.IRequestCompletedCallback;
import com.brivazo.componentizationframework.core.network.api.IResponse;
import com.brivazo.componentizationframework.core.network.cache.CacheRequest;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PriorityStrategy {

  private static final String LOG_TAG = PriorityStrategy.class.getSimpleName();
  private static final String CACHE_PREFIX = "CACHE_";

  /**
   * SparseArray keeps its keys sorted ascending, so keyAt(size - 1) is always the highest queued
   * priority.
   */
  private final SparseArray<GroupRequest> mPriorityQueue = new SparseArray<>();
  /**
   * Holds every added or directly sent request by id; CacheRequest entries use a "CACHE_" prefixed
   * id so they don't replace a normal request with the same id.
   */
  private final Map<String, IRequest> mRequestIdMap = new HashMap<>();

  /**
   * Set once any successful, unexpired response completes in the current run; it is reported
   * inverted as "all failed".
   */
  private boolean mHasSuccessResponseFinished;
  private IRequestCompletedCallback mRequestCompletedCallback;

  public PriorityStrategy() {
  }

  /**
   * 添加请求
   *
   * @param requests 带设置优先级的请求列表
   * @return 添加的结果是否为成功， 参数合法的请求才算成功
   */
  public boolean addRequests(final List<IRequest> requests) {
    if (requests == null || requests.isEmpty()) {
      return false;
    }

    boolean result = true;
    for (IRequest request : requests) {
      // The non-short-circuit &= still adds every request after an invalid one; the result is true
      // only if all were valid.
      result &= addRequest(request);
    }

    return result;
  }

  /**
   * 添加单个请求
   *
   * @param request request
   * @return 是否添加成功
   */
  private boolean addRequest(final IRequest request) {
    if (request == null || !request.isParameterValid()) {
      return false;
    }
    int priority = request.getPriority();
    // Lazy-loading and negative-priority requests are only registered by id and never queued, so
    // start never fires them.
    if (!request.isLazyLoading() && priority >= 0) {
      GroupRequest groupRequest = mPriorityQueue.get(priority);
      groupRequest = addToGroupRequest(request, groupRequest);

      mPriorityQueue.put(priority, groupRequest);
    }

    String requestId = request.getRequestId();
    // A null id becomes the empty string, so all null-id requests share one slot and the last one
    // added wins.
    if (requestId == null) {
      requestId = "";
    }

    if (request instanceof CacheRequest) {
      requestId = CACHE_PREFIX + requestId;
    }

    mRequestIdMap.put(requestId, request);

    return true;
  }

  private GroupRequest addToGroupRequest(IRequest request, GroupRequest groupRequest) {
    if (groupRequest == null) {
      groupRequest = new GroupRequest(request.getPriority());
      groupRequest.addRequest(request);
    } else {
      groupRequest.addRequest(request);
    }

    return groupRequest;
  }

  /**
   * 发起按照请求
   *
   * @param requestCompletedCallback requestCompletedCallback
   */
  public void start(final IRequestCompletedCallback requestCompletedCallback) {
    this.mRequestCompletedCallback = requestCompletedCallback;
    mHasSuccessResponseFinished = false;

    // Scanning can start at 0 because only non-negative priorities are ever queued.
    int firstPriority = 0;

    int lastIndex = mPriorityQueue.size() <= 0 ? 0 : mPriorityQueue.size() - 1;
    // An empty queue gives lastPriority -1, so sendRequestByPriority's loop runs zero times and
    // nothing is fired.
    int lastPriority = mPriorityQueue.size() <= 0 ? -1 : mPriorityQueue.keyAt(lastIndex);

    sendRequestByPriority(firstPriority, lastPriority);
  }

  /**
   * 请求单元完成回调
   *
   * @param response 当前完成的网络响应
   */
  public void complete(final IResponse response) {
    IRequest request = null;
    if (response != null) {
      request = response.getRequest();
      if (response.isSuccess() && !response.isExpire()) {
        mHasSuccessResponseFinished = true;
        Logger.d(LOG_TAG, "on success response complete");
      }
    }

    if (request == null) {
      Logger.d(LOG_TAG, "request is null");
      return;
    }

    if (mRequestCompletedCallback != null) {
      mRequestCompletedCallback.onRequestCompleted(request, response);
      Logger.d(LOG_TAG, "on response complete, is block render = " + request.isBlockRender());
    }

    // 请求的优先级小于0意味着手动发起的请求或者其他不受优先级策略管理的请求
    if (request.getPriority() < 0) {
      Logger.d(LOG_TAG, "request priority < 0, manual request, finish");
      return;
    }

    int priority = request.getPriority();
    int lastIndex = mPriorityQueue.size() <= 0 ? 0 : mPriorityQueue.size() - 1;
    int lastPriority = mPriorityQueue.size() <= 0 ? -1 : mPriorityQueue.keyAt(lastIndex);

    // 这个理论上不该出现
    if (priority > lastPriority) {
      Logger.d(LOG_TAG, "exception priority > last");
      return;
    }

    // Null when nothing was queued at this priority, for example a lazy-loading request whose
    // priority matches no tier.
    GroupRequest groupRequest = mPriorityQueue.get(priority);

    if (groupRequest == null) {
      Logger.d(LOG_TAG, "group request is null");
      return;
    }

    boolean onResponseFinish = groupRequest.onResponseFinish(request);
    boolean isAllFinished = groupRequest.isAllFinished();
    Logger.d(LOG_TAG, "GroupRequest priority = " + priority + " onResponseFinish, then GroupRequest.finishCount = "
        + groupRequest.getResponseFinishCount() + " GroupRequest.isAllFinished = " + isAllFinished);

    // Scanning from priority + 1 skips gaps: with tiers 0, 2 and 5, finishing tier 0 finds 1 empty
    // and fires tier 2.
    if (onResponseFinish && isAllFinished) {
      int startPriority = priority + 1;
      sendRequestByPriority(startPriority, lastPriority);
      Logger.d(LOG_TAG, "priority = " + priority + " all finish, then request from priority = " + startPriority);
    }

    // The final report fires only when the highest tier finishes; reset then also empties the id
    // map, so cancel no longer finds these requests.
    if (onResponseFinish && isAllFinished && priority == lastPriority
        && mRequestCompletedCallback != null) {
      mRequestCompletedCallback.onAllRequestCompleted(!mHasSuccessResponseFinished);
      Logger.d(LOG_TAG, "on request all completed, is all failed = " + !mHasSuccessResponseFinished + ". will reset");
      reset();
    }
  }

  /**
   * Walks priorities from first to end inclusive, fires every non-null request of the first
   * non-empty tier only, then stops; later tiers wait for complete.
   */
  private void sendRequestByPriority(int first, int end) {
    int i = first;
    while (i <= end) {
      final GroupRequest groupRequest = mPriorityQueue.get(i);
      if (groupRequest != null && groupRequest.getQueue() != null && !groupRequest.getQueue().isEmpty()) {
        List<IRequest> list = groupRequest.getQueue();
        for (IRequest request : list) {
          if (request == null) {
            continue;
          }

          request.asyncCall();

          Logger.d(LOG_TAG, "sendRequestByPriority = " + i + ", requestId = " + request.getRequestId());
        }

        break;
      }

      i++;
    }
  }

  /**
   * Fires a request immediately, outside any tier, registering it under its plain id and replacing
   * any entry with that id.
   */
  public void sendRequest(IRequest request) {
    if (request == null) {
      return;
    }

    String reuqestId = request.getRequestId();
    if (reuqestId == null) {
      reuqestId = "";
    }

    mRequestIdMap.put(reuqestId, request);
    request.asyncCall();
  }

  public IRequest getRequest(final String requestId) {
    return mRequestIdMap.get(requestId);
  }

  /**
   * Cancels both the plain and the "CACHE_" prefixed request for this id; either may be absent.
   */
  public void cancel(final String requestId) {
    IRequest request = getRequest(requestId);
    if (request != null) {
      request.cancel();
    }

    IRequest cacheRequest = getRequest(CACHE_PREFIX + requestId);
    if (cacheRequest != null) {
      cacheRequest.cancel();
    }
  }

  /**
   * Cancels every registered request but keeps the maps and the tier state; reset clears them.
   */
  public void cancelAll() {
    Set<Map.Entry<String, IRequest>> entries = mRequestIdMap.entrySet();

    // entrySet should not throw NullPointerException
    for (Map.Entry<String, IRequest> entry : entries) {
      // entry will not be null
      if (entry != null && entry.getValue() != null) {
        entry.getValue().cancel();
      }
    }
  }

  public void reset() {
    mPriorityQueue.clear();
    mRequestIdMap.clear();
    mHasSuccessResponseFinished = false;
  }
}
