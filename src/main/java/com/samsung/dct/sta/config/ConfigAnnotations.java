/*
 * Runtime-visible method annotation describing one configuration entry: key, category, enabled
 * flag, integer bounds, and sort order defaulting to 1000.
 */
package com.samsung.dct.sta.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigAnnotations {
	String key();
	boolean enabled() default true;
	String category();
	int min() default 0;
	int max() default Integer.MAX_VALUE;
	int order() default 1000;
}
