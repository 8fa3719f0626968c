/*
 * Lets the user browse device storage folder by folder and add files to the play queue, either one
 * at a time by tapping or every file of a folder at once. The current folder lives in the shared
 * FileBrowserData taken from Connector. open() both records a folder there and lists it through
 * FileAdapter, while tapping a file sends it through addToQueue instead. The queue comes from the
 * play service: onStart starts PlayServiceLite and asks it to broadcast, and the
 * QueueBroadcastEvent that arrives sets the queue field. A home folder stored in HarmonyPref
 * drives the home button, and queue changes are announced with HarmonyListInQueueChangeEvent.
 */
package com.dalteto.dj.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Connector;
import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.FileBrowserData;
import com.dalteto.dj.data.HarmonyPref;
import com.dalteto.dj.events.FileSystemUpdatedEvent;
import com.dalteto.dj.events.HarmonyListInQueueChangeEvent;
import com.dalteto.dj.events.QueueBroadcastEvent;
import com.dalteto.dj.lib.ThreadUtils;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;
import com.dalteto.dj.ui.activity.MainActivity;
import com.dalteto.dj.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileBrowserFragment extends Fragment {
    private static final String TAG = "FileBrowserFragment";
    private static final String MSG_ALREADY_EXISTS = "Music already exists!";
    private static final String MSG_ADDED_TO_QUEUE = "Music added to queue!";
    private static final String KEY_CUSTOM_HOME = "key_custom_home";
    /**
     * Root of the inflated layout. bindView looks up every widget inside it, so it must be set
     * before bindView runs.
     */
    private View view = null;

    private ListView listView;
    private ImageButton imageButtonUp;
    private TextView textViewName;
    private TextView textViewPath;
    private Drawable drawableFolder;
    private Drawable drawableFile;
    private Drawable drawableHomeEnabled;
    private Drawable drawableHomeAshed;
    private ImageButton imageButtonHome;

    private Connector connector;
    private FileBrowserData fileBrowserData;
    private HarmonyPref pref;
    private Queue queue;
    private TextView textViewAddAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        connector = Connector.getInstance();
        fileBrowserData = connector.getFileBrowserData();
        pref = new HarmonyPref(getContext());
        view = inflater.inflate(R.layout.fragment_file_browser, container, false);
        // Two icons for list rows, plus two copies of the home icon: white when the home button
        // can navigate, ash-coloured when the current folder already is home.
        drawableFolder = ContextCompat.getDrawable(getContext(), R.drawable.vector_folder_black_24px);
        drawableFile = ContextCompat.getDrawable(getContext(), R.drawable.vector_description_black_24px);

        drawableHomeEnabled = ContextCompat.getDrawable(getContext(), R.drawable.vector_home_black_24px);
        DrawableCompat.setTint(drawableHomeEnabled, ContextCompat.getColor(getContext(), R.color.colorWhite));

        drawableHomeAshed = ContextCompat.getDrawable(getContext(), R.drawable.vector_home_black_24px);
        DrawableCompat.setTint(drawableHomeAshed, ContextCompat.getColor(getContext(), R.color.colorSoftAsh));

        bindView();
        // Shows whatever folder FileBrowserData already holds, so the browser reopens where it was
        // last left.
        updateFileList();
        return view;
    }

    private void openPermissions() {
        // Runtime permission checks only apply above API 22. The request is asynchronous, so the
        // listing that follows may still come back null on first use.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MainActivity.REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    private void bindView() {
        listView = view.findViewById(R.id.listView);

        imageButtonUp = view.findViewById(R.id.imageButton_up);
        imageButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParent();
            }
        });

        textViewName = view.findViewById(R.id.textView_name);
        textViewPath = view.findViewById(R.id.textView_path);

        imageButtonHome = view.findViewById(R.id.imageButton_home);

        textViewAddAll = view.findViewById(R.id.textView_addAll);
        textViewAddAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllToQueue();
            }
        });

        // Needs imageButtonHome to be bound already, and skips everything while there is no
        // current folder.
        updateHomeStatus();
    }

    private void updateHomeStatus() {
        if (fileBrowserData.getCurrentFile() == null) return;
        // Home defaults to the external storage root until a long-press stores another path.
        final String userDefinedDir = getHomePath();
        // isHome is fixed when the listeners are built, so this method is called again after every
        // open() and after a new home is set.
        final boolean isHome = userDefinedDir.equals(fileBrowserData.getCurrentFile().getAbsolutePath());
        Drawable drawable = isHome ? drawableHomeAshed : drawableHomeEnabled;

        Log.d("FbFrag", "updateHomeStatus()");
        Log.d("FbFrag", isHome + ":" + userDefinedDir);
        imageButtonHome.setImageDrawable(drawable);
        imageButtonHome.invalidate();
        // Each call replaces the earlier click and long-click listeners. A click at home does
        // nothing.
        imageButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHome) {
                    Toast.makeText(v.getContext(), "Navigating to home!", Toast.LENGTH_SHORT).show();
                    open(new File(userDefinedDir));
                }
            }
        });

        imageButtonHome.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long-press stores the folder shown right now, then refreshes so the icon
                // turns ash-coloured at once.
                setHomePath(fileBrowserData.getCurrentFile().getAbsolutePath());
                updateHomeStatus();
                Toast.makeText(v.getContext(), "New Homepage is set!", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    private void setHomePath(String path) {
        pref.updateValue(KEY_CUSTOM_HOME, path);
    }

    private String getHomePath() {
        return pref.getValue(KEY_CUSTOM_HOME, Environment.getExternalStorageDirectory().getAbsolutePath());
    }


    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
        // Starts the service, then asks it to broadcast. queue is set when a QueueBroadcastEvent
        // arrives, or by addToQueue if a file comes first.
        startServiceWith(new ServiceCommand("", null));
        requestServiceToBroadcastQueue();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterEventBus();
    }


    /**
     * No threadMode is given, so the queue is assigned on whichever thread posts the broadcast.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onQueueBroadcast(QueueBroadcastEvent event) {
        queue = event.queue;
    }

    /**
     * Delivered on the main thread because it rebuilds the list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileSystemUpdate(FileSystemUpdatedEvent event) {
        updateFileList();
    }

    private void updateFileList() {
        openPermissions();
        // A null current folder means there is nothing to list, so the user only gets a toast.
        if (fileBrowserData.getCurrentFile() == null) {
            Toast.makeText(getContext(), "Storage Not Found", Toast.LENGTH_SHORT).show();
            return;
        }
        open(fileBrowserData.getCurrentFile());
    }


    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    /**
     * At the filesystem root getParentFile() returns null, and the up button does nothing.
     */
    private void openParent() {
        File parent = fileBrowserData.getCurrentFile().getParentFile();
        if (parent != null) {
            open(parent);
        }
    }

    /**
     * Only the direct entries of the current folder are passed on. FullFolderAdder skips
     * subfolders, so nothing is added recursively.
     */
    private void addAllToQueue() {
        File currentFile = fileBrowserData.getCurrentFile();
        new FullFolderAdder(currentFile.listFiles()).execute();
    }

    private void open(File file) {
        if (file.isDirectory()) {
            // The folder is recorded before listing, so even when listFiles() fails
            // FileBrowserData already points at it, while the view keeps the old listing.
            fileBrowserData.setCurrentFile(file);
            File[] fileList = file.listFiles();

            if (fileList == null) {
                Log.d(TAG, "fileList is null");
                return;
            }

            // Entries are sorted with File's natural ordering, which compares the full path
            // strings.
            Arrays.sort(fileList);
            FileAdapter fileAdapter = new FileAdapter(fileList);
            listView.setAdapter(fileAdapter);
            textViewName.setText(file.getName());
            textViewPath.setText(file.getAbsolutePath());
            updateHomeStatus();
            updateAddAllButton();
        } else {
            // Any non-directory, including one that is not playable, is handed to the queue logic,
            // which decides whether it is accepted.
            addToQueueWithMsg(file);
        }

    }

    private void updateAddAllButton() {
    }


    /**
     * The change event is posted only when the file was really new to the queue, not when it
     * already existed or was rejected.
     */
    private void addToQueueWithMsg(File file) {
        if (addToQueue(file, true))
            EventBus.getDefault().post(new HarmonyListInQueueChangeEvent());
    }

    private boolean addToQueue(File file, boolean showMessage) {
        // A null from getByUri means the file is not accepted, and false is returned without
        // touching the queue.
        Harmony harmony = Harmony.getByUri(Uri.fromFile(file));
        Log.d(TAG, "Checking : " + file.getAbsolutePath());
        if (harmony != null) {
            // Until the service's broadcast arrives, the file goes to the default queue, which the
            // service plays.
            if (queue == null) queue = Queue.getDefault();
            // add() returns false for a file already in the queue, which selects the "already
            // exists" message. The batch adder passes showMessage false and counts the results
            // itself.
            boolean added = queue.add(harmony);
            if (showMessage) msgToUser(added ? MSG_ADDED_TO_QUEUE : MSG_ALREADY_EXISTS);
            return added;
        }

        return false;
    }

    private void requestServiceToBroadcastQueue() {
        startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_BROADCAST_QUEUE, null));
    }

    private void startServiceWith(ServiceCommand serviceCommand) {
        Intent playServiceIntent = getPlayServiceIntent();
        // The intent carries only the token that CommandHolder returns for the command, under
        // PlayServiceLite's command key.
        playServiceIntent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID, CommandHolder.getInstance().requestToken(serviceCommand));
        getActivity().startService(playServiceIntent);
    }


    private void msgToUser(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private Intent getPlayServiceIntent() {
        return new Intent(getContext(), PlayServiceLite.class);
    }


    private class FileAdapter extends BaseAdapter {

        private final File[] fileList;

        FileAdapter(final File[] fileList) {
            // A null listing is turned into an empty array, so getCount() returns 0 instead of
            // failing.
            this.fileList = fileList == null ? new File[0] : fileList;
        }

        @Override
        public int getCount() {
            return fileList.length;
        }

        @Override
        public File getItem(int position) {
            return fileList[position];
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the array is fixed for the lifetime of the adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. render() rewrites every field and the click
            // listener, so a reused row never keeps the previous file.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_file, null);

            render(position, convertView);

            return convertView;
        }

        private void render(int position, View view) {

            final File file = getItem(position);
            final TextView textViewName = view.findViewById(R.id.textView_name);
            final ImageView imageViewIcon = view.findViewById(R.id.imageView_icon);
            final TextView textViewTag = view.findViewById(R.id.textView_tag);


            textViewName.setText(file.getName());

            imageViewIcon.setImageDrawable(file.isDirectory() ? drawableFolder : drawableFile);

            if (file.isDirectory()) {
                textViewTag.setVisibility(View.GONE);
            } else {
                textViewTag.setVisibility(View.VISIBLE);
                // File sizes use binary units: 1536 bytes shows as "1.5 KiB".
                textViewTag.setText(humanReadableByteCount(file.length(), false));
            }

            LinearLayout linearLayout = view.findViewById(R.id.linearLayout_holder);


            // The listener is set on the holder layout, not the ListView, and open() sorts it out:
            // folders are entered, files are queued.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(file);
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FullFolderAdder extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        /**
         * progress counts every entry processed, including folders. addedCount counts only files
         * that were newly added to the queue.
         */
        private int progress = 0, addedCount = 0;
        private File[] fileList;

        FullFolderAdder(File[] fileList) {
            // A null list (unreadable, or no permission yet) becomes empty, so nothing is added.
            this.fileList = fileList == null ? new File[0] : fileList;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Adding Files");
            // The maximum is the number of entries, folders included, so the bar reaches its end
            // when the loop finishes.
            progressDialog.setMax(fileList.length);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Waits two seconds on the background thread before adding anything, while the
            // progress dialog is already showing.
            ThreadUtils.sleep(2000);
            for (File file : fileList) {
                // isFile() filters out folders. addToQueue runs silently here, since toasts are
                // left to onPostExecute.
                if (file.isFile() && addToQueue(file, false))
                    addedCount++;

                progress++;
                // Each entry triggers onProgressUpdate on the UI thread, which reads the shared
                // progress field.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void nul) {
            progressDialog.dismiss();
            // The summary uses the count of files that were really added, for example "3 Music
            // added to queue!". The change event is posted even when the count is 0.
            Toast.makeText(getActivity(), addedCount + " " + MSG_ADDED_TO_QUEUE, Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new HarmonyListInQueueChangeEvent());
        }
    }


    /**
     * Converts Bytes to KB, MB, etc
     */
    static String humanReadableByteCount(long bytes, boolean si) {
        // Chooses the unit from the size. For 1536 bytes with si false, unit is 1024 and exp =
        // (int)(log 1536 / log 1024) = 1. That picks "K" plus "i", and 1536 / 1024 formats as "1.5
        // KiB". With si true, 1500 gives "1.5 kB", and any value below the unit, such as 500,
        // gives "500 B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
