package com.brivazo.mwpsdk.session;

import com.brivazo.wtpipeline.LabeledFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the calls that got FAIL_BIZ_SESSION_INVALID while the app refreshes the login. After the
 * login each of them jumps back to the tag's stage, so it is sent again with the new session.
 */
public final class SessionRecorder {

    private static final List<LabeledFlow> waiting = new ArrayList<LabeledFlow>();
    private static volatile String tag;

    private SessionRecorder() {
    }

    public static void setTag(String label) {
        tag = label;
    }

    public static void record(LabeledFlow flow) {
        synchronized (waiting) {
            waiting.add(flow);
        }
    }

    public static void resumeAll() {
        List<LabeledFlow> flows;
        synchronized (waiting) {
            flows = new ArrayList<LabeledFlow>(waiting);
            waiting.clear();
        }
        for (LabeledFlow flow : flows) {
            flow.jumpTo(tag);
        }
    }
}
