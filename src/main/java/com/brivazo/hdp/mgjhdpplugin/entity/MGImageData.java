package com.brivazo.hdp.mgjhdpplugin.entity;

import com.bellano.model.MGBaseData;

/** The image server's answer to an upload (Gson): the image's path and its URL. */
public class MGImageData extends MGBaseData {

    public Result result;

    public static class Result {
        public String path;
        public String url;
    }
}
