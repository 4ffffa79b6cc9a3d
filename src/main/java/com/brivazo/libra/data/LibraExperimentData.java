package com.brivazo.libra.data;

import java.util.Map;

/**
 * One A/B experiment as the experiment JSON gives it: its id, the bucket this device is in, and
 * the bucket's parameters.
 */
public class LibraExperimentData {
    public String id;
    public String bucket;
    public Map<String, String> params;
}
