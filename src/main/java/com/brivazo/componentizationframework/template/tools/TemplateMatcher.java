/*
 * Finds a template ID for a business-domain key by scanning match configurations in three stages:
 * data from one Houston stub per name in TemplateFileNames.FILE_NAMES, then the JSON asset files
 * in localFileNames, then those files again with a filter that accepts any item. In each
 * configuration only the first entry with that bizDomain is used, and the first of its items that
 * passes every interceptor in order supplies the ID. The time interceptor checks ServerTime
 * against a window and the version interceptor checks the app version against a range. Each stub's
 * change listener diffs old and new data and calls the listener registered for the domain.
 */
package com.brivazo.componentizationframework.template.tools;

import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.MGInfo;
import com.google.gson.JsonSyntaxException;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.NumberUtil;
import com.brivazo.componentizationframework.template.data.TemplateMatchData;
import com.brivazo.componentizationframework.template.data.TemplateMatchItem;
import com.brivazo.componentizationframework.template.data.TemplateMatchWrapperData;
import com.brivazo.houstonsdk.HoustonExtStub;
import com.brivazo.houstonsdk.ChangeListener;
import com.brivazo.houstonsdk.HoustonKey;
import com.brivazo.houstonsdk.HoustonStub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "DanglingJavadoc"})
public class TemplateMatcher {

    private static final String LOG_TAG = "e";

    // TimeInterceptor has no equals of its own, so getTemplateIdWithInterceptors only treats a
    // list as timed when it holds this exact instance.
    public static final Interceptor2 TIME_INTERCEPTOR = new TimeInterceptor();
    public static final Interceptor2 ALLOW_ALL_INTERCEPTOR = new AllowAllInterceptor();
    public static final Interceptor2 VERSION_INTERCEPTOR = new VersionInterceptor();

    // Volatile so that the double-checked locking in ensureInstance never lets another thread see
    // a partly built matcher.
    private static volatile TemplateMatcher instance;

    // Keyed by bizDomain; only domains present here get callbacks, and change handling is skipped
    // entirely while the map is empty.
    private Map<String, TemplateChangeListener> changeListeners = new HashMap<>();
    // findTemplateId walks this HashMap in its own iteration order, so when several stubs hold the
    // same domain, which one wins does not follow the order of FILE_NAMES.
    private Map<String, HoustonStub<TemplateMatchWrapperData>> houstonDataMap =
            new HashMap<>();

    // Searched in list order; getLocalFileNames hands out this same list, so entries a caller adds
    // change which assets every later lookup reads.
    private List<String> localFileNames = new ArrayList<>();

    private TemplateMatcher() {

        localFileNames.add("template_matcher.json");

        //初始化houston数据存储map
        for (int i = 0; i < TemplateFileNames.FILE_NAMES.length; i++) {
            String houstonKey = TemplateFileNames.FILE_NAMES[i];
            HoustonKey key = HoustonKey.of(houstonKey, "templateMatcher");
            houstonDataMap.put(houstonKey, new HoustonExtStub<>(key, TemplateMatchWrapperData.class,
                    new TemplateMatchWrapperData(),
                    new ChangeListener() {
                        @Override
                        public void onChange(HoustonKey key, Object lastValue, Object currentValue) {
                            // The casts assume the stub only delivers TemplateMatchWrapperData or
                            // null; any other type would throw ClassCastException here.
                            handleChange(key, (TemplateMatchWrapperData) lastValue, (TemplateMatchWrapperData) currentValue);
                        }

                        public void handleChange(HoustonKey key, TemplateMatchWrapperData lastValue, TemplateMatchWrapperData currentValue) {
                            if (!changeListeners.isEmpty()) {
                                // housotn配置有变化时通知关注模板ID变化的业务方
                                notifyDataChanged(lastValue, currentValue);
                            }
                        }
                    }));
        }
    }

    // The outer null check skips the lock once the instance exists; the inner one stops two
    // threads that both passed the first check from building two matchers.
    public static void ensureInstance() {
        if (instance == null) {
            synchronized (TemplateMatcher.class) {
                if (instance == null) {
                    instance = new TemplateMatcher();
                }
            }
        }
    }

