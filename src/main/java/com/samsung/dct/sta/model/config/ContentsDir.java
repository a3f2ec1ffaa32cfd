/*
 * One inline dir entry of CarrierSepcific; type and name are kept as the raw attribute strings,
 * with no check of their values.
 */
package com.samsung.dct.sta.model.config;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One content dir of a carrier: &lt;dir type="Apps" name="Apps_X"&gt;&lt;exclude name="a.apk"/&gt;&lt;/dir&gt;.
 */
@Root(name = "dir", strict = false)
public class ContentsDir {

	@Attribute(name = "type")
	private String type;

	@Attribute(name = "name")
	private String name;

	/**
	 * Inline exclude elements directly under dir; the list is null, not empty, when a dir lists
	 * none.
	 */
	@ElementList(entry = "exclude", inline = true, required = false)
	private List<ContentsFile> exclude;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public List<ContentsFile> getExclude() {
		return exclude;
	}
}
