/*
 * Parses a JSON style string into a map of raw string values. Any key that matches a public field
 * name is also copied into that field by reflection. Each top-level value becomes a string, and
 * unknown keys are kept in the map only. A null, empty or unparsable input leaves an empty
 * read-only map and every field at "", with parse errors only logged.
 */
package com.brivazo.componentizationframework.core.data;

import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 模板中的样式
 * <p>
 * 数据对象
 */
public class TemplateStyle {

    /**
     * Each style field starts as "", so a style the JSON does not set reads as empty, never null.
     */
    public String background_color = "";

    public String radius = "";

    public String alignment = "";// 对齐方式

    public String dividerHeight = "";//分割线高度

    public String weights = "";//列权重

    public String vGap = ""; //垂直间隙

    public String hGap = ""; //水平间隙

    public String colCount = ""; //列数

    public String rowCount = ""; //行数

    public String offset = "";//偏移比例

    public String spans = "";//跨度占位

    public String grid = "";//网格比例

    public String itemWidth = "";  //条目宽度

    public String itemHeight = "";//条目高度

    public String aspectRatio = "";

    public String combineRequired = "";





    /**
     * Holds every top-level JSON key with its string value, including keys that match no field.
     * Always a read-only or empty map.
     */
    private final Map<String, String> allRawStyles;


    TemplateStyle() {
        allRawStyles = Collections.EMPTY_MAP;
    }

    @SuppressWarnings("unchecked")
    public TemplateStyle(String rawStyle) {
        // TextUtils.isEmpty is true for both null and "", and both give an empty map.
        if (TextUtils.isEmpty(rawStyle)) {
            allRawStyles = Collections.EMPTY_MAP;
        } else {
            Map<String, String> tmp = null;
            try {
                // Parse failures from Gson are caught here, so the constructor never throws for
                // bad JSON.
                tmp = parseStyle(rawStyle);
            } catch (Exception e) {
                Logger.d("TemplateStyle", "parseStyle error: ", e);
            }
            allRawStyles = (tmp == null) ? Collections.EMPTY_MAP : Collections.unmodifiableMap(tmp);
        }
    }

    public Map<String, String> getAllRawStyles() {
        return allRawStyles;
    }


    private Map<String, String> parseStyle(String rawStyle) {
        Map<String, String> rawStyles = new HashMap<>();

        // A null result from Gson gives an empty map.
        JsonObject jsonStyle = AppGlobals.getGson().fromJson(rawStyle, JsonObject.class);
        if (jsonStyle == null) {
            return rawStyles;
        }

        Map<String, Field> mappingFields = getFieldMap();

        JsonElement jsonValue;
        String key, value;
        for (Map.Entry<String, JsonElement> entry : jsonStyle.entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            key = entry.getKey();
            // Primitives go through getAsString, so {"vGap":8} stores "8". Arrays and objects keep
            // their JSON text: {"spans":[1,2]} stores "[1,2]". A JSON null is not a primitive and
            // stores "null".
            if ((jsonValue = entry.getValue()) == null) {
                value = "";
            } else if (jsonValue.isJsonPrimitive()) {
                value = jsonValue.getAsString();
            } else {
                value = jsonValue.toString();
            }
            // The field is set before the key is stored. A reflection failure is swallowed, so the
            // raw map still gets the entry.
            reflectMappingValue(key, value, mappingFields);
            rawStyles.put(key, value);
        }

        return rawStyles;
    }

    /**
     * Rebuilt on each parse.
     */
    private Map<String, Field> getFieldMap() {
        Map<String, Field> mappingFields = new HashMap<>();
        try {
            // getFields returns public fields only, so a JSON key "allRawStyles" cannot overwrite
            // the private map.
            Field[] fields = TemplateStyle.class.getFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    if (field == null || field.getName() == null) {
                        continue;
                    }
                    mappingFields.put(field.getName(), field);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return mappingFields;
    }

    private void reflectMappingValue(String key, String value, Map<String, Field> mappingFields) {
        try {
            Field targetField = mappingFields.get(key);
            if (targetField != null) {
                // The old accessible flag is restored after the write.
                boolean oldAccessible = targetField.isAccessible();
                targetField.setAccessible(true);
                targetField.set(this, value);
                if (! oldAccessible) {
                    targetField.setAccessible(false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TemplateStyle { ");
        sb.append(allRawStyles);
        sb.append(" }");
        return sb.toString();
    }

}
