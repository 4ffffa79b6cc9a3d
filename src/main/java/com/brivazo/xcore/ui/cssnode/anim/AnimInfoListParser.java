package com.brivazo.xcore.ui.cssnode.anim;

import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the key frames of animate(frames, option); entries that are not objects are skipped.
 */
public class AnimInfoListParser {
    public static List<AnimInfo> parse(JSArray frames) {
        List<AnimInfo> infos = new ArrayList<>();
        for (Object frame : frames) {
            if (frame instanceof JSObject) {
                infos.add(AnimInfoParser.parse((JSObject) frame));
            }
        }
        return infos;
    }
}
