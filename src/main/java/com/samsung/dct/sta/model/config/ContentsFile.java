package com.samsung.dct.sta.model.config;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A file left out of a content dir: &lt;exclude name="a.apk"/&gt;.
 */
@Root(name = "exclude", strict = false)
public class ContentsFile {

	@Attribute(name = "name")
	private String name;

	public String getName() {
		return name;
	}
}
