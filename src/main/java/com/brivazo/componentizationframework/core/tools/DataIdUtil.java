/*
 * Locates JSON elements by data id and splits data ids into a request id and a data key. An id
 * starting with @ has the form @name/value and picks the element whose name field equals value,
 * falling back to a path lookup. Any other id is a slash-separated path walked by
 * getElementWithPath. A single lazily created instance, reached through getInstance, holds the
 * JSON parser and the Gson used to turn strings and plain objects into trees.
 */
package com.brivazo.componentizationframework.core.tools;

import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Iterator;

public final class DataIdUtil {
    private static final String DATA_DIVIDER = ":";

    private final JsonParser mJsonParser;
    private final Gson mGson;
    private DataIdUtil() {
        mJsonParser = new JsonParser();
        mGson = AppGlobals.getGson();
    }

    /**
     * The holder class is initialised on the first call, so the instance is created once and
     * lazily, under the JVM's class initialisation rules.
     */
    public static DataIdUtil getInstance() {
        return DataIdUtilHolder.INSTANCE;
    }

    /**
     * 从root节点中，寻找对应dataId的元素节点
     */
    public JsonElement getElementWith(JsonElement root, String dataId) {
        // A null root or an empty id yields null.
        if (root == null || TextUtils.isEmpty(dataId))
            return null;

        if (dataId.startsWith("@")) {
            // 带有@，那就表示有id需要判定
            try {
                // @id/42 splits into field name id and value 42. An id without / makes substring
                // throw, which is caught and ends in null.
                String tmpstr = dataId.substring(1);
                int index = tmpstr.indexOf("/");
                String nodeName = tmpstr.substring(0, index);
                String nodeId = tmpstr.substring(index + 1, tmpstr.length());
                if (root instanceof JsonObject) {
                    // 先判定root的id是否匹配
                    JsonElement idJson = root.getAsJsonObject().get(nodeName);
                    if (idJson instanceof JsonPrimitive) {
                        // Values are compared as strings, so a numeric field 42 matches the id
                        // text 42.
                        if (idJson.getAsString().equals(nodeId)) {
                            // root就是对的节点
                            return root;
                        }
                    }
                    // id不一致，寻找下一级的元素节点
                    return getElementByPath(root, nodeId);
                } else if (root instanceof JsonArray) {
                    // 根元素是一个数组
                    JsonArray jsonArray = root.getAsJsonArray();
                    // 先进行第一次遍历，查找所有子元素是否符合
                    JsonElement matchR = null;
                    // Only object items are checked, and the first one whose field matches wins.
                    for (JsonElement item : jsonArray) {
                        if (item instanceof JsonObject) {
                            JsonElement idJson = item.getAsJsonObject().get(nodeName);
                            if (idJson instanceof JsonPrimitive) {
                                if (idJson.getAsString().equals(nodeId)) {
                                    matchR = item;
                                    break;
                                }
                            }
                        }
                    }
                    if (matchR != null) {
                        return matchR;
                    }
                    // 没有找到，则进入下一轮遍历，根据路径匹配
                    for (JsonElement item : jsonArray) {
                        // In this second pass, the value after / is used as a path inside each
                        // object item, and the first item where it resolves wins.
                        if (item instanceof JsonObject) {
                            JsonElement element = getElementByPath(item, nodeId);
                            if (element != null) {
                                return element;
                            }
                        }
                    }
                }
            } catch (Throwable e) {

            }
            // A primitive root, and any exception inside the lookup, end here with null.
            return null;
        } else {
            // 不带有@，则是一个路径节点，根据路径向下寻找
            return getElementByPath(root, dataId);
        }
    }

    /**
     * 根据根结点和以 / 分隔的路径，寻找对应的json节点元素
     */
    private JsonElement getElementByPath(JsonElement root, String path) {
        return getElementWithPath(root, path);
    }

