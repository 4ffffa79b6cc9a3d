/*
 * Parses a JSON object into a map from string keys to experiment data using the app's shared Gson,
 * and returns null for null or empty input or for malformed JSON.
 */
package experiment;

import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brivazo.libra.data.LibraExperimentData;

import java.util.Map;

public class ExperimentParser {

    public static Map<String, LibraExperimentData> parseExperiments(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // The anonymous TypeToken subclass carries the generic map type that Gson needs at
        // runtime; only JsonSyntaxException is caught, so other exceptions propagate.
        try {
            return AppGlobals.getGson().fromJson(json, new TypeToken<Map<String, LibraExperimentData>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
        }
        return null;
    }
}
