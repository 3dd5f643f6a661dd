package com.meizu.common.alphame;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A callback of AlphaMe, known to the service by an id unique in this process.
 */
public abstract class Receiver {
    private static final AtomicInteger sNextId = new AtomicInteger();
    private final int mId = sNextId.incrementAndGet();

    public int getId() {
        return mId;
    }
}
