package com.dalteto.dj.events;

/**
 * PlayPositionChangeEvent
 * == Properties ==
 * Current Position in milis and Total Position in milis
 */
public class PlayPositionChangeEvent {
    /**
     * Posted about every 500 ms from PlayServiceLite's loop thread, not the main thread.
     */
    public final int max;
    public final int current;

    /**
     * @param max     in milis
     * @param current in milis
     */
    public PlayPositionChangeEvent(int max, int current) {
        this.max = max;
        this.current = current;
    }
}
