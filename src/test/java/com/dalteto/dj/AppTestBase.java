package com.dalteto.dj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalteto.dj.core.CommonCache;
import com.dalteto.dj.core.Connector;
import com.dalteto.dj.data.HarmonyTerminal;
import com.dalteto.dj.data.QueueFactory;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;
import com.dalteto.dj.ui.activity.MainActivity;
import com.dalteto.dj.ui.fragment.ListOfPlaylistFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric and does the system's part: intents passed to startService
 * reach one PlayServiceLite, and MediaPlayer knows every file it is handed as a track of
 * TRACK_MILLIS. The process-wide singletons are reset after each test, so each test (and each
 * simulated restart) starts from a state of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int TRACK_MILLIS = 10_000;

    protected ActivityController<MainActivity> main;
    protected ServiceController<PlayServiceLite> service;
    /** Every MediaPlayer the app made, oldest first. */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    private int startId;

    @Before
    public void describeMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void endPlayback() throws Exception {
        // The position loop runs on a thread of its own: end it before the next test.
        if (service != null && !shadowOf(service.get()).isStoppedBySelf()) {
            service.withIntent(commandIntent(ServiceCommand.COMMAND_END_PLAYBACK, null))
                    .startCommand(0, ++startId);
        }
        resetProcess();
    }

    protected void resetProcess() throws Exception {
        clearStatic(QueueTerminal.class, "session");
        clearStatic(HarmonyTerminal.class, "instance");
        clearStatic(CommonCache.class, "instance");
        clearStatic(Connector.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stops the app and starts it again, as after the process was killed. */
    protected void restart() throws Exception {
        main.pause().stop().destroy();
        service.destroy();
        service = null;
        idle();
        resetProcess();
        RuntimeEnvironment.getApplication().onCreate();
        startMain();
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        deliver();
        return main.get();
    }

    /** Hands every intent passed to startService to the service, as Android would. */
    protected void deliver() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) service = Robolectric.buildService(PlayServiceLite.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            idle();
        }
    }

    /** An intent for the service carrying the command's token, as the app makes them. */
    protected static Intent commandIntent(String command, Object data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayServiceLite.class);
        intent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID,
                CommandHolder.getInstance().requestToken(new ServiceCommand(command, data)));
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, then delivers what it started. */
    protected void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        deliver();
    }

    protected void click(View view) {
        view.performClick();
        deliver();
    }

    /** Touches the middle of the view on the screen and lets go, as a finger would. */
    protected void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        deliver();
    }

    /** The shown view whose text is the word. */
    protected static View word(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown()) return view;
        throw new AssertionError(word + " is not shown");
    }

    protected void showTab(int position) {
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        idle();
        deliver();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The view of the shown fragment of the given type. */
    protected View tab(Class<? extends Fragment> type) {
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    protected static View row(ListView list, int position) {
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected RecyclerView grid() {
        return tab(ListOfPlaylistFragment.class).findViewById(R.id.recyclerView);
    }

    /** The playlists grid's card that shows the named queue. */
    protected View card(String name) {
        RecyclerView grid = grid();
        idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            if (name.equals(text(card, R.id.textView_name))) return card;
        }
        throw new AssertionError(name + " is not in the grid");
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the word on the card's options button and picks the item from the menu it opens. */
    protected void pick(View card, int item) {
        tap(word(card, "Options"));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        deliver();
    }

    /** Types into the shown queue dialog and presses the given button. */
    protected void fillQueueDialog(String name, String description, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.editText_description)).setText(description);
        click(dialog.findViewById(button));
    }

    protected static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The file name of the track that plays now, or null when nothing plays. */
    protected String playing() {
        if (players.isEmpty()) return null;
        ShadowMediaPlayer player = players.get(players.size() - 1);
        return player.getState() == ShadowMediaPlayer.State.STARTED
                ? new File(player.getSourceUri().getPath()).getName() : null;
    }

    /** Waits for work on other threads, running what they post to the main thread. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            deliver();
        }
    }

    /** The queues as stored, read through a factory of their own. */
    protected static QueueFactory storedQueues() {
        return new QueueFactory(RuntimeEnvironment.getApplication());
    }

    protected static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    protected static File file(File folder, String name, int bytes) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }
}
