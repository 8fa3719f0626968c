package com.dalteto.dj.core;

import com.dalteto.dj.data.FileBrowserData;

/**
 * Process-wide holder of the file browser's state, so the folder being browsed outlives the
 * fragment's views; getInstance is lazily created on first call.
 */
public class Connector {
    private static Connector instance;
    private final FileBrowserData fileBrowserData = new FileBrowserData();

    public static Connector getInstance() {
        if (instance == null) instance = new Connector();
        return instance;
    }

    private Connector() {
    }

    public FileBrowserData getFileBrowserData() {
        return fileBrowserData;
    }
}
