package com.brivazo.hdp.bundle.entity;

/** An installed package as the config request names it (Gson). */
public class IdVersion {
    public long id;
    public long version;
}
