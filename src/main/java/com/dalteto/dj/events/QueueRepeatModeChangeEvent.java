/*
 * Carries the repeat mode; PlayServiceLite posts it with the queue's mode after each toggle.
 */
package com.dalteto.dj.events;

import com.dalteto.dj.core.Queue;

/**
 * QueueRepeatModeChangeEvent
 * == Properties ==
 * RepeatMode newMode
 */
public class QueueRepeatModeChangeEvent {
    public final Queue.RepeatMode mode;

    public QueueRepeatModeChangeEvent(Queue.RepeatMode mode) {
        this.mode = mode;
    }
}
