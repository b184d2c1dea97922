package com.mimevan.framework.model;

/**
 * The owner of a Redis lock, stored as JSON: host IP, thread id, timeout and the time it was taken.
 */
public class LockResource {
    private String ip;
    private long threadId;
    private long timeout;
    private long time;

    public LockResource(String ip, long threadId, long timeout) {
        this.ip = ip;
        this.threadId = threadId;
        this.timeout = timeout;
        this.time = System.currentTimeMillis();
    }

    /**
     * Thread ids repeat across hosts, so a match needs the same host as well as the same id.
     */
    public boolean isSameThread(LockResource other) {
        return isSameThread(other.ip, other.threadId);
    }

    public boolean isSameThread(String ip, long threadId) {
        // A null ip never matches, even against null.
        return this.threadId == threadId && this.ip != null && this.ip.equals(ip);
    }

    public boolean isExpired() {
        // The timeout is in milliseconds from construction. The lock expires only when that much
        // time has strictly passed.
        return System.currentTimeMillis() - time > timeout;
    }
}
