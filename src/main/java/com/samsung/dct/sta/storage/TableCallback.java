package com.samsung.dct.sta.storage;

/**
 * Called by RMXmlParser once for every table it reads.
 */
public interface TableCallback {
    void onTableFound(Table table);
}
