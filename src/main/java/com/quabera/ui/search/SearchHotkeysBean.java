package com.quabera.ui.search;

/** 搜索热词（/epgs/&lt;epg&gt;/hotword/get 返回的数组的一项） */
public class SearchHotkeysBean {
    /**
     * Stays null when the item has no name.
     */
    private String name;

    public String getName() {
        return name;
    }
}
