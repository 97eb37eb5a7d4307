package com.tapsdk.moment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GUIDHelperTest {

    @Test
    public void idStaysTheSameAndTheFileKeepsItWhenThePreferencesAreGone() {
        Context context = RuntimeEnvironment.getApplication();
        GUIDHelper.INSTANCE.init(context);
        String id = GUIDHelper.INSTANCE.getUID();
        assertFalse(id.isEmpty());
        assertEquals(id, GUIDHelper.INSTANCE.getUID());

        context.getSharedPreferences("GUIDHelper", 0).edit().clear().commit();
        GUIDHelper.INSTANCE.init(context);
        assertEquals(id, GUIDHelper.INSTANCE.getUID());
    }
}
