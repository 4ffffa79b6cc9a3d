/*
 * Holds one template data request (priority, render-blocking flag, type and id) plus a nested
 * RequestInfo that pulls typed values out of a raw map. The copying constructor builds a
 * RequestInfo only when the source's info map is non-null, so info can end up null. RequestInfo
 * reads each known key with a type check, so a missing or wrongly typed value leaves that field at
 * its default. It turns dsl_param into DslParam objects through a Gson round trip and keeps the
 * whole source map as a read-only view in allRawInfo.
 */
package com.brivazo.componentizationframework.core.data;

import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.network.util.MceParameterizedType;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.template.data.TemplateRequestData;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求request对象
 * <p>
 * 数据对象
 */
public class TemplateRequest {

    private static final String LOG_TAG = TemplateRequest.class.getSimpleName();

    public int priority;

    public boolean isBlockRender;

    public String type;

    public String requestId;

    public RequestInfo info;


    /**
     * Neither constructor assigns this or _templateVersion, and toString leaves both out.
     */
    public String _templateId;

    public String _templateVersion;

    public TemplateRequest() {

    }

    /**
     * requestData must not be null. A null info map gives a null info here rather than an empty
     * RequestInfo, so readers of info must check for null.
     */
    public TemplateRequest(TemplateRequestData requestData) {
        this.requestId = requestData.requestId;
        this.type = requestData.type;
        this.isBlockRender = requestData.isBlockRender;
        this.priority = requestData.priority;
        this.info = (requestData.info == null) ? null : new RequestInfo(requestData.info);
    }

    @Override
    public String toString() {
        return "TemplateRequest { " +
            "requestId = '" + requestId + "'" +
            ", type = '" + type + "'" +
            ", isBlockRender = " + isBlockRender +
            ", priority = " + priority +
            ", info = " + info +
            ", " + " }";
    }

    /**
     * Typed view of the request's info map, with the map itself kept in allRawInfo for keys that
     * have no field here.
     */
    public static class RequestInfo {

        /* --------------------------------------------------------------------------------
         * Key attributes
         * -------------------------------------------------------------------------------- */

        public String method;

        public String api;

        public String version;

        public String group;

        public boolean useCDN;

        public boolean ignoreGlobalInterceptor;



        /* --------------------------------------------------------------------------------
         * Paging Properties
         * -------------------------------------------------------------------------------- */
        public String pagingType;

        public String pagePath;

        public String isEndPath;


        /* --------------------------------------------------------------------------------
         * DSL Properties
         * -------------------------------------------------------------------------------- */
        public String pid;

        public List<DslParam> dsl_param;

        public Map<String, Object> param;


        /* --------------------------------------------------------------------------------
         * Raw data
         * -------------------------------------------------------------------------------- */

        public final Map<String, Object> allRawInfo;

        /**
         * Leaves every field null or false and allRawInfo an empty immutable map.
         */
        @SuppressWarnings("ConstantConditions")
        public RequestInfo() {
            allRawInfo = Collections.EMPTY_MAP;
        }

        /**
         * info must not be null, because info.get runs before anything else. Each key is read on
         * its own, so one bad value does not stop the rest.
         */
        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public RequestInfo(Map<String, Object> info) {

            Object obj = info.get("method");
            // instanceof is already false for null, so a missing key or a non-String value leaves
            // method null.
            if (obj != null && obj instanceof String) {
                this.method = (String) obj;
            }
            obj = info.get("api");
            if (obj != null && obj instanceof String) {
                this.api = (String) obj;
            }
            obj = info.get("version");
            if (obj != null && obj instanceof String) {
                this.version = (String) obj;
            }
            obj = info.get("group");
            if (obj != null && obj instanceof String) {
                this.group = (String) obj;
            }
            obj = info.get("useCDN");
            // Only a real Boolean is taken. For example, the string "true" leaves useCDN false.
            if (obj != null && obj instanceof Boolean) {
                this.useCDN = (boolean) obj;
            }
            obj = info.get("ignoreGlobalInterceptor");
            if (obj != null && obj instanceof Boolean) {
                this.ignoreGlobalInterceptor = (boolean) obj;
            }

            obj = info.get("pagingType");
            if (obj != null && obj instanceof String) {
                this.pagingType = (String) obj;
            }
            obj = info.get("pagePath");
            if (obj != null && obj instanceof String) {
                this.pagePath = (String) obj;
            }
            // Read as a String, not a boolean. A JSON value of true arrives as a Boolean and
            // leaves isEndPath null.
            obj = info.get("isEndPath");
            if (obj != null && obj instanceof String) {
                this.isEndPath = (String) obj;
            }

            obj = info.get("pid");
            if (obj != null && obj instanceof String) {
                this.pid = (String) obj;
            }

            obj = info.get("param");
            if (obj != null) {
                try {
                    // The cast to Map is checked at run time. A list or string value throws
                    // ClassCastException, which is logged, and param stays null. On success param
                    // is the same map object held in info, not a copy.
                    this.param = (Map) obj;
                } catch (Throwable t) {
                    Logger.d(LOG_TAG, "resolve request info.param error: ", t);
                }
            }

            obj = info.get("dsl_param");
            if (obj != null) {
                try {
                    // Serialising the raw value and parsing it again turns nested maps into
                    // DslParam objects, matched by field name (api, version, observerKey, param).
                    // Any failure is logged and leaves dsl_param null.
                    String tmpJsonStr = AppGlobals.getGson().toJson(obj);
                    this.dsl_param = AppGlobals.getGson().fromJson(tmpJsonStr,
                        new MceParameterizedType(DslParam.class));
                } catch (Throwable t) {
                    Logger.d(LOG_TAG, "resolve request info.dls_param error: ", t);
                }
            }



            // Collections.unmodifiableMap returns a view, so later changes made through the
            // caller's map still show in allRawInfo.
            this.allRawInfo = (info == null) ? Collections.EMPTY_MAP : Collections.unmodifiableMap(info);
        }

        @Override
        public String toString() {
            // Leaves method and version out of the log text.
            StringBuilder sb = new StringBuilder("RequestInfo { ");
            sb.append("api = \"").append(api).append("\"");
            sb.append(", group = \"").append(group).append("\"");
            sb.append(", useCDN = ").append(useCDN);
            sb.append(", ignoreGlobalInterceptor = ").append(ignoreGlobalInterceptor);

            sb.append(", pagingType = \"").append(pagingType).append("\"");
            sb.append(", pagePath = \"").append(pagePath).append("\"");
            sb.append(", isEndPath = \"").append(isEndPath).append("\"");

            sb.append(", pid = \"").append(pid).append("\"");
            sb.append(", dslParam = ").append(dsl_param);
            sb.append(", param = ").append(param);
            sb.append(" }");
            return sb.toString();
        }

        /**
         * One entry of dsl_param, filled by Gson from the matching JSON object's keys.
         */
        public static final class DslParam {
            public String api;

            public String version;

            public String observerKey;

            public Map<String, Object> param;

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("DslParam { ");
                sb.append("api = \"").append(api).append("\"");
                sb.append(", version = \"").append(version).append("\"");
                sb.append(", observerKey = \"").append(observerKey).append("\"");
                sb.append(", param = \"").append(param).append("\"");
                sb.append(" }");
                return sb.toString();
            }
        }
    }

}
