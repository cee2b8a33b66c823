package com.bytedance.im.core.model;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the models a page holds while it is open. It keeps the sequence ids of the requests
 * the model sent, until the page unregisters it.
 */
public abstract class LifeModel {

    private final Set<Long> mSeqs = new CopyOnWriteArraySet<>();

    protected void addSeq(long seq) {
        // -1 is what a handler returns for a request it did not send.
        if (seq > 0) {
            mSeqs.add(seq);
        }
    }

    public void unregister() {
        mSeqs.clear();
    }
}
