package com.samsung.dct.sta.storage;

/**
 * Told by RMSettings of every stored (deleted false) or removed (deleted true) setting.
 */
public interface IRMSettingsObserver {
    void onRMSettingsUpdated(String name, boolean deleted);
}
