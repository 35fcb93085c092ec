/*
 * A process-wide counter that hands out request codes.
 */
package com.mivorio.dev516441.app513259;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that differ from each other, so that each PendingIntent a screen makes
 * stays its own.
 */
public final class IdGenerator {
    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        // Starts at 1 and rises by one on each call; the atomic increment stops concurrent callers
        // from getting the same value.
        return lastId.incrementAndGet();
    }
}
