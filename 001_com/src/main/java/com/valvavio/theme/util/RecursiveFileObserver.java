/*
 * Watches a directory tree by starting one FileObserver per directory found under the root and
 * passing each child's events to this object's onEvent with the full path. The tree is scanned
 * only when startWatching runs, so directories created later are not watched until it is called
 * again.
 */
package com.valvavio.theme.util;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public  class RecursiveFileObserver extends FileObserver {
    private List<DirectoryObserver> observers = new ArrayList<DirectoryObserver>();
    private String rootPath;
    private int eventMask;

    public RecursiveFileObserver(String path) {
        super(path);
        this.rootPath = path;
        eventMask = FileObserver.ALL_EVENTS;
    }

    @Override
    public void startWatching() {
        // Walks the tree depth-first with an explicit stack. A directory whose listFiles returns
        // null still gets an observer but is not descended into.
        Stack<String> directories = new Stack<String>();
        directories.push(rootPath);

        observers.clear();

        while (!directories.isEmpty()) {
            String path = directories.pop();
            observers.add(new DirectoryObserver(path, eventMask));

            File dir = new File(path);
            File listFile[] = dir.listFiles();

            if (listFile != null) {
                for (File f : listFile) {
                    if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                        directories.push(f.getPath());
                    }
                }
            }
        }

        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).startWatching();
        }
    }

    @Override
    public void stopWatching() {
        for (DirectoryObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    /**
     * Receives the events of every child observer but does nothing with them here, so a subclass
     * that overrides it gets all of them.
     */
    @Override
    public void onEvent(int event, String path) {
    }

    class DirectoryObserver extends FileObserver {
        private String path;
        private int eventMask;

        /**
         * @param path The directory to observe.
         * @param mask The event kinds to watch for inside the directory.
         */
        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
            this.eventMask = mask;
        }

        @Override
        public void onEvent(int event, String name) {
            // Joins the watched directory and the event's relative name, so "/a/b" and "c.txt"
            // give "/a/b/c.txt".
            String path = this.path + File.separator + name;
            RecursiveFileObserver.this.onEvent(event, path);
        }
    }
}
