/*
 * Drives the app's start with Robolectric: it starts the main activity, checks the state built at
 * launch, and restarts to confirm that stored state is read back. That state is the default
 * playlist, queue edits, the repeat and shuffle modes and the browser's home folder. The restart
 * tests record values before calling restart() and take the activity again from main afterwards
 * rather than reusing the earlier reference. The last test resolves the account authenticator
 * intent through the package manager and binds that service directly.
 */
package com.dalteto.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.HarmonyTerminal;
import com.dalteto.dj.data.QueueFactory;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.sufnom.AuthenticatorService;
import com.dalteto.dj.ui.activity.MainActivity;
import com.dalteto.dj.ui.fragment.FileBrowserFragment;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class StartJobsTest extends AppTestBase {

    /**
     * Reads text starting from the window's decor view, the root of the whole view tree, so views
     * inside attached fragments are found as well as views in the activity layout.
     */
    private String name(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void startShowsThreeIconTabsTheAccountButtonAndTheAdBanner() {
        MainActivity activity = startMain();
        // Start-up must have registered the queue session and created the harmony store, so both
        // are checked before any view.
        assertTrue(QueueTerminal.isSessionRegistered());
        assertNotNull(HarmonyTerminal.getInstance());
        TabLayout tabs = view(activity, R.id.tabs);
        // Exactly three tabs, and the loop below requires an icon on each of them.
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        assertTrue(view(activity, R.id.imageButton_account).hasOnClickListeners());
        word(activity.getWindow().getDecorView(), "Account");
        // Only the type is checked, since the banner loads nothing and has no content to inspect.
        assertTrue(view(activity, R.id.adView) instanceof AdView);
    }

    @Test
    public void firstStartMakesTheDefaultPlaylistThatComesBackOnTheNextStart() throws Exception {
        MainActivity activity = startMain();
        // With nothing stored, the first start creates the default queue with no tracks, which the
        // info line shows as "0 Music".
        assertEquals("Default Playlist", name(activity, R.id.textView_queueName));
        assertEquals("0 Music", name(activity, R.id.textView_queueInfo));
        // The default uid is read before restarting, so the restart can be shown to reuse it
        // rather than make a second default.
        QueueFactory stored = storedQueues();
        String uid = stored.getValue(QueueTerminal.DEFAULT_UID_KEY, null);

        restart();
        assertEquals("Default Playlist", name(main.get(), R.id.textView_queueName));
        assertEquals(uid, Queue.getDefault().uid);
        // One stored queue id after two starts means the second start found the default and
        // inserted no other.
        assertEquals(1, stored.getQueueIdArray().length);
    }

    @Test
    public void queuesHarmoniesModesAndHomeSurviveARestart() throws Exception {
        // One music file in storage/Music gives the browser a folder to open and a single track to
        // add.
        File music = new File(storage(), "Music");
        file(music, "c.ogg", 1);
        MainActivity activity = startMain();
        // Starting from ALL, one click gives ONE (ALL.next() is ONE, as QueueTest checks), and one
        // shuffle click turns shuffle on; both are asserted after the restart.
        click(view(activity, R.id.imageButton_repeat));
        click(view(activity, R.id.imageButton_shuffle));
        showTab(2);
        View browser = tab(FileBrowserFragment.class);
        // The assertions after the restart expect these steps to do three things: the first click
        // opens the Music folder, the long press on home stores it as the home folder, and the
        // next click on row 0 adds c.ogg to the current queue.
        click(row(browser.findViewById(R.id.listView), 0).findViewById(R.id.linearLayout_holder));
        browser.findViewById(R.id.imageButton_home).performLongClick();
        click(row(browser.findViewById(R.id.listView), 0).findViewById(R.id.linearLayout_holder));
        showTab(1);
        // Editing the default playlist's card renames it "Mine" with description "Best of", and it
        // stays the current queue after the restart.
        pick(card("Default Playlist"), R.id.action_edit);
        fillQueueDialog("Mine", "Best of", R.id.button_create);

        restart();
        activity = main.get();
        assertEquals("Mine", name(activity, R.id.textView_queueName));
        assertEquals("1 Music", name(activity, R.id.textView_queueInfo));
        assertEquals(Queue.RepeatMode.ONE, Queue.getDefault().getRepeatMode());
        assertTrue(Queue.getDefault().isShuffleOn());
        // The repeat button must show the repeat-one icon, so its state has to be rebuilt from the
        // stored mode and not only set in the queue.
        assertEquals(R.drawable.vector_repeat_one_black_24px, shadowOf(
                ((ImageButton) view(activity, R.id.imageButton_repeat)).getDrawable()).getCreatedFromResId());
        showTab(1);
        assertEquals("Best of", text(card("Mine"), R.id.textView_des));
        showTab(2);
        // A click on home must open the folder that the earlier long press stored.
        click(tab(FileBrowserFragment.class).findViewById(R.id.imageButton_home));
        assertEquals(music.getAbsolutePath(), text(tab(FileBrowserFragment.class), R.id.textView_path));
    }

    @Test
    public void bindingTheAuthenticatorServiceGivesTheAuthenticatorsBinder() throws Exception {
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);
        // The first service resolved for the authenticator action must be AuthenticatorService, so
        // the manifest has to declare it for that action.
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        // onBind is called directly on a created service, and the interface descriptor shows that
        // the binder returned is the account authenticator's.
        IBinder binder = Robolectric.buildService(AuthenticatorService.class, intent).create().get().onBind(intent);
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
