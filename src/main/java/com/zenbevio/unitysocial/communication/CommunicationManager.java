package com.zenbevio.unitysocial.communication;

/**
 * Process-wide helper for the SDK's communication. delay blocks the calling thread, which is the
 * tracker's own thread when it waits before flushing buffered requests.
 */
public class CommunicationManager {
    private static class InstanceHolder {
        static final CommunicationManager instance = new CommunicationManager();
    }

    public static CommunicationManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns early if the thread is interrupted, and keeps its interrupt status.
     */
    public void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }
}
