package com.brivazo.base.data.publish;

import java.io.Serializable;

/**
 * A video post's data; its cover is kept with the publish draft.
 */
public class VideoLifeStyleData {

    /** The cover picked for the video. */
    public static class VideoCover implements Serializable {
    }
}
