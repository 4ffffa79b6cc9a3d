package com.brivazo.mwpsdk.pipeline;

import com.brivazo.wtpipeline.Cancelable;

/**
 * A cancel action with the tag of the stage that added it.
 */
public class TaggedCancelable implements Cancelable {

    private final String tag;
    private final Cancelable delegate;

    public TaggedCancelable(String tag, Cancelable delegate) {
        this.tag = tag;
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public String toString() {
        return "TaggedCancelable{" + tag + '}';
    }
}
