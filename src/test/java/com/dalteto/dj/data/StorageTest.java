/*
 * Tests the storage layer. It covers QueueTerminal's cached default queue and its reload after an
 * event, QueueFactory's queue rows, harmony relations and key/value settings, and HarmonyPref's
 * key/value settings. In the first test the order of calls matters: posting QueueInfoChangedEvent
 * for the default uid makes the next getDefaultQueue return a new object, read back with the same
 * uid and name.
 */
package com.dalteto.dj.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalteto.dj.AppTestBase;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.events.QueueInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StorageTest extends AppTestBase {

    @Test
    public void theDefaultQueueIsMadeOnceAndFoundAgain() {
        Queue made = QueueTerminal.getDefaultQueue();
        assertEquals("Default Playlist", made.getName());
        // The second call returns the same object, so the default queue is cached, not rebuilt.
        assertSame(made, QueueTerminal.getDefaultQueue());

        EventBus.getDefault().post(new QueueInfoChangedEvent(made.uid));
        Queue reloaded = QueueTerminal.getDefaultQueue();
        assertNotSame(made, reloaded);
        assertEquals(made.uid, reloaded.uid);
        assertEquals("Default Playlist", reloaded.getName());
        // Still exactly one stored queue id, so the reload inserted no second default.
        assertEquals(1, QueueTerminal.getSession().getFactory().getQueueIdArray().length);

        // After requestNew and a cleared cache, getDefaultQueue resolves to the newly requested
        // queue's uid.
        Queue newer = QueueTerminal.requestNew();
        QueueTerminal.getSession().clearQueueCache();
        assertEquals(newer.uid, QueueTerminal.getDefaultQueue().uid);
    }

    @Test
    public void queueFactoryStoresQueuesAndTheirHarmonies() {
        QueueFactory factory = new QueueFactory(RuntimeEnvironment.getApplication());
        // Naming an id that was never inserted creates no row, so getQueue still gives null.
        factory.setQueueName("never-inserted", "Ghost");
        assertNull(factory.getQueue("never-inserted"));

        factory.insertQueue("q");
        factory.setQueueName("q", "Road");
        factory.setQueueDescription("q", "Driving");
        factory.setQueueRepeatMode("q", Queue.RepeatMode.NONE);
        factory.setShuffleMode("q", true);
        // Two relations are added and h1 is removed, which leaves the single harmony id that is
        // counted below.
        factory.addHarmonyRelation("q", "h1");
        factory.addHarmonyRelation("q", "h2");
        factory.removeRelation("q", "h1");
        Queue queue = factory.getQueue("q");
        assertEquals("Road", queue.getName());
        assertEquals("Driving", queue.getDescription());
        assertEquals(Queue.RepeatMode.NONE, queue.getRepeatMode());
        assertTrue(queue.isShuffleOn());
        assertEquals(1, factory.getHuidArray("q").length);

        // Shuffle can be turned back off, and removeQueue deletes the row so getQueue returns
        // null.
        factory.setShuffleMode("q", false);
        assertFalse(factory.getQueue("q").isShuffleOn());
        factory.removeQueue("q");
        assertNull(factory.getQueue("q"));
    }

    @Test
    public void queueFactoryKeepsTheFirstDefaultAndUpdatesOnlyStoredKeys() {
        QueueFactory factory = new QueueFactory(RuntimeEnvironment.getApplication());
        // The first default given for an absent key is kept, so "second" is ignored, while
        // updateValue replaces a stored value.
        assertEquals("first", factory.getValue("key", "first"));
        assertEquals("first", factory.getValue("key", "second"));
        factory.updateValue("key", "third");
        assertEquals("third", factory.getValue("key", "fourth"));

        // "unknown" was never stored, so this update has no effect and the later read returns its
        // fallback.
        factory.updateValue("unknown", "value");
        assertEquals("fallback", factory.getValue("unknown", "fallback"));
    }

    @Test
    public void harmonyPrefInsertsThenUpdatesAValue() {
        HarmonyPref pref = new HarmonyPref(RuntimeEnvironment.getApplication());
        assertEquals("root", pref.getValue("home", "root"));
        // A second update overwrites the first, and a new HarmonyPref on the same application
        // reads "/rock", so the value is stored, not held in the instance.
        pref.updateValue("home", "/music");
        assertEquals("/music", pref.getValue("home", "root"));
        pref.updateValue("home", "/rock");
        assertEquals("/rock", new HarmonyPref(RuntimeEnvironment.getApplication()).getValue("home", null));
    }
}
