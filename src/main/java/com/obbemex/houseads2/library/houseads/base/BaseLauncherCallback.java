package com.obbemex.houseads2.library.houseads.base;

/**
 * Called by a launchable when its prompt is due.
 */
public interface BaseLauncherCallback<T> {
    void onShow(T launcher);
}
