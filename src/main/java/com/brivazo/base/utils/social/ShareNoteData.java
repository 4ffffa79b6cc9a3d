/*
 * Holds a note's time, its emotion and background picture URLs, and its share text.
 */
package com.brivazo.base.utils.social;

/**
 * A note (componentId 4).
 */
public class ShareNoteData extends ComponentShareData {
    public long noteTime;
    public String emotionUrl;
    public String backUrl;
    public String noteShareContent;
}
