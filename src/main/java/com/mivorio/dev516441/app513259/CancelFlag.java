/*
 * A Cancellable that holds nothing but one volatile flag, which a worker polls.
 */
package com.mivorio.dev516441.app513259;

/**
 * A Cancellable that is only its flag: the cache services hand it to AudioCacheMap.save and load,
 * and set it from the main thread to stop them.
 */
class CancelFlag implements Cancellable {
    /**
     * Volatile so that a cancel set on the main thread is seen at the worker's next check.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
