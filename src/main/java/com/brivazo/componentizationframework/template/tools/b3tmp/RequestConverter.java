/*
 * Rewrites a template's request entries by type. convertRequests walks the list in order and
 * dispatches each entry. A makeup request is narrowed and may gain a paged wall request. Group and
 * live requests are rewritten in place into MWP calls, and other types pass through unchanged. The
 * request ids set here, "pagani", "group" and "live", match the prefixes ComponentConverter puts
 * into component data ids.
 */
package com.brivazo.componentizationframework.template.tools.b3tmp;

import com.brivazo.componentizationframework.template.data.TemplateRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestConverter {

    /**
     * Modifies requestData in place and returns it first, followed by a wall request when the old
     * info has extension.wallParam. A request with null info yields an empty list, so
     * convertRequests drops it.
     */
    public static List<TemplateRequestData> expandMakeup(TemplateRequestData requestData) {
        List<TemplateRequestData> templateRequestDatas = new ArrayList<>();

        if (requestData.info != null) {
            // The old map is kept because its extension entry is read after info has been replaced
            // by a map holding only pid and useCDN.
            Map<String, Object> requestMapOld = requestData.info;

            //construct makeup request
            HashMap requestMap = new HashMap();
            requestMap.put("pid", requestData.info.get("pid"));
            requestMap.put("useCDN", false);
            requestData.info = requestMap;

            requestData.isBlockRender = true;
            templateRequestDatas.add(requestData);

            // The extension and wallParam values are cast to Map, so any other type there throws
            // ClassCastException.
            Map extensionMapOld = (Map) requestMapOld.get("extension");
            if (extensionMapOld != null) {
                //wallParam
                if (extensionMapOld.get("wallParam") != null) {
                    //construct wall request
                    TemplateRequestData pictureWallRequestdata = new TemplateRequestData();

                    HashMap<String, Object> pictureRequestMap = new HashMap<>(5);
                    pictureRequestMap.put("api", "mwp.pagani.search");
                    pictureRequestMap.put("pagingType", "INCREASE");
                    pictureRequestMap.put("pagePath", "wall/page");
                    pictureRequestMap.put("isEndPath", "wall/isEnd");

                    HashMap wallParamMap = new HashMap(3);
                    // The caller's wallParam entries are copied first and "page" is set
                    // afterwards, so it overrides any page value passed in.
                    wallParamMap.putAll((Map) extensionMapOld.get("wallParam"));
                    wallParamMap.put("page", "${$page}");
                    pictureRequestMap.put("param", wallParamMap);

                    pictureWallRequestdata.info = pictureRequestMap;

                    pictureWallRequestdata.requestId = "pagani";
                    pictureWallRequestdata.priority = 0;
                    pictureWallRequestdata.type = "GOODSWALL";
                    pictureWallRequestdata.isBlockRender = false;

                    templateRequestDatas.add(pictureWallRequestdata);
                }
            }
        }

        return templateRequestDatas;
    }

    /**
     * Rewrites the request in place and returns the same object. With null info the request comes
     * back unchanged, type included.
     */
    public static TemplateRequestData convertGroupRequest(TemplateRequestData requestData) {
        if (requestData.info != null) {

            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("api", "mwp.mclaren.TuanBrandActionlet");
            requestMap.put("version", "1.0");
            requestMap.put("useCDN", false);

            HashMap paramMap = new HashMap(3);
            paramMap.put("pid", requestData.info.get("pid"));

            requestMap.put("param", paramMap);

            requestData.type = "MWP";
            requestData.requestId = "group";

            requestData.info = requestMap;

            requestData.isBlockRender = false;
        }

        return requestData;
    }

    public static TemplateRequestData convertLiveRequest(TemplateRequestData requestData) {
        if (requestData.info != null) {

            HashMap<String, Object> requestMap = new HashMap<>();

            requestMap.put("api", "mwp.mogulive.listCategorisedLiveService");
            requestMap.put("version", "1");

            HashMap paramMap = new HashMap(3);
            paramMap.put("pid", requestData.info.get("pid"));
            requestMap.put("param", paramMap);
            requestMap.put("useCDN", false);

            requestData.type = "MWP";
            requestData.info = requestMap;
            requestData.requestId = "live";
            requestData.isBlockRender = false;
        }

        return requestData;
    }

    /**
     * Output order follows input order, and a makeup request may expand to two entries. A switch
     * on a null type throws NullPointerException. A null or empty list gives an empty result.
     */
    public static ArrayList<TemplateRequestData> convertRequests(List<TemplateRequestData> requests) {
        ArrayList<TemplateRequestData> requestList = new ArrayList<>();
        if (requests != null && requests.size() > 0) {
            for (int index = 0; index < requests.size(); index++) {
                TemplateRequestData requestData = requests.get(index);
                String requestType = requests.get(index).type;
                switch (requestType) {
                    case "MCE_MAKEUP":
                        requestList.addAll(RequestConverter.expandMakeup(requestData));
                        break;

                    case "GROUP":
                        requestList.add(RequestConverter.convertGroupRequest(requestData));
                        break;

                    case "LIVE":
                        requestList.add(RequestConverter.convertLiveRequest(requestData));
                        break;

                    default:
                        requestList.add(requestData);
                        break;
                }

            }
        }

        return requestList;
    }
}
