/*
 * Exercises Queue navigation and editing on a fresh queue of three songs, a, b and c, built before
 * each test. The tests cover next and previous under each repeat mode and with shuffle, how
 * removal moves the current position, the repeat-mode cycle, duplicate adds and out-of-range
 * positions. assertMove sets a start position, takes one step and checks both the returned flag
 * and the new position.
 */
package com.dalteto.dj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dalteto.dj.AppTestBase;
import com.dalteto.dj.data.QueueTerminal;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class QueueTest extends AppTestBase {
    private Queue queue;

    @Before
    public void queueThreeSongs() throws Exception {
        // requestNew gives a new empty queue for each test, so positions 0, 1 and 2 are a.mp3,
        // b.mp3 and c.mp3 in the order they are added.
        queue = QueueTerminal.requestNew();
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            queue.add(Harmony.getByUri(Uri.fromFile(file(storage(), name, 1))));
        }
    }

    /**
     * goesOn is what next() or previous() returns: true when playback should continue, false when
     * it should stop past an end.
     */
    private void assertMove(boolean forward, int from, int to, boolean goesOn) {
        queue.setCurrentPosition(from);
        assertEquals(goesOn, forward ? queue.next() : queue.previous());
        assertEquals(to, queue.getCurrentPosition());
    }

    @Test
    public void allStepsInTheMiddleAndWrapsAtBothEnds() {
        // No mode is set here, so the default ALL applies: steps wrap, going forward from 2 to 0
        // and backward from 0 to 2, and both report true.
        assertMove(true, 0, 1, true);
        assertMove(true, 2, 0, true);
        assertMove(false, 1, 0, true);
        assertMove(false, 0, 2, true);
    }

    @Test
    public void oneStaysAndNoneStepsButSaysStopPastTheEnds() {
        queue.setRepeatMode(Queue.RepeatMode.ONE);
        // ONE keeps the position in both directions and still reports true.
        assertMove(true, 1, 1, true);
        assertMove(false, 1, 1, true);

        queue.setRepeatMode(Queue.RepeatMode.NONE);
        assertMove(true, 1, 2, true);
        // NONE still wraps the position from 2 to 0, but returns false so playback stops; backward
        // from 0 to 2 does the same.
        assertMove(true, 2, 0, false);
        assertMove(false, 1, 0, true);
        assertMove(false, 0, 2, false);
    }

    @Test
    public void shufflePicksEveryPositionAndOnlyThose() {
        queue.setRepeatMode(Queue.RepeatMode.NONE);
        queue.setShuffle(true);
        Set<Integer> picked = new HashSet<>();
        // Sixty alternating next and previous calls under shuffle with NONE must all return true
        // and together land on each of 0, 1 and 2, and on nothing else.
        for (int i = 0; i < 60; i++) {
            assertTrue(i % 2 == 0 ? queue.next() : queue.previous());
            picked.add(queue.getCurrentPosition());
        }
        assertEquals(Set.of(0, 1, 2), picked);
    }

    @Test
    public void removingKeepsThePositionOnTheSameTrackOrTheNewLastOne() {
        // Trace: at position 2 (c), removing a shifts c to index 1 and the position follows it.
        // Removing c, the current track, leaves only b, so the position moves to the new last
        // index, 0. Removing b empties the queue, and the position is 0.
        queue.setCurrentPosition(2);
        queue.remove(queue.getAt(0));
        assertEquals("c.mp3", new File(queue.getCurrent().getPath()).getName());
        queue.remove(queue.getAt(1));
        assertEquals("b.mp3", new File(queue.getCurrent().getPath()).getName());
        queue.remove(queue.getAt(0));
        assertEquals(0, queue.getCurrentPosition());
    }

    @Test
    public void repeatModeCyclesAllOneNone() {
        // The cycle is ALL to ONE to NONE and back to ALL.
        assertEquals(Queue.RepeatMode.ONE, Queue.RepeatMode.ALL.next());
        assertEquals(Queue.RepeatMode.NONE, Queue.RepeatMode.ONE.next());
        assertEquals(Queue.RepeatMode.ALL, Queue.RepeatMode.NONE.next());
    }

    @Test
    public void theSameHarmonyIsAddedOnceAndPositionsPastTheEndAreIgnored() throws Exception {
        // a.mp3 is already queued, and getByUri returns its stored harmony, so add reports false
        // and the size stays 3.
        assertFalse(queue.add(Harmony.getByUri(Uri.fromFile(new File(storage(), "a.mp3")))));
        assertEquals(3, queue.getSize());
        queue.setCurrentPosition(1);
        // With three songs, position 3 is past the end and is ignored, so the position stays on 1
        // (b.mp3).
        queue.setCurrentPosition(3);
        assertEquals(1, queue.getCurrentPosition());
        assertEquals("b.mp3", new File(queue.getCurrent().getPath()).getName());
    }
}
