/*
 * Pairs a command name with an optional payload; PlayServiceLite.processCommand matches
 * selectedCommand against these constants, so each value must stay distinct.
 */
package com.dalteto.dj.prime;

/**
 * ServiceCommand
 * Acknowledged By PlayServiceLite
 */
public class ServiceCommand {

    //broadcast command
    public static final String COMMAND_BROADCAST_QUEUE = "_command_broadcast_queue";
    public static final String COMMAND_BROADCAST_PLAY_STATE = "_command_broadcast_play_state";

    //execution commands
    public static final String COMMAND_SET_QUEUE = "_command_set_queue";
    /**
     * Needs an Integer payload naming the queue position to play.
     */
    public static final String COMMAND_PLAY_AT_QUEUE_POSITION = "_command_play_at_queue_position";
    /**
     * Needs an Integer payload in milliseconds, applied only while playing.
     */
    public static final String COMMAND_PLAY_AT_MEDIA_POSITION = "_command_play_at_media_position";
    public static final String COMMAND_START_LOOP = "_command_start_loop";
    public static final String COMMAND_STOP_LOOP = "_command_stop_loop";
    public static final String COMMAND_PLAY = "_command_play";
    public static final String COMMAND_PAUSE = "_command_pause";
    public static final String COMMAND_PREVIOUS = "_command_previous";
    public static final String COMMAND_NEXT = "_command_next";
    public static final String COMMAND_TOGGLE_REPEAT = "_command_toggle_repeat";
    public static final String COMMAND_TOGGLE_SHUFFLE = "_command_toggle_shuffle";
    /**
     * Releases the player, clears the notification and stops the service.
     */
    public static final String COMMAND_END_PLAYBACK = "_command_endPlayback";

    public static final String SHAREABLE_KEY = "_shareable_key";

    public final String selectedCommand;
    /**
     * May be null; only the set-queue and two position commands read it, each checking its type
     * first.
     */
    public final Object dataObject;

    public ServiceCommand(String command, Object dataObject) {
        this.selectedCommand = command;
        this.dataObject = dataObject;
    }
}
