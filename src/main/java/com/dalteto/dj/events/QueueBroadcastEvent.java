package com.dalteto.dj.events;

import com.dalteto.dj.core.Queue;

/**
 * QueueBroadcastEvent
 * == Properties ==
 * queue - the Current Active Queue
 */
public class QueueBroadcastEvent {
    /**
     * Holds the service's own Queue reference, so changes made through it reach playback.
     */
    public final Queue queue;

    public QueueBroadcastEvent(Queue queue) {
        this.queue = queue;
    }
}
