package com.brivazo.videoplayer.component.goods;

import java.util.List;

/**
 * Implemented by video data that carries goods: one item for each time range of the video.
 */
public interface DataProducer {
    List<? extends ProducerCallback> getItems();

    /**
     * A product shown while the video plays from getStartTime to getEndTime (seconds).
     */
    interface ProducerCallback {
        String getTitle();

        String getPrice();

        String getPromotionPrice();

        String getImageUrl();

        String getLink();

        long getStartTime();

        long getEndTime();

        String getTrackData();
    }
}
