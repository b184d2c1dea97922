/*
 * Handle for try-with-resources that keeps the LockService, the lock names and whether the lock
 * was actually taken. close hands all names to unlock in one call.
 */
package com.mimevan.framework.model;

import com.google.common.collect.Lists;
import com.mimevan.framework.coreservice.LockService;

import java.util.List;

/**
 * The names taken by LockService.lock; close releases them.
 */
public class LyLock implements AutoCloseable {
    private final LockService lockService;
    private final List<String> lockNames;
    private final boolean locked;

    public LyLock(LockService lockService, List<String> lockNames, boolean locked) {
        this.lockService = lockService;
        this.lockNames = lockNames;
        this.locked = locked;
    }

    public LyLock(LockService lockService, String lockName, boolean locked) {
        this(lockService, Lists.newArrayList(lockName), locked);
    }

    @Override
    public void close() {
        // A handle created with locked false releases nothing, so a failed acquisition never
        // unlocks names held by others.
        if (locked) {
            lockService.unlock(lockNames);
        }
    }
}
