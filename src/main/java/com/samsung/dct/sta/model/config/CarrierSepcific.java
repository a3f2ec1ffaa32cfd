/*
 * Simple XML builds one of these for each carrier entry in RetailModeConfiguration;
 * getContentsDirs picks one by its name, ignoring case.
 */
package com.samsung.dct.sta.model.config;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The content dirs of one carrier: &lt;carrier name="X"&gt;&lt;dir .../&gt;...&lt;/carrier&gt;.
 */
@Root(name = "carrier", strict = false)
public class CarrierSepcific {

	@Attribute(name = "name")
	private String name;

	/**
	 * Inline, so the dir elements sit directly under carrier with no wrapper; with no dirs the
	 * list stays null.
	 */
	@ElementList(entry = "dir", inline = true, required = false)
	private List<ContentsDir> dirs;

	public String getName() {
		return name;
	}

	public List<ContentsDir> getDirs() {
		return dirs;
	}
}