    public static TemplateMatcher getInstance() {
        ensureInstance();
        return instance;
    }

    public Map<String, HoustonStub<TemplateMatchWrapperData>> getHoustonMap() {
        return houstonDataMap;
    }

    public List<String> getLocalFileNames() {
        if (localFileNames == null) {
            localFileNames = new ArrayList<>();
        }
        return localFileNames;
    }

    /**
     * 通知关注模版ID变化的业务方
     */
    private void notifyDataChanged(TemplateMatchWrapperData lastValue, TemplateMatchWrapperData currentValue) {
        // Repeated delivery of an equal configuration produces no callbacks.
        if (currentValue == null || currentValue.equals(lastValue)) {
            return;
        }
        if (lastValue == null) { // 初始时(还没有过housotn服务)，回调所有关注的业务方
            // With no earlier data, each listened domain gets "" as its old ID and, as the new ID,
            // whatever getTemplateIdFromItems resolves now, which may itself be "" when no item
            // passes.
            List<TemplateMatchData> datas = currentValue.getTemplateMatch();
            for (int i = 0; i < datas.size(); i++) {
                TemplateMatchData data = datas.get(i);
                String bizDomain = data.bizDomain;
                if (changeListeners.containsKey(bizDomain) && isBizDomainMatch(bizDomain, data)) {
                    changeListeners.get(bizDomain).onTemplateIdChanged("", getTemplateIdFromItems(data.templates));
                }
            }
        } else { //抛出对应bizDomain通知
            // Each new entry is compared with every old entry of the same bizDomain, so a domain
            // listed twice in the old data is checked once per old entry.
            List<TemplateMatchData> newDatas = currentValue.getTemplateMatch();
            List<TemplateMatchData> oldDatas = lastValue.getTemplateMatch();
            for (int i = 0; i < newDatas.size(); i++) {
                TemplateMatchData newData = newDatas.get(i);
                String bizDomain = newData.bizDomain;
                if (changeListeners.containsKey(bizDomain)) {
                    for (int j = 0; j < oldDatas.size(); j++) {
                        TemplateMatchData oldData = oldDatas.get(j);
                        if (!TextUtils.isEmpty(oldData.bizDomain) && oldData.bizDomain.equals(bizDomain)) {
                            // Example: old items resolve to "A" and new to "B", so the listener
                            // gets ("A", "B"); if the item lists differ but both still resolve to
                            // "A", or the new one resolves to "", nothing is sent.
                            if (newData.templates != null && !newData.templates.equals(oldData.templates)) { // bizDomain相同, 对应的templates发生变化
                                String newTemplateId = getTemplateIdFromItems(newData.templates);
                                String oldTemplateId = getTemplateIdFromItems(oldData.templates);
                                if (!TextUtils.isEmpty(newTemplateId) && !newTemplateId.equals(oldTemplateId)) { // 必须存在business获取到的新的templateId
                                    if (isBizDomainMatch(bizDomain, newData) || isBizDomainMatch(bizDomain, oldData)) {
                                        changeListeners.get(bizDomain).onTemplateIdChanged(oldTemplateId, newTemplateId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Plain equality: false for an empty key or null data, true only when the data's bizDomain
    // equals the key exactly.
    private boolean isBizDomainMatch(String bizDomain, TemplateMatchData data) {
        if (data == null || TextUtils.isEmpty(bizDomain)) {
            return false;
        }
        return bizDomain.equals(data.bizDomain);
    }

    /**
     * 根据bizDomain获取模板ID.
     * 1. 先查询houston数据, 取第一个符合条件的templateId返回;
     * 2. 在houston数据中无法匹配到匹配项时, 读取本地文件进行匹配;
     * 3. 在本地文件仍无法匹配到时, 使用ALLOW_ALL_RULE_INTERCEPTOR在本地文件中匹配;
     *
     * @param bizDomain 业务方key
     * @return 返回模板ID
     */
    public String getTemplateId(String bizDomain) {
        // PreInterceptor runs before the time and version checks; because TIME_INTERCEPTOR is in
        // the list, the guarded branch of getTemplateIdWithInterceptors is taken and any exception
        // yields "".
        List<Interceptor2> interceptors = new ArrayList<>();
        interceptors.add(new PreInterceptor());
        interceptors.add(TIME_INTERCEPTOR);
        interceptors.add(VERSION_INTERCEPTOR);
        return getTemplateIdWithInterceptors(bizDomain, interceptors);
    }

    /**
     * 使用ALLOW_ALL拦截器（总是允许）从本地文件获取模板ID。
     * 调用该方法时，模板选取类规则将被忽略
     *
     * @param bizDomain 业务方key
     * @return 返回模板ID;
     * 如果在本地没有找到模板,则返回空字符串; 出现异常时返回null;
     */
    public String getTemplateIdAllowAll(String bizDomain) {
        String templateId = null;
        try {
            // Houston data is not consulted here; the first local entry with this domain decides,
            // and its first non-null item wins.
            templateId = findTemplateIdInLocalFiles(bizDomain, Collections.singletonList(ALLOW_ALL_INTERCEPTOR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateId;
    }

    /**
     * 获取模板ID
     *
     * @param bizDomain    业务方Bizdomain
     * @param interceptors 拦截器
     * @return 返回模板ID
     */
    String getTemplateIdWithInterceptors(String bizDomain, List<Interceptor2> interceptors) {
        // Three outcomes: a null or empty list searches with the time check alone and does not
        // catch exceptions; a list holding TIME_INTERCEPTOR searches with it; any other list, such
        // as [VERSION_INTERCEPTOR] alone, returns "" without searching.
        if (TextUtils.isEmpty(bizDomain)) {
            return "";
        }
        if (interceptors == null || interceptors.isEmpty()) {
            Logger.i(LOG_TAG, "[1.1] getTemplateId with DEFAULT_TIME_INTERCEPTOR");
            return findTemplateId(bizDomain, Collections.singletonList(TIME_INTERCEPTOR));
        } else if (interceptors.contains(TIME_INTERCEPTOR)) {
            try {
                Logger.i(LOG_TAG, "[1.2] getTemplateId with interceptors");
                return findTemplateId(bizDomain, interceptors);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private String findTemplateId(String bizDomain, List<Interceptor2> interceptors) {
        if (TextUtils.isEmpty(bizDomain)) {
            return "";
        }

        // A stub whose data has no matching entry, or whose matching entry has no passing item,
        // leaves templateId empty and the loop moves to the next stub.
        String templateId = "";
        for (Map.Entry<String, HoustonStub<TemplateMatchWrapperData>> entry : houstonDataMap.entrySet()) {
            HoustonStub<TemplateMatchWrapperData> houstonStub = entry.getValue();
            TemplateMatchWrapperData matchWrapperData = houstonStub.getEntity();
            if (matchWrapperData == null || matchWrapperData.getTemplateMatch().isEmpty()) {
                continue;
            }
            templateId = findTemplateIdInData(matchWrapperData, bizDomain, interceptors);
            if (!TextUtils.isEmpty(templateId)) {
                Logger.i(LOG_TAG, "[2.1] find templateId with interceptors from Houston data = " + templateId);
                break;
            }
        }

        if (TextUtils.isEmpty(templateId)) { // houston数据无法匹配时, 使用本地文件尝试匹配
            templateId = findTemplateIdInLocalFiles(bizDomain, interceptors);
            Logger.i(LOG_TAG, "[2.2] find templateId with interceptors from local files = " + templateId);
        }

        if (TextUtils.isEmpty(templateId)) {// 仍无法匹配时, 使用ALLOW_ALL拦截器在本地文件中匹配
            // This last stage ignores all rules, so it returns the first non-null item of the
            // first local entry with this domain, even one whose time window or version range
            // excludes it.
            templateId = findTemplateIdInLocalFiles(bizDomain, Collections.singletonList(ALLOW_ALL_INTERCEPTOR));
            Logger.i(LOG_TAG, "[2.3] find templateId with ALLOW_ALL_RULE_INTERCEPTOR from local files = " + templateId);
        }
        return templateId;
    }

    private String findTemplateIdInLocalFiles(String bizDomain, List<Interceptor2> interceptors) {
        String templateId = "";
        // Each call reads and parses every file again until one yields a non-empty ID; a file that
        // fails to load gives null, which findTemplateIdInData turns into "".
        for (int i = 0; i < localFileNames.size(); i++) {
            TemplateMatchWrapperData matchWrapperData = loadMatchConfig(localFileNames.get(i));
            templateId = findTemplateIdInData(matchWrapperData, bizDomain, interceptors);
            if (!TextUtils.isEmpty(templateId)) {
                break;
            }
        }
        return templateId;
    }

    private String findTemplateIdInData(TemplateMatchWrapperData matchWrapperData, String bizDomain, List<Interceptor2> interceptors) {
        String templateId = "";
        if (matchWrapperData == null) {
            return templateId;
        }
        ArrayList<TemplateMatchData> templateMatchData = matchWrapperData.getTemplateMatch();
        for (int i = 0; i < templateMatchData.size(); i++) {
            TemplateMatchData matchData = templateMatchData.get(i);
            //遍历bizDomain相同的Item之中与当前环境匹配的首个Item
            if (bizDomain.equals(matchData.bizDomain)) {
                templateId = findValidTemplateId(matchData.templates, interceptors);
                break;
            }
        }
        return templateId;
    }

    // Reads the asset through the application context, joins its lines with no separator and
    // parses the result with the shared Gson; a missing file, read error, empty content or invalid
    // JSON all return null.
    public static TemplateMatchWrapperData loadMatchConfig(String fileName) {
        InputStreamReader inputStreamReader = null;
        String Result = null;
        try {
            inputStreamReader = new InputStreamReader(ApplicationContextGetter.instance().get().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line;
            String content = "";
            while ((line = bufReader.readLine()) != null)
                content += line;
            Result = content;
            inputStreamReader.close();
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(Result)) {
            try {
                return AppGlobals.getGson().fromJson(Result, TemplateMatchWrapperData.class);
            } catch (JsonSyntaxException jse) {
                jse.printStackTrace();
            }
        }
        return null;
    }

    // Uses the same interceptor chain as getTemplateId, so change callbacks report the ID that
    // getTemplateId would pick from those items at this moment.
    private String getTemplateIdFromItems(List<TemplateMatchItem> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        try {
            List<Interceptor2> interceptors = new ArrayList<>();
            interceptors.add(new PreInterceptor());
            interceptors.add(TIME_INTERCEPTOR);
            interceptors.add(VERSION_INTERCEPTOR);
            return findValidTemplateId(items, interceptors);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Each item goes through the interceptors in order, each one seeing the previous one's output
    // in a fresh ItemWrapper; a null result or any thrown error rejects just that item. Example:
    // items [X whose time window has passed, Y with no matchRule] gives X rejected by the time
    // check and Y's ID returned.
    private String findValidTemplateId(List<TemplateMatchItem> templates, List<Interceptor2> interceptors) {
        String templateId = "";
        for (TemplateMatchItem item : templates) {
            if (item == null) {
                continue;
            }
            boolean matchRes = true;
            try {
                for (Interceptor2 interceptor : interceptors) {
                        /*
                         * processed为拦截器处理后的结果，一般情况下应该不为null；
                         * null仅在特殊情况下由拦截器指定。
                         */
                    TemplateMatchItem processed = interceptor.process(new ItemWrapper(item));
                    if (processed == null) {
                        // Turning null into an exception lets the single catch below mark the item
                        // as rejected.
                        throw new NullPointerException("processed result is null");
                    }
                    item = processed;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                matchRes = false;
            }
            if (matchRes) {
                // The ID comes from the item the last interceptor returned, which may be a
                // different object from the one in the list.
                templateId = item.templateId;
                break;
            }
        }
        return templateId;
    }

    public interface TemplateChangeListener {
        /**
         * 模板变化时回调
         *
         * @param oldTemplateId 老的模板ID
         * @param newTemplateId 新的模板ID
         */
        void onTemplateIdChanged(String oldTemplateId, String newTemplateId);
    }

    private static final class ItemWrapper implements Interceptor2.ItemSource {

        private final TemplateMatchItem item;

        ItemWrapper(TemplateMatchItem item) {
            this.item = item;
        }

        @Override
        public TemplateMatchItem getItem() {
            return item;
        }
    }

    /**
     * 默认拦截器
     * 始终返回允许
     */
    public static final class AllowAllInterceptor implements Interceptor2 {
        /**
         * Private constructor, so ALLOW_ALL_INTERCEPTOR is the only instance; any non-null item
         * passes whatever its matchRule holds.
         */
        private AllowAllInterceptor() {
        }

        @Override
        public TemplateMatchItem process(ItemSource source) {
            TemplateMatchItem item = source.getItem();
            if (item == null) {
                return null;
            }

            if (item.matchRule == null) {
                return item;
            }
            return item;
        }
    }

    /**
     * 版本过滤器
     * 过滤掉版本不在此区间的模板
     */
    public static final class VersionInterceptor implements Interceptor2 {
        /**
         * Read from MGInfo on first use and kept afterwards; VERSION_INTERCEPTOR is one shared
         * instance, so every lookup reuses this value, and the read is retried only while it is
         * empty.
         */
        private String cachedVersion;

        private VersionInterceptor() {
        }

        @Override
        public TemplateMatchItem process(ItemSource source) {
            TemplateMatchItem item = source.getItem();
            if (item == null) {
                return null;
            }

            if (item.matchRule == null) { //匹配项为NULL时，表示总是匹配
                return item;
            }

            TemplateMatchItem.AppVer appVer = item.matchRule.appver;
            if (TextUtils.isEmpty(cachedVersion)) {
                cachedVersion = MGInfo.getVersionNameCached();
            }

            String curVer = NumberUtil.getSimpleVersion(cachedVersion);
            if (TextUtils.isEmpty(curVer)) { //获取版本号异常时，不匹配该模板
                return null;
            }

            if (appVer == null || (TextUtils.isEmpty(appVer.min) && TextUtils.isEmpty(appVer.max))) { //版本信息不存在或者最小，最大版本都为空时，表示总是匹配
                return item;
            }

            // A missing bound is replaced by the current version so that side always passes.
            // Example: min "1.2", max empty, current "1.5" gives maxVer "1.5", and both
            // comparisons hold.
            String minVer = TextUtils.isEmpty(appVer.min) ? curVer : NumberUtil.getSimpleVersion(appVer.min);
            String maxVer = TextUtils.isEmpty(appVer.max) ? curVer : NumberUtil.getSimpleVersion(appVer.max);
            if (TextUtils.isEmpty(minVer) || TextUtils.isEmpty(maxVer)) {
                return null;
            }

            // Both bounds are inclusive; each comparison reads a non-negative result as the first
            // version being at least the second.
            if (NumberUtil.isVersionGreaterThan(curVer, minVer) >= 0 && NumberUtil.isVersionGreaterThan(maxVer, curVer) >= 0) {
                return item;
            }

            return null;
        }
    }

    /**
     * 默认拦截器
     * 过滤掉不在时间段内的模板
     */
    public static final class TimeInterceptor implements Interceptor2 {
        private TimeInterceptor() {
        }

        @Override
        public TemplateMatchItem process(ItemSource source) {
            TemplateMatchItem item = source.getItem();
            if (item == null) {
                return null;
            }

            if (item.matchRule == null) {
                return item;
            }

            TemplateMatchItem.Time time = item.matchRule.time;
            if (time == null) {
                return item;
            }

            // The window is compared in seconds, and both ends are exclusive: with start 100 and
            // end 200, a current time of 150 passes while 100 or 200 rejects the item.
            long curTime = ServerTime.getInstance().getCurrentTimeMillis() / 1000;
            if (curTime <= time.start || curTime >= time.end) {
                return null;
            }
            return item;
        }
    }

}
