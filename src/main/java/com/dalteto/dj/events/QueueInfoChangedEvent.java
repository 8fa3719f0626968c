package com.dalteto.dj.events;

/**
 * QueueInfoChangedEvent
 * == Properties ==
 * The associated Queue-uid
 */
public class QueueInfoChangedEvent {
    /**
     * QueueTerminal removes the cached Queue with this uid on receipt.
     */
    public final String uid;

    public QueueInfoChangedEvent(String uid) {
        this.uid = uid;
    }
}
