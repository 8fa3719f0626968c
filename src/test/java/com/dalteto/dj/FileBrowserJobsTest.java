/*
 * Checks the file browser tab against a small fixed tree of files. Each test begins with storage
 * holding a Music folder with c.ogg inside, plus a.txt, b.mp3 and d.WAV, and with the app open on
 * the files tab. Rows are found by their shown name and clicked through their holder view. Icons
 * are compared by the drawable resource they were made from. The tests cover sort order, size
 * tags, moving between folders, the refresh after a permission answer, the stored custom home, and
 * adding music files one at a time or a whole folder at once.
 */
package com.dalteto.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.HarmonyPref;
import com.dalteto.dj.data.HarmonyTerminal;
import com.dalteto.dj.ui.activity.MainActivity;
import com.dalteto.dj.ui.fragment.FileBrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class FileBrowserJobsTest extends AppTestBase {
    private File music;

    @Before
    public void makeFiles() throws Exception {
        // Sizes are chosen for the tags: 1536 bytes is exactly 1.5 KiB (1536 / 1024). d.WAV has an
        // upper-case extension, and add-all still counts it as music.
        music = new File(storage(), "Music");
        file(music, "c.ogg", 10);
        file(storage(), "b.mp3", 1536);
        file(storage(), "a.txt", 5);
        file(storage(), "d.WAV", 2048);
        // The files tab is page 2 of the pager, after the player and the playlists.
        startMain();
        showTab(2);
    }

    private ListView list() {
        return tab(FileBrowserFragment.class).findViewById(R.id.listView);
    }

    private String header(int id) {
        return text(tab(FileBrowserFragment.class), id);
    }

    private ImageButton button(int id) {
        return tab(FileBrowserFragment.class).findViewById(id);
    }

    /**
     * Scans the rows in list order and returns the matching row's holder, which is the view the
     * tests click. Fails the test when no row shows that name.
     */
    private View entry(String name) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            if (name.equals(text(row, R.id.textView_name))) {
                return row.findViewById(R.id.linearLayout_holder);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Drawables made from the same resource are different objects, so tests compare the resource
     * id the shadow recorded.
     */
    private static int icon(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.imageView_icon)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listsStorageSortedOpensFoldersAndRefreshesWhenPermissionIsGranted() throws Exception {
        assertEquals(storage().getName(), header(R.id.textView_name));
        assertEquals(storage().getAbsolutePath(), header(R.id.textView_path));
        ListView list = list();
        // Four entries with the folder first: Music at row 0 and b.mp3 at row 2.
        assertEquals(4, list.getCount());
        View folder = row(list, 0);
        assertEquals("Music", text(folder, R.id.textView_name));
        assertEquals(R.drawable.vector_folder_black_24px, icon(folder));
        // Folders show no size tag.
        assertEquals(View.GONE, folder.findViewById(R.id.textView_tag).getVisibility());
        View song = row(list, 2);
        assertEquals("b.mp3", text(song, R.id.textView_name));
        assertEquals(R.drawable.vector_description_black_24px, icon(song));
        assertEquals("1.5 KiB", text(song, R.id.textView_tag));

        click(entry("Music"));
        assertEquals("Music", header(R.id.textView_name));
        // Inside Music only c.ogg is listed; the up button then returns to the storage root.
        assertEquals(1, list().getCount());
        click(button(R.id.imageButton_up));
        assertEquals(storage().getAbsolutePath(), header(R.id.textView_path));

        MainActivity activity = main.get();
        // Starting the app asked for READ_EXTERNAL_STORAGE, and the test answers that request by
        // hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_PERMISSION_STORAGE, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // e.mp3 appears after the list was built, so the count shows whether a permission answer
        // reloads the folder. A denial keeps 4, while a grant, given to the shadow application
        // first, gives 5.
        file(storage(), "e.mp3", 1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(4, list().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(5, list().getCount());
    }

    @Test
    public void longPressOnHomeStoresTheFolderAndHomeGoesBackToIt() {
        ImageButton home = button(R.id.imageButton_home);
        // The home button shows one drawable at the storage root and another inside a different
        // folder. The test keeps both objects and expects them to be reused.
        Drawable ashed = home.getDrawable();
        click(entry("Music"));
        Drawable enabled = home.getDrawable();
        assertNotSame(ashed, enabled);

        // A long press stores the current folder under key_custom_home in HarmonyPref. Home is
        // then ashed again, because the shown folder is now the home.
        home.performLongClick();
        assertEquals(music.getAbsolutePath(),
                new HarmonyPref(RuntimeEnvironment.getApplication()).getValue("key_custom_home", null));
        assertSame(ashed, home.getDrawable());

        click(button(R.id.imageButton_up));
        assertSame(enabled, home.getDrawable());
        // From the root, home goes to the stored Music folder rather than to storage.
        click(home);
        assertEquals(music.getAbsolutePath(), header(R.id.textView_path));
        assertSame(ashed, home.getDrawable());
    }

    @Test
    public void tappingMusicFileAddsItOnceAndOtherFilesNothing() {
        // Tapping a music file adds it to the default queue, under the same uid that
        // HarmonyTerminal's factory gives for the file's Uri.
        click(entry("b.mp3"));
        assertEquals("Music added to queue!", toast());
        Queue queue = Queue.getDefault();
        assertEquals(1, queue.getSize());
        assertEquals("b.mp3", queue.getAt(0).getName());
        Uri uri = Uri.fromFile(new File(storage(), "b.mp3"));
        assertEquals(queue.getAt(0).getUid(),
                HarmonyTerminal.getInstance().getFactory().getHarmony(uri).getUid());

        click(entry("b.mp3"));
        assertEquals("Music already exists!", toast());
        // a.txt adds nothing, and the latest toast text is still the duplicate warning from the
        // tap before.
        click(entry("a.txt"));
        assertEquals("Music already exists!", toast());
        assertEquals(1, queue.getSize());
        showTab(1);
        assertEquals("1 Music", text(card("Default Playlist"), R.id.textView_queueInfo));
    }

    @Test
    public void aFileTappedBeforeTheServiceAnswersGoesToTheDefaultQueue() {
        // Rebuilding the activity without deliver leaves its start intents unhandled by the
        // service. The pager is set directly because showTab would deliver them, so the tap's work
        // runs before the service has answered.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        click(entry("b.mp3"));
        assertEquals("Music added to queue!", toast());
        assertEquals(1, Queue.getDefault().getSize());
    }

    @Test
    public void addAllAddsTheFolderMusicFilesBehindTheProgressDialog() throws Exception {
        // Add-all works behind a progress dialog, so waitFor polls, running posted work, until the
        // dialog hides.
        click(tab(FileBrowserFragment.class).findViewById(R.id.textView_addAll));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Adding Files",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textView_dialog_title));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two files count, b.mp3 and d.WAV: a.txt is not music, and c.ogg sits in a subfolder that
        // add-all does not enter.
        assertEquals("2 Music added to queue!", toast());
        assertEquals(2, Queue.getDefault().getSize());
        showTab(1);
        assertEquals("2 Music", text(card("Default Playlist"), R.id.textView_queueInfo));

        showTab(2);
        click(entry("Music"));
        // The shown folder is deleted after opening it, c.ogg first because only an empty folder
        // can be deleted. Add-all on the missing folder then reports 0.
        new File(music, "c.ogg").delete();
        music.delete();
        click(tab(FileBrowserFragment.class).findViewById(R.id.textView_addAll));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0 Music added to queue!", toast());
    }
}
