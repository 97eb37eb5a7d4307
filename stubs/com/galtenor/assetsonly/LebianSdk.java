package com.galtenor.assetsonly;

import android.content.Context;

/**
 * Stand-in for the update service's SDK (a game's update server, not rebuilt here). There is no
 * update service, so every query answers -1, the result of a failed request.
 */
public class LebianSdk {

    public static void queryUpdate(Context context, IQueryUpdateCallback callback, String extra) {
        callback.onUpdateResult(-1);
    }
}
