package com.brivazo.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome (splash) list: images, short videos (type 1) and long videos over a cover (type 2),
 * each shown between start and end (seconds) at most showTime times (0: no limit). shownTime,
 * lastShowTimestamp, isFailure and cachedTime are the app's own counts, kept in its cache file.
 */
public class MGWelcomeData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        private List<WelcomeImageListData> welcomes;

        public List<WelcomeImageListData> getWelcomes() {
            if (welcomes == null) {
                welcomes = new ArrayList<>();
            }
            return welcomes;
        }
    }

    public static class WelcomeImageListData {
        public String mt_id;
        public String mt_name;
        public String acm;
        /** The order among welcomes starting at the same time. */
        public int index;
        /** 0 image, 1 short video, 2 long video. */
        public int type;
        public String img;
        public String videoUrl;
        public String bottomBannerUrl;
        public String activityOpUrl;
        /** "2": a short video at full width in its own ratio, over a flattened banner. */
        public String shortVideoLayoutStyle;
        public boolean ad;
        public long start;
        public long end;
        /** Seconds shown (0: the default). */
        public int duration;
        /** "1": also shown when the app comes back to the foreground, for showForegroundDuration s. */
        public String isShowForeground;
        public int showForegroundDuration;
        public int showTime;
        public int shownTime;
        public long lastShowTimestamp;
        public boolean isFailure;
        public long cachedTime;

        public String getImg() {
            return img;
        }

        public String getActivityOpUrl() {
            return activityOpUrl;
        }

        public boolean isAd() {
            return ad;
        }
    }
}
