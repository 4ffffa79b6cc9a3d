/*
 * Exposes remote configuration values from two config groups as static getters. Each getter builds
 * a config stub on first use from a key, a type, a default and a change listener. For most entries
 * the getter reads the stub's current entity once and caches it in a static field. Later calls
 * return that field, which the listener overwrites whenever the remote value changes. The
 * black-list listener also forwards each new list to UrlFilter, so URL filtering follows config
 * changes.
 */
package com.brivazo.hybrid.util;

import com.brivazo.entity.VirtualurlBlacklist;
import com.brivazo.houstonsdk.ChangeListener;
import com.brivazo.houstonsdk.HoustonExtStub;
import com.brivazo.houstonsdk.HoustonKey;
import com.brivazo.houstonsdk.HoustonStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HybridConfig
{
    /**
     * Stub and cached flag for the webContainer enableHttpDns key; the flag is written by
     * isHttpDnsEnabled and by the stub's listener.
     */
    protected static HoustonStub<Boolean> httpDnsEntry;

    protected static boolean fileAccessEnabled;

    protected static boolean httpDnsEnabled;

    protected static HoustonStub<Boolean> fileAccessEntry;

    protected static String jsInject;

    protected static HoustonStub<String> jsInjectStub;

    protected static boolean virtualUrlEnabled;

    protected static HoustonStub<Boolean> virtualUrlEntry;

    protected static VirtualurlBlacklist virtualUrlBlacklist;

    protected static HoustonStub<VirtualurlBlacklist> blacklistEntry;

    protected static String navbarUrl;

    protected static HoustonExtStub<String> navbarUrlStub;

    protected static String tabbarUrl;

    protected static HoustonExtStub<String> tabbarUrlStub;

    protected static List<String> whiteList;

    protected static HoustonExtStub<List> whiteListStub;

    protected static List<String> blackList;

    protected static HoustonStub<List> blackListEntry;

    protected static boolean pEventEnabled;

    protected static HoustonStub<Boolean> pEventEntry;

    protected static boolean offlineFlag;

    protected static Map<String, ArrayList> offlineTypes;

    protected static HoustonStub<Map> offlineTypesEntry;

    protected static Map<String, ArrayList> urlListMap;

    protected static int popCount;

    protected static HoustonStub<Integer> popCountEntry;

    protected static Map<String, HoustonStub<String>> entries = new HashMap<>();

    public static boolean isFileAccessEnabled()
    {
        if (fileAccessEntry == null)
        {
            // Building the stub registers the listener, so after this first call fileAccessEnabled
            // follows remote updates, and callers of this getter see them without touching the
            // stub again.
            fileAccessEntry = new HoustonStub<>("hybrid_config", "enable_file_access", Boolean.class, false, new ChangeListener<Boolean>() {
                @Override
                public void onChange(HoustonKey houstonKey, Boolean lastValue, Boolean newValue) {
                    fileAccessEnabled = newValue;
                }
            });

            // getEntity's Boolean is unboxed into a primitive here, so it must not be null.
            fileAccessEnabled = fileAccessEntry.getEntity();
        }
        return fileAccessEnabled;
    }

    public static String getJsInject() {
        if (jsInject == null) {
            // Built from HoustonKey.of with group and key, unlike the boolean entries, which pass
            // them as two strings; the default is an empty string.
            jsInjectStub = new HoustonExtStub<String>(HoustonKey.of("hybrid_config", "js_inject"), String.class, "", new ChangeListener<String>() {
                @Override
                public void onChange(HoustonKey houstonKey, String lastValue, String newValue) {
                    jsInject = newValue;
                }
            });
        }
        return jsInject;
    }

    public static boolean isVirtualUrlEnabled() {
        if (virtualUrlEntry == null) {
            // Same lazy pattern as isFileAccessEnabled, but in the webContainer group;
            // virtualUrlEnabled then changes only through the listener.
            virtualUrlEntry = new HoustonStub<>("webContainer", "enableVirtualurl", Boolean.class, false, new ChangeListener<Boolean>() {
                @Override
                public void onChange(HoustonKey houstonKey, Boolean lastValue, Boolean newValue) {
                    virtualUrlEnabled = newValue;
                }
            });

            virtualUrlEnabled = virtualUrlEntry.getEntity();
        }
        return virtualUrlEnabled;
    }

    public static VirtualurlBlacklist getVirtualUrlBlacklist() {
        if (blacklistEntry == null) {
            // The default blacklist object is built with false and null, and the listener swaps in
            // a whole new object instead of editing it, so a caller holding an older reference
            // keeps seeing the older values.
            blacklistEntry = new HoustonStub<>("webContainer", "virtualurlBlacklist", VirtualurlBlacklist.class, new VirtualurlBlacklist(false, null), new ChangeListener<VirtualurlBlacklist>() {
                @Override
                public void onChange(HoustonKey houstonKey, VirtualurlBlacklist lastValue, VirtualurlBlacklist newValue) {
                    virtualUrlBlacklist = newValue;
                }
            });

            virtualUrlBlacklist = blacklistEntry.getEntity();
        }
        return virtualUrlBlacklist;
    }

    public static String getNavbarUrl() {
        if (navbarUrlStub == null) {
            // The navbar and tabbar URLs use separate stubs and fields, so a change to one key
            // never touches the other.
            navbarUrlStub = new HoustonExtStub<String>(HoustonKey.of("hybrid_config", "hdp_navbar_url"), String.class, "", new ChangeListener<String>() {
                @Override
                public void onChange(HoustonKey houstonKey, String lastValue, String newValue) {
                    navbarUrl = newValue;
                }
            });
        }
        return navbarUrl;
    }

    public static String getTabbarUrl() {
        if (tabbarUrlStub == null) {
            tabbarUrlStub = new HoustonExtStub<String>(HoustonKey.of("hybrid_config", "hdp_tabbar_url"), String.class, "", new ChangeListener<String>() {
                @Override
                public void onChange(HoustonKey houstonKey, String lastValue, String newValue) {
                    tabbarUrl = newValue;
                }
            });
        }
        return tabbarUrl;
    }

    public static List<String> getWhiteList() {
        if (whiteListStub == null) {
            // The list is typed as a raw List, so element types are not checked here;
            // WhitelistManager reads this value on each reload.
            whiteListStub = new HoustonExtStub<List>(HoustonKey.of("hybrid_config", "whiteList"), List.class, null, new ChangeListener<List>() {
                @Override
                public void onChange(HoustonKey houstonKey, List lastValue, List newValue) {
                    whiteList = newValue;
                }
            });
        }
        return whiteList;
    }

    public static List<String> getBlackList() {
        if (blackList == null) {
            // The listener stores the new list and hands the same reference to UrlFilter. Calling
            // getInstance there creates the filter if it does not exist yet, and the new filter's
            // constructor reads this getter.
            blackListEntry = new HoustonExtStub<List>(HoustonKey.of("hybrid_config", "blackList"), List.class, null, new ChangeListener<List>() {
                @Override
                public void onChange(HoustonKey houstonKey, List lastValue, List newValue) {
                    blackList = newValue;
                    UrlFilter.getInstance().setPatterns(blackList);
                }
            });
        }
        return blackList;
    }

    public static boolean isPEventEnabled() {
        if (pEventEntry == null) {
            // Same lazy pattern for the webContainer enablePEvent flag.
            pEventEntry = new HoustonStub<>("webContainer", "enablePEvent", Boolean.class, false, new ChangeListener<Boolean>() {
                @Override
                public void onChange(HoustonKey houstonKey, Boolean lastValue, Boolean newValue) {
                    pEventEnabled = newValue;
                }
            });

            pEventEnabled = pEventEntry.getEntity();
        }
        return pEventEnabled;
    }

    public static Map<String, ArrayList> getOfflineTypes() {

        if (offlineTypesEntry == null) {
            // Values come back as raw Map and ArrayList types, and the default is null, so callers
            // must handle a null map.
            offlineTypesEntry = new HoustonStub<>("webContainer",
                    "offlineType", Map.class, null, new ChangeListener<Map>() {
                @Override
                public void onChange(HoustonKey houstonKey, Map lastValue, Map newValue) {
                    offlineTypes = newValue;
                }
            });
            offlineTypes = offlineTypesEntry.getEntity();
        }
        return offlineTypes;
    }

    public static ArrayList<String> getUrlList() {

        // A null map yields a new empty list. Otherwise the url_list entry is returned as stored,
        // which is null when that key is absent.
        if (urlListMap == null) {
            return new ArrayList<String>();
        }
        return urlListMap.get("url_list");
    }

    public static int getPopCount(){
        if (popCountEntry == null){
            // The default is 0, and the Integer from getEntity is unboxed into popCount.
            popCountEntry = new HoustonStub<>("webContainer", "popCount", Integer.class, 0, new ChangeListener<Integer>() {
                @Override
                public void onChange(HoustonKey houstonKey, Integer lastValue, Integer newValue) {
                    popCount = newValue;
                }
            });

            popCount = popCountEntry.getEntity();
        }
        return popCount;
    }

    public static boolean isHttpDnsEnabled()
    {
        if (httpDnsEntry == null)
        {
            // Same lazy pattern for the webContainer enableHttpDns flag.
            httpDnsEntry = new HoustonStub<>("webContainer", "enableHttpDns", Boolean.class, false, new ChangeListener<Boolean>() {
                @Override
                public void onChange(HoustonKey houstonKey, Boolean lastValue, Boolean newValue) {
                    httpDnsEnabled = newValue;
                }
            });
            httpDnsEnabled = httpDnsEntry.getEntity();
        }
        return httpDnsEnabled;
    }
}
