package com.galtenor.assetsonly;

/**
 * Stand-in for the update SDK's callback (see LebianSdk).
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
