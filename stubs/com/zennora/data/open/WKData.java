// Stand-in for the maker's statistics SDK (com.zennora.data.open.WKData): keeps the open pages in memory, sends nothing.
package com.zennora.data.open;

import java.util.LinkedHashSet;
import java.util.Set;

public class WKData {
    private static final Set<String> openPages = new LinkedHashSet<>();

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
    }
}
