package com.samsung.dct.sta.launcher;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher rows of one home-screen page, folder children included. reset asks
 * HSManager.setHomeScreenInfo to clear the page first, reset_fixed to clear its fixed
 * (container -101) rows too.
 */
@Root(name = "screen")
public class HomeScreenInfo {
    @ElementList(inline = true, required = false)
    public List<HSItemInfo> hsItems = new ArrayList<HSItemInfo>();
    public boolean reset = false;
    public boolean reset_fixed = false;

    @Attribute(name = "index")
    private final int screenIdx;

    public HomeScreenInfo(@Attribute(name = "index") int screenIdx) {
        this.screenIdx = screenIdx;
    }

    public int getScreenIdx() {
        return screenIdx;
    }
}
