/*
 * Saves each task as a file named after its package in one directory, so a package has at most one
 * saved task. removeTask ignores a failed delete.
 */
package com.velrovo.naga.plugin.ads.attribution;

import java.io.File;

public class FileStorage {

    public File directory;


    public void removeTask(AttributionTask task) {
        File file = new File(directory, task.packageName);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    public FileStorage(File baseDir) {
        this.directory = baseDir;
    }
}
