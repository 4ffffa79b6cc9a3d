/*
 * Forwards analytics calls from the page. sendEvent parses a JSON parameter string with a shared
 * Gson that uses MapTypeAdapter, then logs it under a normalised event id. trace checks a URL, a
 * count string, an AbTest list and a force flag, then hands them to the container delegate as
 * pEventCustomTrack. Both actions report from a runnable on the UI thread and answer the callback
 * there, while argument errors found first are answered synchronously.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.utils.LegacyAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class TrackerPlugin extends HDPBasePlugin {

    private static final String TAG = "TrackerPlugin";

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (cordova.getActivity().isFinishing()) {
            return true;
        }

        if (action.equals("sendEvent")) {
            // sendEvent needs exactly two arguments, an event id and a JSON object string. Any
            // other count answers ERROR but still returns true.
            if (args.length() == 2) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing uses the shared gson, so whole numbers arrive as Long, and a
                            // malformed string throws and is answered with ERROR.
                            Map<String, Object> params = gson.fromJson(args.getString(1),
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());

                            if (!TextUtils.isEmpty(args.getString(0))) {//如果event_id不为空

                                // Locale.ROOT keeps lowercasing independent of the device
                                // language.
                                String eventId = args.getString(0).toLowerCase(Locale.ROOT);
                                // Only a nine-character all-digit id starting with 016 is logged
                                // unchanged, and every other id gets an h5_ prefix unless it
                                // already has one. For example, "016123456" stays as it is,
                                // "Click" becomes "h5_click", and "h5_Click" becomes "h5_click".
                                if (eventId.length() == 9
                                        && eventId.startsWith("016")
                                        && eventId.matches("^\\d+$")) {

                                    LegacyAnalytics.getInstance().trackEventWithParams(eventId, params);
                                } else {
                                    if (!eventId.startsWith("h5_")) {
                                        eventId = "h5_" + eventId;
                                    }
                                    LegacyAnalytics.getInstance().trackEventWithParams(eventId, params);
                                }
                                LogUtils.logError(TAG, "event log done");
                                TrackerPlugin.this.sendCallbackContextSuccess(callbackContext);
                            } else {
                                // An empty id still logs, under the fixed id 021000002, with the
                                // same parameters.
                                LegacyAnalytics.getInstance().trackEventWithParams("021000002", params);
                                TrackerPlugin.this.sendCallbackContextSuccess(callbackContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TrackerPlugin.this.sendCallbackContextError(callbackContext);
                        }
                    }
                });

                return true;
            } else {
                this.sendCallbackContextError(callbackContext);
                return true;
            }
        } else if (action.equals("trace")) {
            // Each argument is checked before it is read, and a failing check answers ERROR with a
            // message naming the argument and returns false.
            if (args.get(0) == null || !(args.get(0) instanceof String)){
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "url参数不合格"));
                return false;
            }
            if (args.get(1) == null || !(args.get(1) instanceof String)){
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "ptpCnt参数不合格"));
                return false;
            }
            if (args.get(2) == null || !(args.get(2) instanceof JSONArray)){
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "AbTestList参数不合格"));
                return false;
            }

            final String url = args.getString(0);
            final String ptpCnt = args.getString(1);
            final JSONArray jsonArray = args.getJSONArray(2);

            // Index 3 must be readable as a boolean, or getBoolean throws JSONException out of
            // execute.
            final boolean force = args.getBoolean(3);

            if (!url.matches("^(https?)://.*$")){
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "url参数不合格"));
                return false;
            }

            // AbTest entries are copied in order, and an empty array gives an empty list.
            final List<String> listAbTest = new ArrayList<>();
            if (jsonArray != null && jsonArray.length()>0){
                for (int i = 0; i < jsonArray.length(); i++){
                    listAbTest.add(jsonArray.getString(i));
                }
            }

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a container delegate, the track call is skipped but the callback
                    // still gets OK.
                    if (args.length() > 0){
                        if (cordova.getContainerDelegate() != null){
                            Map<String, Object> params = new HashMap<>();
                            params.put("url", url);
                            params.put("cnt", ptpCnt);
                            params.put("abtestList", listAbTest);
                            params.put("force", force);
                            cordova.getContainerDelegate().performActionWithObject("pEventCustomTrack", null, params);
                        }
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                    } else {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
            });

            return true;
        }
        // Unknown actions answer ERROR and return false.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        return false;
    }

    /**
     * json转map要注意的陷阱：
     * json中所有数字默认都变成Double类型，即使是123这样的数字；这里把整数值转成Long。
     */
    public static class MapTypeAdapter extends TypeAdapter<Object> {
        @Override
        public Object read(JsonReader in) throws IOException {
            // Builds the value recursively from the token stream: arrays become Lists, objects
            // become LinkedTreeMaps, which keep keys in JSON order, and strings, booleans and
            // nulls pass through.
            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<Object>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;

                case BEGIN_OBJECT:
                    Map<String, Object> map = new LinkedTreeMap<String, Object>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;

                case STRING:
                    return in.nextString();

                case NUMBER:

                    // Numbers are read as text and parsed as Long first. If that fails, the Double
                    // is kept when it is above Long.MAX_VALUE, becomes a long when it has no
                    // fraction, and otherwise stays a Double. For example, 123 gives 123L, 1.0
                    // gives 1L, 1.5 gives 1.5, and 1e20 stays a Double.
                    String numStr = in.nextString();
                    try {
                        return Long.parseLong(numStr);
                    } catch (NumberFormatException ignored) {
                    }
                    double dbNum = Double.parseDouble(numStr);
                    // 超出long范围时保留double
                    if (dbNum > Long.MAX_VALUE) {
                        return dbNum;
                    }
                    //判断在小数点有没有值
                    long lngNum = (long) dbNum;
                    if (dbNum == lngNum) {
                        return lngNum;
                    } else {
                        return dbNum;
                    }

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                default:
                    break;
            }
            return null;
        }

        @Override
        public void write(JsonWriter out, Object value) {
        }
    }

    /**
     * Built once and shared by all instances. The adapter is registered for exactly Map<String,
     * Object>, the type sendEvent requests, and nested values go through the same read.
     * disableHtmlEscaping and serializeNulls affect output only.
     */
    protected static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(
                    new TypeToken<Map<String, Object>>() {
                    }
                            .getType(), new MapTypeAdapter()).disableHtmlEscaping().serializeNulls().create();//全局配置
}
