package com.brivazo.hdp.bundle.entity;

import java.util.List;

/** The config server's answer (Gson): its time in seconds and the packages it offers. */
public class CheckUpdateData {

    public Result result;

    public static class Result {
        private long currentTime;
        private List<PostData> moduleInfos;

        public long getCurrentTime() {
            return currentTime;
        }

        public List<PostData> getModuleInfos() {
            return moduleInfos;
        }
    }
}
