/*
 * Loads a named page theme once from the app's assets through Gson and caches it in a concurrent
 * map, so later calls with that name return the same ThemeData object.
 */
package com.brivazo.theme;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.ApplicationContextGetter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The themes a page can name, read from the assets (theme/&lt;name&gt;.json) and kept.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private final Map<String, ThemeData> mThemes = new ConcurrentHashMap<>();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The named theme, or null when there is none. */
    public ThemeData getThemeData(String themeName) {
        if (themeName == null) {
            return null;
        }
        ThemeData theme = mThemes.get(themeName);
        if (theme == null) {
            // A missing asset or bad JSON returns null and caches nothing, so the next call tries
            // the asset again.
            try (Reader reader = new InputStreamReader(ApplicationContextGetter.instance().get().getAssets()
                    .open("theme/" + themeName + ".json"), StandardCharsets.UTF_8)) {
                theme = AppGlobals.getGson().fromJson(reader, ThemeData.class);
            } catch (Exception e) {
                return null;
            }
            if (theme != null) {
                // The requested name overrides any name in the JSON. Two threads that load the
                // same name at once may both parse it, and the later put wins.
                theme.name = themeName;
                mThemes.put(themeName, theme);
            }
        }
        return theme;
    }
}
