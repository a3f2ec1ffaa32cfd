package com.samsung.dct.sta.utils;

import java.lang.reflect.Method;

/**
 * Calls hidden framework and enterprise methods by name.
 */
public class ReflectionUtils {
	private static final String LOG_TAG = "ReflectionUtils";

	/** The public method of that name and parameter types, or null. */
	public static Method getMethod(Object target, String name, Class<?>[] parameterTypes) {
		try {
			return target.getClass().getMethod(name, parameterTypes);
		} catch (Exception e) {
			Log.e(LOG_TAG, "getMethod failure: " + name, e);
			return null;
		}
	}

	/** Calls the first public method of that name taking as many arguments; null on failure. */
	public static Object invokeMethod(Object target, String name, Object[] args) {
		if (target == null) {
			return null;
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				return invokeMethod(target, method, args);
			}
		}
		Log.e(LOG_TAG, "no method " + name);
		return null;
	}

	public static Object invokeMethod(Object target, Method method, Object[] args) {
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			Log.e(LOG_TAG, "invokeMethod failure: " + method.getName(), e);
			return null;
		}
	}
}
