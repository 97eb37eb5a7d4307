/*
 * Checks that GUIDHelper keeps one persistent ID. The ID stays the same across calls, is restored
 * from the cache file when the preferences are cleared, and is still kept in the preferences when
 * shared storage refuses its folder.
 */
package com.tapsdk.moment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GUIDHelperTest {

    @Before
    public void startsAsANewProcess() {
        // The singleton keeps its preferences and cache file between tests. Nulling both makes
        // each test start as if init had never run.
        ReflectionHelpers.setField(GUIDHelper.INSTANCE, "mSp", null);
        ReflectionHelpers.setField(GUIDHelper.INSTANCE, "mCacheFile", null);
    }

    @Test
    public void idStaysTheSameAndTheFileKeepsItWhenThePreferencesAreGone() {
        Context context = RuntimeEnvironment.getApplication();
        GUIDHelper.INSTANCE.init(context);
        String id = GUIDHelper.INSTANCE.getUID();
        assertFalse(id.isEmpty());
        assertEquals(id, GUIDHelper.INSTANCE.getUID());

        // Clears the GUIDHelper preferences, so the same ID after init must come from the cache
        // file.
        context.getSharedPreferences("GUIDHelper", 0).edit().clear().commit();
        GUIDHelper.INSTANCE.init(context);
        assertEquals(id, GUIDHelper.INSTANCE.getUID());
    }

    @Test
    public void idIsKeptInThePreferencesWhenSharedStorageRefusesItsFolder() {
        Application application = RuntimeEnvironment.getApplication();
        // Storage permissions are granted but the external storage folder does not exist, so the
        // file cannot be made there. The ID must then be held in the preferences alone.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(application.getCacheDir().getPath(), "missing", "storage"));
        GUIDHelper.INSTANCE.init(application);
        String id = GUIDHelper.INSTANCE.getUID();
        assertFalse(id.isEmpty());
        assertEquals(id, GUIDHelper.INSTANCE.getUID());
    }
}
