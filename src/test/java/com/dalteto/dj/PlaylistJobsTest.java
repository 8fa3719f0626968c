/*
 * Checks the playlists grid and the queue detail screen over a default queue holding a.mp3 and
 * b.mp3. Setup fills the queue but leaves starting the app to each test, because one test first
 * makes a second queue. Results are read both from the grid's cards and, through storedQueues,
 * from storage.
 */
package com.dalteto.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.ui.activity.QueueDetailActivity;
import com.dalteto.dj.ui.fragment.ListOfPlaylistFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PlaylistJobsTest extends AppTestBase {
    private Queue first;

    @Before
    public void queueTwoSongs() throws Exception {
        first = Queue.getDefault();
        first.add(Harmony.getByUri(Uri.fromFile(file(storage(), "a.mp3", 1))));
        first.add(Harmony.getByUri(Uri.fromFile(file(storage(), "b.mp3", 1))));
    }

    /**
     * Presses the positive button of the latest dialog, which is the confirmation that clear and
     * delete wait for.
     */
    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void addButtonMakesAQueueThatCreateKeepsAndCancelRemoves() {
        startMain();
        showTab(1);
        assertEquals("2 Music", text(card("Default Playlist"), R.id.textView_queueInfo));
        // Create adds a card showing 0 Music, and the new queue's id is stored after the
        // default's, at index 1.
        click(tab(ListOfPlaylistFragment.class).findViewById(R.id.fab_add));
        fillQueueDialog("Road", "Songs for driving", R.id.button_create);
        assertEquals(2, grid().getAdapter().getItemCount());
        View road = card("Road");
        assertEquals("Songs for driving", text(road, R.id.textView_des));
        assertEquals("0 Music", text(road, R.id.textView_queueInfo));
        String roadUid = storedQueues().getQueueIdArray()[1];
        assertEquals("Road", storedQueues().getQueue(roadUid).getName());

        click(tab(ListOfPlaylistFragment.class).findViewById(R.id.fab_add));
        // Cancel stores nothing: the grid still counts two items and keeps a single item
        // decoration.
        fillQueueDialog("Gone", "", R.id.button_cancel);
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(2, storedQueues().getQueueIdArray().length);
        assertEquals(1, grid().getItemDecorationCount());
    }

    @Test
    public void optionsMenuEditsClearsAndDeletesTheQueue() {
        startMain();
        showTab(1);
        pick(card("Default Playlist"), R.id.action_edit);
        fillQueueDialog("Mine", "Best of", R.id.button_create);
        assertEquals("Best of", text(card("Mine"), R.id.textView_des));
        assertEquals("Mine", storedQueues().getQueue(first.uid).getName());

        // Clear changes nothing until it is confirmed: two uids stay stored, then none remain.
        pick(card("Mine"), R.id.action_clear);
        assertEquals(2, storedQueues().getHuidArray(first.uid).length);
        confirm();
        assertEquals(0, storedQueues().getHuidArray(first.uid).length);
        assertEquals("0 Music", text(card("Mine"), R.id.textView_queueInfo));

        // Delete also waits for the confirmation, then leaves the grid empty and the stored queue
        // gone.
        pick(card("Mine"), R.id.action_delete);
        confirm();
        assertEquals(0, grid().getAdapter().getItemCount());
        assertNull(storedQueues().getQueue(first.uid));
    }

    @Test
    public void queueDetailShowsTheQueueAndItsPlayButtonHandsItToTheService() throws Exception {
        // Road is made beside the default, and the default is set to the first queue. The check at
        // the end then shows that playing Road changed it.
        Queue road = QueueTerminal.requestNew();
        road.setName("Road");
        road.add(Harmony.getByUri(Uri.fromFile(file(storage(), "c.mp3", 1))));
        QueueTerminal.updateDefaultQueue(first.uid);
        startMain();
        showTab(1);

        // Robolectric only records the started intent, so the test builds the detail screen from
        // it by hand.
        click(card("Road").findViewById(R.id.linearLayout_holder));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QueueDetailActivity detail = Robolectric.buildActivity(QueueDetailActivity.class, open).setup().get();
        assertEquals("Road", text(detail.getWindow().getDecorView(), R.id.textView_queueName));
        assertEquals("1 Music", text(detail.getWindow().getDecorView(), R.id.textView_queueInfo));
        assertEquals(1, ((ListView) detail.findViewById(R.id.listView)).getCount());
        click(word(detail.getWindow().getDecorView(), "Back"));
        assertTrue(detail.isFinishing());

        // A fresh detail screen from the same intent is used for Play, since Back finished the
        // first one.
        detail = Robolectric.buildActivity(QueueDetailActivity.class, open).setup().get();
        assertFalse(detail.isFinishing());
        click(word(detail.getWindow().getDecorView(), "Play"));
        assertTrue(detail.isFinishing());
        assertEquals("c.mp3", playing());
        // Playing a queue from its detail screen makes it the default under DEFAULT_UID_KEY.
        assertEquals(road.uid, storedQueues().getValue(QueueTerminal.DEFAULT_UID_KEY, null));
    }
}
