/*
 * Lazily loads two JSON config assets with the app's shared Gson, and turns each entry of the main
 * config into strategy entries grouped by post key, which are handed to PictStrategy. The getters
 * trigger loading with the app-wide context while their field is null, and every load pass
 * rebuilds the strategy map. A missing asset makes Gson return null, so the field stays null and
 * the next getter call tries again.
 */
package com.daltarix;

import android.content.Context;

import com.ixronex.image.PictSelStra.PictStrategy;
import com.ixronex.image.PictSelStra.PictStrategy.StrategyEntry;
import com.ixronex.image.PictSelStra.PictUrlPost;
import com.ixronex.image.PictSelStra.PictUrlPost.PictUrlPostKey;
import com.ixronex.image.data.PicCofigData;
import com.ixronex.image.data.PicConfig;
import com.ixronex.image.data.PicSubConfig;
import com.ixronex.utils.AppGlobals;
import com.squareup.picasso.NetStatusUtil.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PicConfigManager {
    Context context;

    PicConfig picConfig;
    PicSubConfig picSubConfig;

    static PicConfigManager instance;

    /**
     * Only instance creation is synchronized; loading through the getters is not.
     */
    public static synchronized PicConfigManager getInstance() {
        if (instance == null) {
            instance = new PicConfigManager();
        }
        return instance;
    }

    /**
     * Loads only the configs still missing, but registerStrategies runs on every pass, so the map
     * is rebuilt from picConfig even when only the sub config was absent.
     */
    private void loadIfNeeded(Context context) {
        if (picConfig == null) {
            loadPicConfig(context);
        }
        if (picSubConfig == null) {
            loadPicSubConfig(context);
        }
        registerStrategies();
    }

    /**
     * A parse exception is logged and leaves picConfig as it was, while a failed asset read gives
     * null text, which Gson turns into a null config.
     */
    public void loadPicConfig(Context context) {
        String assetName = "PicConfig.json";
        String jsonStr = AssetReader.readAsset(context, assetName);
        try {
            picConfig = AppGlobals.getGson().fromJson(jsonStr, PicConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPicSubConfig(Context context) {
        String assetName = "PicSubConfig.json";
        String jsonStr = AssetReader.readAsset(context, assetName);
        try {
            picSubConfig = AppGlobals.getGson().fromJson(jsonStr, PicSubConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each config entry adds two strategy entries, one for mobile from its wwan key and one for
     * wifi from its wifi key, so 3 entries give 6. An empty map is still passed on when there is
     * no config.
     */
    public void registerStrategies() {
        ConcurrentHashMap<PictUrlPostKey, List<StrategyEntry>> strategy = new
                ConcurrentHashMap<PictUrlPostKey, List<StrategyEntry>>();
        PicConfig config = picConfig;
        if (config != null && config.picCofigData != null) {
            for (PicCofigData data : config.picCofigData) {
                addStrategy(strategy, data.getWwanKey(), NetworkType.mobile);
                addStrategy(strategy, data.getWifiKey(), NetworkType.wifi);
            }
        }
        PictStrategy.getInstance().setStrategyMap(strategy);
    }

    /**
     * Groups entries by the post key parsed from s and creates the list for a key on first use.
     * When a wwan key and a wifi key share a post key, both entries go into one list.
     */
    private void addStrategy(Map<PictUrlPostKey, List<StrategyEntry>> ret, String s, NetworkType nt) {
        final StrategyEntry se = new StrategyEntry();
        se.size = new PictUrlPost(s);
        se.network = nt;
        List<StrategyEntry> entries = ret.get(se.size.getPostKey());
        if (entries == null) {
            entries = new ArrayList<StrategyEntry>();
            ret.put(se.size.getPostKey(), entries);
        }
        entries.add(se);
    }

    /**
     * Loading happens only while picConfig is null and the context field is null, so after a
     * successful load the stored config is returned without reading the asset again.
     */
    public PicConfig getPicConfig() {
        if (context == null && picConfig == null) {
            Context context = AppGlobals.getContext();
            loadIfNeeded(context);
        }
        return picConfig;
    }

    public PicSubConfig getPicSubConfig() {
        if (context == null && picSubConfig == null) {
            Context context = AppGlobals.getContext();
            loadIfNeeded(context);
        }
        return picSubConfig;
    }
}
