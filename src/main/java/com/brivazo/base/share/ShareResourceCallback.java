package com.brivazo.base.share;

import com.brivazo.base.data.share.SHResource;

/**
 * A share card that takes the share resource (card icon, price image) once it has been fetched,
 * and tells its listener when it is ready to be drawn.
 */
public interface ShareResourceCallback {

    void onResourceReady(SHResource resource);

    interface OnPreparedListener {
        void onPrepared();

        void onFailed();
    }
}
