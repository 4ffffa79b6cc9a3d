/*
 * Shared helpers for valves. They provide a platform logger captured at class initialization, plus
 * accessors over a flow's result and attributes. The valve trace StringBuilder is created lazily
 * under "_tag_log_valve_pipe", and the sequence id is read from "_seq_id".
 */
package com.brivazo.mwpsdk.valve;

import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.RemoteContextImpl;
import com.brivazo.wtpipeline.Flow;

import java.util.Map;

abstract class ValveBase {
    protected static final PlatformRegistry.PlatformLogger log = PlatformRegistry.getPlatform().getLogger();

    // Collects the names of the valves a pipe has passed, kept in the pipe's attributes
    @SuppressWarnings("unchecked")
    static StringBuilder getLogBuilder(Flow pipe) {
        Map<String, Object> attrs = pipe.getAttributes();
        StringBuilder r = (StringBuilder)attrs.get("_tag_log_valve_pipe");
        if (r == null) {
            r = new StringBuilder();
            attrs.put("_tag_log_valve_pipe", r);
        }
        return r;
    }

    static RemoteContextImpl getRemoteContext(Flow pipe) {
        return pipe.getResult();
    }

    @SuppressWarnings("unchecked")
    static <T> T getAttribute(RemoteContextImpl context, String key) {
        // Returns null both when the key is absent and when it maps to null. The cast to T is
        // unchecked.
        if (context.getAttributes().containsKey(key)) {
            final Object result = context.getAttributes().get(key);
            if (result != null) {
                return (T)result;
            }
        }
        return null;
    }

    static int getSeqId(Flow pipe) {
        if (pipe.getAttributes().containsKey("_seq_id")) {
            // The stored value must be an Integer, since it is unboxed; absence yields -1.
            return (Integer)pipe.getAttributes().get("_seq_id");
        }
        return -1;
    }

}
