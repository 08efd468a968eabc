/*
 * A generic page of list results as fastjson reads it: the items plus the paging fields used to
 * ask for the next page.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of a list. offset is the offset to ask for next.
 */
public class BasePageBean<T> extends BaseBean {
    @JSONField(name = "items")
    private List<T> items;
    /**
     * 0 when the key is missing.
     */
    @JSONField(name = "offset")
    private int offset;
    @JSONField(name = "page_index")
    private int pageIndex;
    /**
     * True while more pages remain; also false when the key is missing, since a boolean defaults
     * to false.
     */
    @JSONField(name = "has_more")
    private boolean more;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean hasMore() {
        return more;
    }

    public void setHasMore(boolean more) {
        this.more = more;
    }
}
