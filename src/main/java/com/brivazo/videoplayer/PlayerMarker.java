package com.brivazo.videoplayer;

/**
 * PlayerMarker, like a tag, to identify what is a video player.
 */
public interface PlayerMarker {
}
