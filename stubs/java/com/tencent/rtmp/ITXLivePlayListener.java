package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for Tencent LiteAV's player listener (the SDK is not served): the events of a
 * TXLivePlayer (see its class comment) and its network status (VIDEO_WIDTH, VIDEO_HEIGHT).
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
