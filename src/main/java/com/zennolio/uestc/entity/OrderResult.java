/*
 * Holds the result figures for one order: two bill numbers, a treatment cost, proportion values
 * and further amount fields, with a link back to its OrderMain. Only treatmentcost is numeric. The
 * proportion and amount fields are strings, so any arithmetic on them needs the caller to parse
 * them first.
 */
package com.zennolio.uestc.entity;

public class OrderResult {
	/**
	 * Setting this link does not update OrderMain.orderResult; the two sides stay in step only if
	 * whoever builds them sets both.
	 */
	private OrderMain orderMain;
	private String treatmentbillnum;
		private String settlementbillnum;
		/**
		 * A boxed Double that is null until set, unlike the string-typed amounts below it.
		 */
		private Double treatmentcost;
		private String proportion;
		private String proportioncost;
		private String nnptmzybxje;
		private String jthnnptmzybxje;
		private String cbd;
		public OrderMain getOrderMain() {
			return orderMain;
		}
		public void setOrderMain(OrderMain orderMain) {
			this.orderMain = orderMain;
		}
		public String getTreatmentbillnum() {
			return treatmentbillnum;
		}
		public void setTreatmentbillnum(String treatmentbillnum) {
			this.treatmentbillnum = treatmentbillnum;
		}
		public String getSettlementbillnum() {
			return settlementbillnum;
		}
		public void setSettlementbillnum(String settlementbillnum) {
			this.settlementbillnum = settlementbillnum;
		}
		public Double getTreatmentcost() {
			return treatmentcost;
		}
		public void setTreatmentcost(Double treatmentcost) {
			this.treatmentcost = treatmentcost;
		}
		public String getProportion() {
			return proportion;
		}
		public void setProportion(String proportion) {
			this.proportion = proportion;
		}
		public String getProportioncost() {
			return proportioncost;
		}
		public void setProportioncost(String proportioncost) {
			this.proportioncost = proportioncost;
		}
		public String getNnptmzybxje() {
			return nnptmzybxje;
		}
		public void setNnptmzybxje(String nnptmzybxje) {
			this.nnptmzybxje = nnptmzybxje;
		}
		public String getJthnnptmzybxje() {
			return jthnnptmzybxje;
		}
		public void setJthnnptmzybxje(String jthnnptmzybxje) {
			this.jthnnptmzybxje = jthnnptmzybxje;
		}
		public String getCbd() {
			return cbd;
		}
		public void setCbd(String cbd) {
			this.cbd = cbd;
		}
}
