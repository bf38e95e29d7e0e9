/*
 * Holds one order's header data as plain mutable fields: identifiers, diagnosis details, total
 * cost, report and handling information, and two settlement fields, plus a set of OrderDetails and
 * one OrderResult. Callers fill it through the setters and read it back through the getters, and
 * nothing is validated, parsed or computed here. OrderResult can point back through its own
 * orderMain field, but setting either side leaves the other unchanged, so both links must be set
 * when code moves between them in both directions.
 */
package com.zennolio.uestc.entity;

import java.util.HashSet;
import java.util.Set;

public class OrderMain {
	private String systemorgNumber;
	public String getSystemorgNumber() {
		return systemorgNumber;
	}
	public void setSystemorgNumber(String systemorgNumber) {
		this.systemorgNumber = systemorgNumber;
	}
	private String personalnumber;
	private String diagnosisno;
	/**
	 * Kept as a raw string with no format check, like reportdate, so any comparison works on the
	 * text rather than on a date value.
	 */
	private String diagnosisdate;
	/**
	 * Boxed, so it stays null until set instead of defaulting to 0.0, and unboxing it without a
	 * check throws a NullPointerException.
	 */
	private Double diagnosistotalcost;
	private String subjectroom;
	private String diagnosisdoctor;
	private String diseasecoding;
	private String conditiondescription;
	private String reportdate;
	private String handleuser;
	private String remarks;
	private String settlementrevoke;
	private String settlementextraction;
	
	public String getSettlementrevoke() {
		return settlementrevoke;
	}
	public void setSettlementrevoke(String settlementrevoke) {
		this.settlementrevoke = settlementrevoke;
	}
	public String getSettlementextraction() {
		return settlementextraction;
	}
	public void setSettlementextraction(String settlementextraction) {
		this.settlementextraction = settlementextraction;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * Starts as an empty HashSet, so a new order already returns a usable set; duplicates collapse
	 * according to how OrderDetails defines equals and hashCode.
	 */
	private Set<OrderDetails> details = new HashSet<OrderDetails>();
	private OrderResult orderResult;
	/**
	 * Returns the live set, not a copy, so items added through it change this order.
	 */
	public Set<OrderDetails> getDetails() {
		return details;
	}
	/**
	 * Stores the given reference as is; passing null makes later getDetails calls return null.
	 */
	public void setDetails(Set<OrderDetails> details) {
		this.details = details;
	}
	public OrderResult getOrderResult() {
		return orderResult;
	}
	public void setOrderResult(OrderResult orderResult) {
		this.orderResult = orderResult;
	}
	public String getPersonalnumber() {
		return personalnumber;
	}
	public void setPersonalnumber(String personalnumber) {
		this.personalnumber = personalnumber;
	}
	public String getDiagnosisno() {
		return diagnosisno;
	}
	public void setDiagnosisno(String diagnosisno) {
		this.diagnosisno = diagnosisno;
	}
	public String getDiagnosisdate() {
		return diagnosisdate;
	}
	public void setDiagnosisdate(String diagnosisdate) {
		this.diagnosisdate = diagnosisdate;
	}
	public Double getDiagnosistotalcost() {
		return diagnosistotalcost;
	}
	public void setDiagnosistotalcost(Double diagnosistotalcost) {
		this.diagnosistotalcost = diagnosistotalcost;
	}
	public String getSubjectroom() {
		return subjectroom;
	}
	public void setSubjectroom(String subjectroom) {
		this.subjectroom = subjectroom;
	}
	public String getDiagnosisdoctor() {
		return diagnosisdoctor;
	}
	public void setDiagnosisdoctor(String diagnosisdoctor) {
		this.diagnosisdoctor = diagnosisdoctor;
	}
	public String getDiseasecoding() {
		return diseasecoding;
	}
	public void setDiseasecoding(String diseasecoding) {
		this.diseasecoding = diseasecoding;
	}
	public String getConditiondescription() {
		return conditiondescription;
	}
	public void setConditiondescription(String conditiondescription) {
		this.conditiondescription = conditiondescription;
	}
	public String getReportdate() {
		return reportdate;
	}
	public void setReportdate(String reportdate) {
		this.reportdate = reportdate;
	}
	public String getHandleuser() {
		return handleuser;
	}
	public void setHandleuser(String handleuser) {
		this.handleuser = handleuser;
	}
	
}
