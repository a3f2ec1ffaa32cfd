package com.samsung.dct.utils;

/**
 * Second name of {@link com.samsung.dct.sta.utils.Log}; all its methods are inherited.
 */
public class Log extends com.samsung.dct.sta.utils.Log {
}
