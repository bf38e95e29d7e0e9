/*
 * Describes one repair order. It holds the order code, fault type and area ids with four name
 * strings, and the contact person and phone. It also holds the report text, the order state, the
 * receiving user, service and rating text, four timestamps kept as strings, attached pictures, and
 * the page and limit of a paged query. Everything is plain get and set with no checks or
 * cross-field rules. Setters for the free-text and code fields trim whitespace and keep null. The
 * id, number, date, type and area name, usersStr, files and list setters store what they receive.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 注释说明： 保修单
 */
public class New_RepairBusiness implements Serializable {

    /**
     * id and submitterid are Long, while the other ids are Integer. A caller that unboxes any of
     * them while it is still null gets a NullPointerException.
     */
    private Long id;
    /**
     * frepairTypeName, srepairTypeName, fareaName and sareaName are held next to faulttypeid and
     * repairsareaid, but nothing here derives them from the ids. They stay null until set, and
     * they are stored untrimmed.
     */
    private String frepairTypeName;
    private String srepairTypeName;
    private String fareaName;
    private String sareaName;
    /**
     * picList holds attachment objects, while files is a separate String field. Nothing here keeps
     * the two consistent.
     */
    private List<New_Attachment> picList;//订单的图片

    public String getFrepairTypeName() {
        return frepairTypeName;
    }

    public void setFrepairTypeName(String frepairTypeName) {
        this.frepairTypeName = frepairTypeName;
    }

    public String getSrepairTypeName() {
        return srepairTypeName;
    }

    public void setSrepairTypeName(String srepairTypeName) {
        this.srepairTypeName = srepairTypeName;
    }

    public String getFareaName() {
        return fareaName;
    }

    public void setFareaName(String fareaName) {
        this.fareaName = fareaName;
    }

    public String getSareaName() {
        return sareaName;
    }

    public void setSareaName(String sareaName) {
        this.sareaName = sareaName;
    }

    public List<New_Attachment> getPicList() {
        // Returns the stored list itself, not a copy, so a caller that adds or removes entries
        // changes this object's list. It is null until setPicList is called.
        return picList;
    }