    /**
     * 根据根结点和以 / 分隔的路径，寻找对应的json节点元素；
     * 根结点可以是json节点、json字符串或普通对象
     */
    public JsonElement getElementWithPath(Object root, String path) {
        Iterator<String> it = Arrays.asList(path.split("/")).iterator();
        try {
            JsonElement nextObj = null;
            // The root may be a tree, JSON text parsed by the JsonParser, or any other object
            // converted with Gson. A parse failure is caught and gives null.
            if (root instanceof JsonElement) {
                nextObj = (JsonElement) root;
            } else if (root instanceof String) {
                nextObj = mJsonParser.parse((String) root);
            } else {
                nextObj = mGson.toJsonTree(root);
            }

            // An empty path returns the whole converted root.
            if (TextUtils.isEmpty(path)) {
                return nextObj;
            }

            while (it.hasNext()) {
                String nextVar = it.next();
                boolean isArray = nextObj.isJsonArray();
                boolean isNumber = isNumber(nextVar);
                // Arrays accept only an all-digit segment as an index, and a value too large for
                // int makes parseInt throw, which is caught as null. For example, path
                // items/1/name on {items:[{},{name:x}]} yields x.
                int index = isArray && isNumber ? Integer.parseInt(nextVar) : 0;
                if (isArray) {
                    if (!isNumber) {
                        // 当前节点是数组，但路径无法转换为index，直接放弃
                        return null;
                    }
                    JsonArray currentArray = nextObj.getAsJsonArray();
                    int length = currentArray.size();
                    if (index < 0 || index >= length) {
                        return null;
                    }
                } else {
                    // A non-array node is read as an object. If it is a primitive or JSON null,
                    // the cast throws and the method returns null.
                    JsonObject curJsonObject = nextObj.getAsJsonObject();
                    if (curJsonObject.get(nextVar) == null) {
                        return null;
                    }
                }
                if (isArray) {
                    nextObj = nextObj.getAsJsonArray().get(index);
                } else {
                    JsonElement tmp = nextObj.getAsJsonObject().get(nextVar);
                    nextObj = tmp;
                }
                if (!it.hasNext()) {
                    return nextObj;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 判断字符串是否是数字
     */
    private static boolean isNumber(String value) {
        // Only digit characters qualify, so a signed value such as -1 is not a number and never
        // indexes an array.
        if (value == null || value.length() == 0) {
            return false;
        }
        int i = 0;
        while (i < value.length()) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * 将dataId解析成<id,path>集合
     *
     * @param dataId 数据id，可能是路径，也可能是<id,path>格式
     */
    public DataIdParseResult parseDataId(String dataId) {
        if (TextUtils.isEmpty(dataId)) {
            return null;
        }
        // a:b:c gives request id a and data key b:c, since the key is everything after the first
        // colon in the untrimmed id. a: gives request id a and no key, and an id without a colon
        // is all key.
        String[] arrDataId = dataId.trim().split(":");
        DataIdParseResult result = new DataIdParseResult();
        if (dataId.contains(":")) {
            if (arrDataId.length > 1) {
                result.requestId = arrDataId[0];
                result.dataKey = dataId.substring(dataId.indexOf(":") + 1);
            } else if (arrDataId.length == 1) {
                result.requestId = arrDataId[0];
                result.dataKey = null;
            }
        } else {
            result.requestId = null;
            result.dataKey = dataId;
        }
        return result;
    }

    /**
     * 获取路径中的第一个元素
     *
     * @param path a/b/c
     */
    public String getFirstPathElement(String path) {
        if (path == null) {
            return null;
        }
        String[] elements = path.split("/");
        return elements != null ? elements[0] : null;
    }

    /**
     * 获取路径中的最后一个元素
     *
     * @param path a/b/c
     */
    public String getLastPathElement(String path) {
        if (path == null) {
            return null;
        }
        String[] elements = path.split("/");
        return elements != null ? elements[elements.length - 1] : null;
    }

    /**
     * True only for ids with a non-empty part before a colon, such as req:a/b or req:.
     */
    public boolean isIndependentDataId(String dataId) {
        DataIdUtil.DataIdParseResult parseResult = DataIdUtil.getInstance().parseDataId(dataId);
        return parseResult != null && !TextUtils.isEmpty(parseResult.requestId);
    }

    /**
     * True for ids without a request id that still carry a key, such as a/b or :a/b, where the
     * empty part before the colon counts as no request id.
     */
    public boolean isAssignDataId(String dataId) {
        DataIdUtil.DataIdParseResult parseResult = DataIdUtil.getInstance().parseDataId(dataId);
        return parseResult != null && TextUtils.isEmpty(parseResult.requestId) && !TextUtils.isEmpty(parseResult.dataKey);
    }

    /**
     * requestId is null when the id has no colon, and dataKey is null when nothing follows the
     * colon.
     */
    public static class DataIdParseResult {
        public String requestId;
        public String dataKey;
    }

    private static final class DataIdUtilHolder {
        private static final DataIdUtil INSTANCE = new DataIdUtil();
    }
}
