package com.dalteto.dj;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dalteto.dj.ui.fragment.FileBrowserFragment;
import com.dalteto.dj.ui.fragment.HarmonyPlayerFragment;

import org.junit.Test;

/**
 * The app's start, with Robolectric as its host: AppTestBase does the system's part (the
 * service gets what is passed to startService, MediaPlayer knows the files it is handed).
 * Prints what the three tabs show. Run by the README's start command, not by the tests.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        startMain();
        View player = tab(HarmonyPlayerFragment.class);
        System.out.println("== Player: " + text(player, R.id.textView_queueName)
                + ", " + text(player, R.id.textView_queueInfo));
        printRows(player.findViewById(R.id.listView));

        showTab(1);
        System.out.println("== Playlists");
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println("  " + text(card, R.id.textView_name) + " | "
                    + text(card, R.id.textView_des) + " | " + text(card, R.id.textView_queueInfo));
        }

        showTab(2);
        View files = tab(FileBrowserFragment.class);
        System.out.println("== Files: " + text(files, R.id.textView_name)
                + " (" + text(files, R.id.textView_path) + ")");
        printRows(files.findViewById(R.id.listView));
    }

    private static void printRows(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            System.out.println("  " + text(row, R.id.textView_name) + "  " + text(row, R.id.textView_tag));
        }
    }
}
