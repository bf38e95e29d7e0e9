/*
 * Carries the paging inputs page and limit, an optional submitterid and an orderstatestr filter
 * string. The object is built through one of three constructors, or through the setters.
 */
package com.zennolio.uestc.entity;

/**
 * 注释说明：  分页的返回的结果
 */
public class New_Page {
    private int page;
    private int limit;
    private int submitterid;
    private String orderstatestr;

    public String getOrderstatestr() {
        return orderstatestr;
    }

    public void setOrderstatestr(String orderstatestr) {
        this.orderstatestr = orderstatestr;
    }

    /**
     * Sets all three int fields. orderstatestr still starts as null and can only be filled through
     * its setter.
     */
    public New_Page(int page, int limit, int submitterid) {
        this.page = page;
        this.limit = limit;
        this.submitterid = submitterid;
    }

    /**
     * Leaves submitterid at 0, so toString on new New_Page(2, 10) shows submitterid=0.
     */
    public New_Page(int page, int limit) {
        this.page = page;
        this.limit = limit;
    }

    /**
     * All int fields start at 0 and orderstatestr starts at null.
     */
    public New_Page() {

    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getSubmitterid() {
        return submitterid;
    }

    public void setSubmitterid(int submitterid) {
        this.submitterid = submitterid;
    }

    @Override
    public String toString() {
        return "New_Page [page=" + page + ", limit=" + limit + ", submitterid=" + submitterid + ", orderstatestr="
                + orderstatestr + "]";
    }

}
