/*
 * Sends ServiceCommand intents to PlayServiceLite through startService and checks their effects.
 * It covers toasts for an empty queue, which file is playing, notifications after playback ends,
 * and that commands with missing or wrongly typed data are ignored. send starts the service with
 * the command and then calls deliver(), and each assertion runs only after both.
 */
package com.dalteto.dj.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.net.Uri;

import com.dalteto.dj.AppTestBase;
import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayServiceLiteTest extends AppTestBase {

    private void send(String command, Object data) {
        RuntimeEnvironment.getApplication().startService(commandIntent(command, data));
        deliver();
    }

    @Test
    public void playingOrSkippingAnEmptyQueueTellsTheUserAndMakesNoPlayer() {
        // On an empty default queue, play shows the "add some file" toast. Across the four
        // commands sent, three toasts are counted and no player is created.
        send(ServiceCommand.COMMAND_PLAY, null);
        assertEquals("Please add some file to start!", toast());
        send(ServiceCommand.COMMAND_TOGGLE_SHUFFLE, null);
        send(ServiceCommand.COMMAND_NEXT, null);
        send(ServiceCommand.COMMAND_PREVIOUS, null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(players.isEmpty());
    }

    @Test
    public void endingPlaybackWhilePlayingLeavesNoNotification() throws Exception {
        Queue.getDefault().add(Harmony.getByUri(Uri.fromFile(file(storage(), "a.mp3", 1))));
        send(ServiceCommand.COMMAND_PLAY, null);
        assertEquals("a.mp3", playing());
        // Ending playback leaves nothing playing and removes every notification.
        send(ServiceCommand.COMMAND_END_PLAYBACK, null);
        assertNull(playing());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void commandsWithoutTheirDataOrTokenChangeNothing() throws Exception {
        Queue queue = Queue.getDefault();
        queue.add(Harmony.getByUri(Uri.fromFile(file(storage(), "a.mp3", 1))));
        queue.add(Harmony.getByUri(Uri.fromFile(file(storage(), "b.mp3", 1))));
        service = Robolectric.buildService(PlayServiceLite.class).create();
        // A null intent must still be handled, and the service asks to be restarted
        // (START_STICKY).
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));

        // SET_QUEUE with no data, a queue position given as the String "1" instead of an int, and
        // a media position with no data all create no player and leave the position at 0.
        send(ServiceCommand.COMMAND_SET_QUEUE, null);
        send(ServiceCommand.COMMAND_PLAY_AT_QUEUE_POSITION, "1");
        send(ServiceCommand.COMMAND_PLAY_AT_MEDIA_POSITION, null);
        assertTrue(players.isEmpty());
        assertEquals(0, queue.getCurrentPosition());

        // The int 1 plays b.mp3, and afterwards neither a String in place of a queue nor an
        // unknown command name changes what is playing.
        send(ServiceCommand.COMMAND_PLAY_AT_QUEUE_POSITION, 1);
        assertEquals("b.mp3", playing());
        send(ServiceCommand.COMMAND_SET_QUEUE, "not a queue");
        assertEquals("b.mp3", playing());
        send("_command_unknown", null);
        assertEquals("b.mp3", playing());
    }
}
