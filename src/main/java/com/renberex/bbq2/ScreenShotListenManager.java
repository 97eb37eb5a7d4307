/*
 * Watches the screenshot folders under external storage with one FileObserver per folder and
 * reports each newly created file's full path to the listener. startListen creates the folders if
 * needed and starts the observers. stopListen stops them and empties the list, so start and stop
 * can alternate. The listener must be set before startListen, because events call it without a
 * null check.
 */
package com.renberex.bbq2;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device's screenshot folders and hands each new screenshot's path to the listener,
 * until stopListen.
 */
public class ScreenShotListenManager {
    private static final String[] SCREENSHOT_FOLDERS = {
            Environment.DIRECTORY_PICTURES + "/Screenshots",
            Environment.DIRECTORY_DCIM + "/Screenshots"
    };

    /**
     * Keeps the observers reachable, since a FileObserver that is garbage collected stops
     * delivering events. Each startListen call adds two more, so calling it twice without
     * stopListen reports every screenshot twice.
     */
    private final List<FileObserver> observers = new ArrayList<FileObserver>();
    private OnScreenShotListener listener;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager() {
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager();
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        for (String folder : SCREENSHOT_FOLDERS) {
            final File dir = new File(Environment.getExternalStorageDirectory(), folder);
            // A folder must exist to be watched; the first screenshot would make it anyway.
            dir.mkdirs();
            // CREATE fires when the file entry appears, which can be before all its bytes are
            // written.
            FileObserver observer = new FileObserver(dir.getPath(), FileObserver.CREATE) {
                @Override
                public void onEvent(int event, String path) {
                    if (path != null) {
                        // path is relative to the watched folder, so it is joined to dir. The call
                        // runs on the observer's own thread, not the main thread.
                        listener.onShot(new File(dir, path).getPath());
                    }
                }
            };
            observer.startWatching();
            observers.add(observer);
        }
    }

    public void stopListen() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }
}
