/*
 * Checks Harmony.getByUri, which turns a file uri into a stored Harmony. A music file yields a
 * record named after the file and tagged with its parent folder, and a second lookup returns the
 * same uid from HarmonyTerminal's store. Files that are not music give null and leave nothing
 * stored.
 */
package com.dalteto.dj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dalteto.dj.AppTestBase;
import com.dalteto.dj.data.HarmonyTerminal;

import org.junit.Test;

import java.io.File;

public class HarmonyTest extends AppTestBase {

    @Test
    public void aMusicFileIsStoredOnceAndFoundAgain() throws Exception {
        // The upper-case ".MP3" must still be accepted, and the parent folder "Rock" becomes the
        // harmony tag.
        Uri uri = Uri.fromFile(file(new File(storage(), "Rock"), "Song.MP3", 1));
        Harmony harmony = Harmony.getByUri(uri);
        assertEquals("Song.MP3", harmony.getName());
        assertEquals("Rock", harmony.getHarmonyTag());

        // The second lookup must give the same uid, so no duplicate record is made, and the store
        // maps that uid back to the same media uri.
        Harmony again = Harmony.getByUri(uri);
        assertEquals(harmony.getUid(), again.getUid());
        assertEquals(uri, HarmonyTerminal.getInstance().getHarmony(harmony.getUid()).getMediaUri());
    }

    @Test
    public void filesThatAreNotMusicAreRefusedAndNotStored() throws Exception {
        // The rejected names cover a text file, a name with no extension and the near-miss
        // extensions "mp" and "a".
        for (String name : new String[]{"notes.txt", "LICENSE", "song.mp", "clip.a"}) {
            Uri uri = Uri.fromFile(file(storage(), name, 1));
            assertNull(name, Harmony.getByUri(uri));
            assertNull(name, HarmonyTerminal.getInstance().getFactory().getHarmony(uri));
        }
    }
}
