package com.brivazo.xcore.ui.cssnode.anim;

import com.brivazo.jscore.core.JSObject;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the option of animate(frames, option): duration and delay in ms, easing, iterations.
 * Each option gets an id, the event name the node is sent when the animation ends.
 */
public class AnimOptionParser {
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    public static AnimInfo.Option parse(JSObject option) {
        AnimInfo.Option parsed = new AnimInfo.Option();
        parsed.id = "animend" + LAST_ID.incrementAndGet();
        if (option == null) {
            return parsed;
        }
        if (option.get("duration") instanceof Number) {
            parsed.duration = ((Number) option.get("duration")).longValue();
        }
        if (option.get("delay") instanceof Number) {
            parsed.delay = ((Number) option.get("delay")).longValue();
        }
        if (option.get("iterations") instanceof Number) {
            parsed.iterations = ((Number) option.get("iterations")).intValue();
        }
        if (option.get("easing") != null) {
            parsed.easing = option.get("easing").toString();
        }
        return parsed;
    }
}