    public void setPicList(List<New_Attachment> picList) {
        // Keeps the caller's list by reference, so later changes the caller makes to that list
        // show up here.
        this.picList = picList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String repaircode;

    private Integer faulttypeid;

    private Integer repairsareaid;

    private String detailarea;

    private String contacts;

    private String contactphone;

    private String repairscontent;

    private String othercomment;

    /**
     * orderstate is an Integer code. No values or transitions for it are defined or checked in
     * this class.
     */
    private Integer orderstate;

    /**
     * receiveruserid and receiveuserid are two separate fields with their own accessors, and
     * setting one leaves the other unchanged. Code must write and read through the same pair.
     */
    private Integer receiveruserid;

    private String receivername;

    private String servicecomment;

    private Integer schoolareaid;

    private Long submitterid;

    /**
     * supplies, repairexplain and the rating fields serviceattitude, serviceratae and
     * repairquality are all Strings. Any rating is therefore stored as text and trimmed on write.
     */
    private String supplies;

    private String repairexplain;

    private String serviceattitude;

    private String serviceratae;

    private String repairquality;

    private String evaluation;

    /**
     * This field is distinct from receiveruserid above, and toString prints both.
     */
    private Integer receiveuserid;

    /**
     * The four timestamps are plain strings, stored without trimming or format checks. Their
     * format is whatever the caller supplies.
     */
    private String submitTime;

    private String createDate;

    private String receiveDate;

    private String finishDate;

    public String getRepaircode() {
        return repaircode;
    }

    public void setRepaircode(String repaircode) {
        // Trims on write, so " R001 " is stored as "R001". A string of only spaces becomes empty,
        // not null.
        this.repaircode = repaircode == null ? null : repaircode.trim();
    }

    public Integer getFaulttypeid() {
        return faulttypeid;
    }

    public void setFaulttypeid(Integer faulttypeid) {
        this.faulttypeid = faulttypeid;
    }

    public Integer getRepairsareaid() {
        return repairsareaid;
    }

    public void setRepairsareaid(Integer repairsareaid) {
        this.repairsareaid = repairsareaid;
    }

    public String getDetailarea() {
        return detailarea;
    }

    public void setDetailarea(String detailarea) {
        this.detailarea = detailarea == null ? null : detailarea.trim();
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts == null ? null : contacts.trim();
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone == null ? null : contactphone.trim();
    }

    public String getRepairscontent() {
        return repairscontent;
    }

    public void setRepairscontent(String repairscontent) {
        this.repairscontent = repairscontent == null ? null : repairscontent.trim();
    }

    public String getOthercomment() {
        return othercomment;
    }

    public void setOthercomment(String othercomment) {
        this.othercomment = othercomment == null ? null : othercomment.trim();
    }

    public Integer getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(Integer orderstate) {
        this.orderstate = orderstate;
    }

    public Integer getReceiveruserid() {
        return receiveruserid;
    }

    public void setReceiveruserid(Integer receiveruserid) {
        this.receiveruserid = receiveruserid;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        // receivername is trimmed, unlike the four type and area name fields, which keep any
        // surrounding spaces.
        this.receivername = receivername == null ? null : receivername.trim();
    }

    public String getServicecomment() {
        return servicecomment;
    }

    public void setServicecomment(String servicecomment) {
        this.servicecomment = servicecomment == null ? null : servicecomment.trim();
    }

    public Integer getSchoolareaid() {
        return schoolareaid;
    }

    public void setSchoolareaid(Integer schoolareaid) {
        this.schoolareaid = schoolareaid;
    }

    public Long getSubmitterid() {
        return submitterid;
    }

    public void setSubmitterid(Long submitterid) {
        this.submitterid = submitterid;
    }

    public String getSupplies() {
        return supplies;
    }

    public void setSupplies(String supplies) {
        this.supplies = supplies == null ? null : supplies.trim();
    }

    public String getRepairexplain() {
        return repairexplain;
    }

    public void setRepairexplain(String repairexplain) {
        this.repairexplain = repairexplain == null ? null : repairexplain.trim();
    }

    public String getServiceattitude() {
        return serviceattitude;
    }

    public void setServiceattitude(String serviceattitude) {
        this.serviceattitude = serviceattitude == null ? null : serviceattitude.trim();
    }

    public String getServiceratae() {
        return serviceratae;
    }

    public void setServiceratae(String serviceratae) {
        this.serviceratae = serviceratae == null ? null : serviceratae.trim();
    }

    public String getRepairquality() {
        return repairquality;
    }

    public void setRepairquality(String repairquality) {
        this.repairquality = repairquality == null ? null : repairquality.trim();
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation == null ? null : evaluation.trim();
    }

    public Integer getReceiveuserid() {
        return receiveuserid;
    }

    public void setReceiveuserid(Integer receiveuserid) {
        this.receiveuserid = receiveuserid;
    }

    /**
     * usersStr and files are stored exactly as given, without trimming or parsing.
     */
    private String usersStr;

    public String getUsersStr() {
        return usersStr;
    }

    public void setUsersStr(String usersStr) {
        this.usersStr = usersStr;
    }

    private String files;

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    /**
     * page and limit are Integer paging inputs carried on the same object as the order data, so a
     * query can be passed as a single New_RepairBusiness. Both are null until set.
     */
    private Integer page;
    private Integer limit;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    @Override
    public String toString() {
        // Prints every field, null ones as the text null. picList contributes the text from the
        // list's own toString.
        return "New_RepairBusiness [id=" + id + ", repaircode=" + repaircode + ", faulttypeid=" + faulttypeid
                + ", repairsareaid=" + repairsareaid + ", detailarea=" + detailarea + ", contacts=" + contacts
                + ", contactphone=" + contactphone + ", repairscontent=" + repairscontent + ", othercomment="
                + othercomment + ", orderstate=" + orderstate + ", receiveruserid=" + receiveruserid + ", receivername="
                + receivername + ", servicecomment=" + servicecomment + ", schoolareaid=" + schoolareaid
                + ", submitterid=" + submitterid + ", supplies=" + supplies + ", repairexplain=" + repairexplain
                + ", serviceattitude=" + serviceattitude + ", serviceratae=" + serviceratae + ", repairquality="
                + repairquality + ", evaluation=" + evaluation + ", receiveuserid=" + receiveuserid + ", submitTime="
                + submitTime + ", createDate=" + createDate + ", receiveDate=" + receiveDate + ", finishDate="
                + finishDate + ", usersStr=" + usersStr + ", files=" + files + ", page=" + page + ", limit=" + limit
                + ", picList=" + picList + ", frepairTypeName=" + frepairTypeName + ", srepairTypeName="
                + srepairTypeName + ", fareaName=" + fareaName + ", sareaName=" + sareaName + "]";
    }

}
