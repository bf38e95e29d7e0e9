/*
 * Holds one detail line of a prescription order. It covers the item's social-security name, type
 * and code, jixing, price, quantity and amount, usage, dosage and day count, and cost and unit
 * text. It also covers the import flag and production area, the prescription number, bill type and
 * date, subjectRoom and its name, the prescribing doctor, the handling user and a certificate
 * number. Every accessor stores or returns its value unchanged, with no trimming, checks or links
 * between fields. The class does not override toString, equals or hashCode, so two objects with
 * the same values are not equal and print as the default Object text.
 */
package com.zennolio.uestc.entity;

/**
 * 注释说明： 开药单里的详情
 */
public class OrderDetails {

    private String socialsecurityName;

    private String jixing;

    /**
     * unitPrice, number and amountMoney are independent fields, and amountMoney is not computed
     * from the other two here. A caller that sets 2.5 and 4 must also set 10.0 itself.
     */
    private Double unitPrice;

    private Double number;

    private Double amountMoney;

    private String consumption;

    private String dosage;

    /**
     * dayNumber is a String while number is a Double, so the day count can't be used in arithmetic
     * without parsing it first.
     */
    private String dayNumber;

    private String costDetail;

    private String valuationUnit;

    /**
     * isImported is a String rather than a boolean, so its values are whatever the caller writes.
     */
    private String isImported;

    private String productionArea;

    private String prescribeNo;

    private String billType;

    /**
     * billDate is kept as text, so no parsing or format check happens when it is set.
     */
    private String billDate;

    private String subjectRoom;

    private String prescribeDoctor;

    private String handleUser;

    private String certificateNo;

    private String socialsecurityType;

    /**
     * socialsecurityCode, socialsecurityType and socialsecurityName are independent strings, and
     * none of them is looked up from another here.
     */
    private String socialsecurityCode;

    /**
     * subjectRoomName is separate from subjectRoom, and setting one does not fill the other.
     */
    private String subjectRoomName;

    public String getSubjectRoomName() {
        return subjectRoomName;
    }

    public void setSubjectRoomName(String subjectRoomName) {
        this.subjectRoomName = subjectRoomName;
    }

    public String getPrescribeNo() {
        return prescribeNo;
    }

    public void setPrescribeNo(String prescribeNo) {
        this.prescribeNo = prescribeNo;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getSubjectRoom() {
        return subjectRoom;
    }

    public void setSubjectRoom(String subjectRoom) {
        this.subjectRoom = subjectRoom;
    }

    public String getPrescribeDoctor() {
        return prescribeDoctor;
    }

    public void setPrescribeDoctor(String prescribeDoctor) {
        this.prescribeDoctor = prescribeDoctor;
    }

    public String getHandleUser() {
        return handleUser;
    }

    public void setHandleUser(String handleUser) {
        this.handleUser = handleUser;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getSocialsecurityType() {
        return socialsecurityType;
    }

    public void setSocialsecurityType(String socialsecurityType) {
        this.socialsecurityType = socialsecurityType;
    }

    public String getSocialsecurityCode() {
        return socialsecurityCode;
    }

    public void setSocialsecurityCode(String socialsecurityCode) {
        this.socialsecurityCode = socialsecurityCode;
    }

    public String getSocialsecurityName() {
        return socialsecurityName;
    }

    public void setSocialsecurityName(String socialsecurityName) {
        this.socialsecurityName = socialsecurityName;
    }

    public String getJixing() {
        return jixing;
    }

    public void setJixing(String jixing) {
        this.jixing = jixing;
    }

    /**
     * The Double getters return null, not 0.0, until a value is set. Unboxing one into a double
     * before then throws a NullPointerException.
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getNumber() {
        return number;
    }

    public void setNumber(Double number) {
        this.number = number;
    }

    public Double getAmountMoney() {
        return amountMoney;
    }

    public void setAmountMoney(Double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getCostDetail() {
        return costDetail;
    }

    public void setCostDetail(String costDetail) {
        this.costDetail = costDetail;
    }

    public String getValuationUnit() {
        return valuationUnit;
    }

    public void setValuationUnit(String valuationUnit) {
        this.valuationUnit = valuationUnit;
    }

    public String getIsImported() {
        return isImported;
    }

    public void setIsImported(String isImported) {
        this.isImported = isImported;
    }

    public String getProductionArea() {
        return productionArea;
    }

    public void setProductionArea(String productionArea) {
        this.productionArea = productionArea;
    }

}
