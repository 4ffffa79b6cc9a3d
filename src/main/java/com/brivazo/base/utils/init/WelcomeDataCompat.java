package com.brivazo.base.utils.init;

import com.brivazo.base.data.MGWelcomeData;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome list as the content service (MCE) sends it, and its conversion to the app's welcome
 * entries: the content's startTime/endTime are the entry's start/end, its image and link the
 * entry's img and activityOpUrl, and its position in the list the entry's index.
 */
public class WelcomeDataCompat {

    public static class WelcomeImageData {
        public String mt_id;
        public String mt_name;
        public String acm;
        public int type;
        public String image;
        public String link;
        public String videoUrl;
        public String bottomBannerUrl;
        public String shortVideoLayoutStyle;
        public boolean isAd;
        public long startTime;
        public long endTime;
        public int duration;
        public String isShowForeground;
        public int showForegroundDuration;
        public int showTime;
    }

    /** Null for a null list; items that are not welcome content are skipped. */
    public static List<MGWelcomeData.WelcomeImageListData> convertFrom(List<?> list) {
        if (list == null) {
            return null;
        }
        List<MGWelcomeData.WelcomeImageListData> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof WelcomeImageData)) {
                continue;
            }
            WelcomeImageData item = (WelcomeImageData) list.get(i);
            MGWelcomeData.WelcomeImageListData data = new MGWelcomeData.WelcomeImageListData();
            data.mt_id = item.mt_id;
            data.mt_name = item.mt_name;
            data.acm = item.acm;
            data.index = i;
            data.type = item.type;
            data.img = item.image;
            data.activityOpUrl = item.link;
            data.videoUrl = item.videoUrl;
            data.bottomBannerUrl = item.bottomBannerUrl;
            data.shortVideoLayoutStyle = item.shortVideoLayoutStyle;
            data.ad = item.isAd;
            data.start = item.startTime;
            data.end = item.endTime;
            data.duration = item.duration;
            data.isShowForeground = item.isShowForeground;
            data.showForegroundDuration = item.showForegroundDuration;
            data.showTime = item.showTime;
            result.add(data);
        }
        return result;
    }
}
