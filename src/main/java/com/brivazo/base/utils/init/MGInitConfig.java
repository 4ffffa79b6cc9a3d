package com.brivazo.base.utils.init;

import com.brivazo.base.data.MGWelcomeData;
import com.brivazo.houstonsdk.HoustonStub;

/**
 * The app's start-up settings from the config center (group "init"): the share channels the share
 * sheet offers (button ids, default QQ, WeChat, Qzone, Moments, Weibo) and the welcome list shipped
 * with them, used until the content service's list has been fetched.
 */
public class MGInitConfig {
    private static final MGInitConfig INSTANCE = new MGInitConfig();

    private final HoustonStub<int[]> share = new HoustonStub<>("init", "share", int[].class, new int[]{1, 2, 3, 4, 5});
    private final HoustonStub<MGWelcomeData> welcome = new HoustonStub<>("init", "welcome", MGWelcomeData.class, null);

    public static MGInitConfig getInstance() {
        return INSTANCE;
    }

    public int[] getShare() {
        return share.getEntity();
    }

    public MGWelcomeData getWelcomeData() {
        return welcome.getEntity();
    }
}
