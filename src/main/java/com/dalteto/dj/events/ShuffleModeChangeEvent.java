package com.dalteto.dj.events;

/**
 * ShuffleModeChangeEvent
 * == Properties ==
 * isShuffleOn - The Shuffle Mode
 */
public class ShuffleModeChangeEvent {
    /**
     * The shuffle state after toggling, read back from the queue.
     */
    public final boolean isShuffleOn;

    public ShuffleModeChangeEvent(boolean isShuffleOn) {
        this.isShuffleOn = isShuffleOn;
    }
}
