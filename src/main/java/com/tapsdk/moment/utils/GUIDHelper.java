/*
 * Keeps one random identifier per install, stored both in private shared preferences and in a
 * small file, and hands it out through getUID. init must be called first. It uses external storage
 * when both storage permissions are granted and the internal files directory otherwise, creates
 * the directory and file, and logs the identifier, which generates one on first run. getUID
 * prefers the preference value, falls back to the file, and creates and writes a new UUID only
 * when both are empty.
 */
package com.tapsdk.moment.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public enum GUIDHelper {

    INSTANCE;

    private final static String TAG = GUIDHelper.class.getSimpleName();

    private SharedPreferences mSp;
    private File              mCacheFile;
    private static final String GUID_KEY = "GUID";

    public void init(Context context) {
        // A repeated init returns at once only when the file still exists. Otherwise the path is
        // worked out again, for example after the file was deleted.
        if (mSp != null && (mCacheFile != null && mCacheFile.exists())) {
            return;
        }
        String path;
        if (checkWriteReadPermission(context)) {
            path = Environment.getExternalStorageDirectory() + File.separator + TAG;
        } else {
            path = context.getFilesDir() + File.separator + TAG;
        }
        mSp = context.getApplicationContext().getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        File dir = new File(path);
        try {
            // mkdir returns false when the directory already exists, so the exists check accepts
            // that case. On a real failure mCacheFile stays unset, and getUID keeps the GUID in the
            // preferences alone.
            if (!dir.mkdir() && !dir.exists()) {
                return;
            }
            mCacheFile = new File(path + File.separator + GUID_KEY);
            if (!mCacheFile.exists() && !mCacheFile.createNewFile()) {
                return;
            }
            Log.i(GUID_KEY, "GUID File Create Success:" + getUID());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both the write and the read external-storage permissions are granted for this
     * process. A null context counts as not granted.
     */
    private boolean checkWriteReadPermission(Context context) {
        if (null == context) {
            return false;
        }
        int p1 = context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                , android.os.Process.myPid(), android.os.Process.myUid());
        int p2 = context.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE
                , android.os.Process.myPid(), android.os.Process.myUid());

        return p1 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取 GUID
     */
    public String getUID() {
        // Java evaluates the default argument eagerly, so the file is read on every call even
        // though its value is used only when the preference is missing. A value found only in the
        // file is returned without being copied into the preferences. mSp must already be set by
        // init.
        String uid = mSp.getString(GUID_KEY, mCacheFile == null ? null : readGUIDFromFile(mCacheFile.getAbsolutePath()));
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        //以下部分，会生成一个新的id
        uid = UUID.randomUUID().toString();
        saveGUIDToSP(uid);
        if (mCacheFile != null) {
            writeGUIDToFile(mCacheFile.getAbsolutePath(), uid);
        }

        return uid;
    }

    private void saveGUIDToSP(String guid) {
        if (mSp != null) {
            // commit writes synchronously, so the preference is stored before the file copy is
            // attempted.
            mSp.edit().putString(GUID_KEY, guid).commit();
        }
    }

    private String readGUIDFromFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Only the first line is taken as the identifier. A read failure is printed and gives
            // null.
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void writeGUIDToFile(String path, String guid) {
        // FileWriter truncates the file, so the stored line is replaced rather than appended to.
        try (Writer writer = new FileWriter(path)) {
            writer.write(guid);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
