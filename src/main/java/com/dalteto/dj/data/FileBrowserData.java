/*
 * Holds the file or directory a browser is on, starting at the external storage root;
 * setCurrentFile stores whatever it is given without checks.
 */
package com.dalteto.dj.data;

import android.os.Environment;

import java.io.File;

public final class FileBrowserData {
    private File currentFile = Environment.getExternalStorageDirectory();

    public final File getCurrentFile() {
        return currentFile;
    }

    public final void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }
}
