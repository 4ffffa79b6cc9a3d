package com.brivazo.videoplayer;

/**
 * A component set up in a way the player can't use.
 */
public class VideoException extends RuntimeException {
    public VideoException(String message) {
        super(message);
    }
}
