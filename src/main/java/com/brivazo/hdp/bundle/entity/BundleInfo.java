package com.brivazo.hdp.bundle.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One offline package as its config.json describes it (Gson), with the server's schedule. Each
 * map goes from an online URL to the file in the unpacked package.
 */
public class BundleInfo {
    public int id;
    public int version;
    /** The package is unpacked and checked. */
    public boolean isValid;
    /** Seconds of server time; an offline time of 0 means never. */
    public long effectiveTimeStamp;
    public long onlineTimeStamp;
    public long offlineTimeStamp;
    public Map<String, String> pages;
    public Map<String, String> assets;
    public Map<String, String> images;
    public Map<String, String> audios;
    public Map<String, String> videos;
    public HashMap<String, HashMap<String, String>> maps;
    /** The common package's assets this package's pages use. */
    public ArrayList<String> dependency;

    /** A copy with the same values (the maps are shared), as a snapshot of the package's state. */
    public BundleInfo copy() {
        BundleInfo copy = new BundleInfo();
        copy.id = id;
        copy.version = version;
        copy.isValid = isValid;
        copy.effectiveTimeStamp = effectiveTimeStamp;
        copy.onlineTimeStamp = onlineTimeStamp;
        copy.offlineTimeStamp = offlineTimeStamp;
        copy.pages = pages;
        copy.assets = assets;
        copy.images = images;
        copy.audios = audios;
        copy.videos = videos;
        copy.maps = maps;
        copy.dependency = dependency;
        return copy;
    }
}
