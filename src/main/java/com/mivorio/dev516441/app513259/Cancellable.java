/*
 * A contract for cooperative stopping: one thread calls cancel, and the running task polls
 * isCancelled.
 */
package com.mivorio.dev516441.app513259;

/**
 * A task that another thread can ask to stop. The task checks isCancelled() as it runs.
 */
public interface Cancellable {
    void cancel();

    boolean isCancelled();
}
