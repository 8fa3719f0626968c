package com.dalteto.dj.events;

/**
 * PlayStateUpdateEvent
 * == Properties ==
 * isPlaying - Current Play State
 */
public class PlayStateUpdateEvent {
    /**
     * False whenever the service has no usable MediaPlayer, including after release.
     */
    public final boolean isPlaying;

    public PlayStateUpdateEvent(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
