/*
 * Carries one news record between layers: its id, title, picture, body text, pin and sort values,
 * creation time, creator, campus and record state. It also holds page and limit for paged queries,
 * and the names publishname and schoolname alongside the ids. Callers fill the object through
 * setters and read it back through getters, and no method checks a value or relates one field to
 * another. The setters for title, thumbnail and content strip surrounding whitespace and keep null
 * as null. Every other setter stores its argument unchanged.
 */
package com.zennolio.uestc.entity;

public class New_News {
    private Integer id;//主键

    private String title;//标题

    private String thumbnail;//图片

    private String content;//内容

    private Integer totop;//表示置顶

    private Integer sortindex;//按指定序号排序

    private String createDate;//创建时间

    private Integer createuserid;//创建人

    private Integer schoolid;//校区标识

    private Integer state;//记录状态

    /**
     * page and limit sit beside the record fields, so the same object can serve as a row and as a
     * query argument. Both are Integer, so an unset value is null rather than 0.
     */
    private Integer page;
    private Integer limit;

    /**
     * publishname and schoolname are held next to createuserid and schoolid, but nothing here
     * keeps a name in step with its id. Setting one leaves the other as it was.
     */
    private String publishname;
    private String schoolname;


    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Integer getCreateuserid() {
        return createuserid;
    }

    public Integer getId() {
        return id;
    }

    public Integer getLimit() {
        return limit;
    }


    public Integer getPage() {
        return page;
    }


    public String getPublishname() {
        return publishname;
    }

    public Integer getSchoolid() {
        return schoolid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public Integer getSortindex() {
        return sortindex;
    }

    public Integer getState() {
        return state;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTotop() {
        return totop;
    }

    public void setContent(String content) {
        // Trimming happens on write, so "  Hello " is stored as "Hello". A string of only spaces
        // becomes the empty string, not null.
        this.content = content == null ? null : content.trim();
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateuserid(Integer createuserid) {
        this.createuserid = createuserid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPublishname(String publishname) {
        this.publishname = publishname;
    }

    public void setSchoolid(Integer schoolid) {
        this.schoolid = schoolid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSortindex(Integer sortindex) {
        this.sortindex = sortindex;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail == null ? null : thumbnail.trim();
    }

    public void setTitle(String title) {
        this.title = title == null ? null : title.trim();
    }

    public void setTotop(Integer totop) {
        this.totop = totop;
    }

    @Override
    public String toString() {
        // Every field is printed, and unset ones appear as the text null, so the result is a full
        // dump of the object.
        return "New_News [id=" + id + ", title=" + title + ", thumbnail=" + thumbnail + ", content=" + content
                + ", totop=" + totop + ", sortindex=" + sortindex + ", createDate=" + createDate + ", createuserid="
                + createuserid + ", schoolid=" + schoolid + ", state=" + state + ", page=" + page + ", limit=" + limit
                + ", publishname=" + publishname + ", schoolname=" + schoolname + "]";
    }
}
