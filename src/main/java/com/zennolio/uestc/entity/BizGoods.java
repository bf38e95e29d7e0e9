/*
 * Serializable goods record combining catalogue data (names, price, thumbnails, category,
 * merchant, stock and sales counts, average rating) with a list of evaluations, a config object
 * and page and limit values for paged queries. Accessors pass values through, except that the
 * setters for goodsname, description and thumbnail trim surrounding whitespace and keep null as
 * null. toString prints every field except mark.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The warning about a missing serialVersionUID is suppressed, so the JVM computes one from the
 * class shape; adding or removing a field changes it and stops older serialized instances from
 * being read.
 */
@SuppressWarnings("serial")
public class BizGoods implements Serializable {
	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	private Long id;

    private String goodsname;

    private String name;

    private String telephone;

    /**
     * BigDecimal keeps the price exact; compare prices with compareTo, since equals also compares
     * scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal price;
    
    /**
     * A primitive int, so it reads 0 when never set, unlike the boxed Integer fields, which read
     * null.
     */
    private int mark;

	private String thumbnail;

    private String bigthumbnail;
    
    private Integer categoryid;

    private Long merchantid;

    private Integer state;

    private Integer goodsnum;

    private String description;
    
    /**
     * Held by reference; toString embeds its own toString output.
     */
    private SysConfigInfo sysConfigInfo;
    
    private Integer salesnum;
    private Integer averageevaluation;
    private String categoryname;
    private String categorycode;
    private String issurportcashpayment;
    private Integer openclosestate;
    
    /**
     * The setter stores the given list and the getter returns that same list, so changes made
     * through either reference are seen by both the holder and the caller.
     */
    private List<EvaluationVo> evaluationList;
    
    /**
     * Boxed, so they read null until set, and unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer page;
    private Integer limit;
    
	public String getIssurportcashpayment() {
		return issurportcashpayment;
	}
	public void setIssurportcashpayment(String issurportcashpayment) {
		this.issurportcashpayment = issurportcashpayment;
	}
	public Integer getOpenclosestate() {
		return openclosestate;
	}
	public void setOpenclosestate(Integer openclosestate) {
		this.openclosestate = openclosestate;
	}
	public Integer getAverageevaluation() {
		return averageevaluation;
	}
	public String getBigthumbnail() {
		return bigthumbnail;
	}
	public String getCategorycode() {
		return categorycode;
	}
	public Integer getCategoryid() {
		return categoryid;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public String getDescription() {
		return description;
	}
	public List<EvaluationVo> getEvaluationList() {
		return evaluationList;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public Integer getGoodsnum() {
		return goodsnum;
	}
	public Long getId() {
		return id;
	}
	public Integer getLimit() {
		return limit;
	}
	public Long getMerchantid() {
		return merchantid;
	}
	public String getName() {
		return name;
	}
	public Integer getPage() {
		return page;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public Integer getSalesnum() {
		return salesnum;
	}
	public Integer getState() {
		return state;
	}
	public SysConfigInfo getSysConfigInfo() {
		return sysConfigInfo;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setAverageevaluation(Integer averageevaluation) {
		this.averageevaluation = averageevaluation;
	}
	public void setBigthumbnail(String bigthumbnail) {
		this.bigthumbnail = bigthumbnail;
	}
	public void setCategorycode(String categorycode) {
		this.categorycode = categorycode;
	}
	public void setCategoryid(Integer categoryid) {
		this.categoryid = categoryid;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public void setDescription(String description) {
		// Trims on the way in, so a stored description never has leading or trailing whitespace;
		// an all-space value becomes an empty string, not null.
		this.description = description == null ? null : description.trim();
	}
	public void setEvaluationList(List<EvaluationVo> evaluationList) {
		this.evaluationList = evaluationList;
	}
	public void setGoodsname(String goodsname) {
		// Same trim rule as description: "  Tea " is stored as "Tea".
		this.goodsname = goodsname == null ? null : goodsname.trim();
	}
	public void setGoodsnum(Integer goodsnum) {
		this.goodsnum = goodsnum;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public void setMerchantid(Long merchantid) {
		this.merchantid = merchantid;
	}
	public void setName(String name) {
		// Unlike goodsname, name and telephone are stored untrimmed.
		this.name = name;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public void setSalesnum(Integer salesnum) {
		this.salesnum = salesnum;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public void setSysConfigInfo(SysConfigInfo sysConfigInfo) {
		this.sysConfigInfo = sysConfigInfo;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setThumbnail(String thumbnail) {
		// Trimmed like goodsname, while bigthumbnail is stored as given.
		this.thumbnail = thumbnail == null ? null : thumbnail.trim();
	}
	@Override
	public String toString() {
		// String concatenation renders null fields as the text null; the config object and the
		// evaluation list print through their own toString.
		return "BizGoods [id=" + id + ", goodsname=" + goodsname + ", name="
				+ name + ", telephone=" + telephone + ", price=" + price
				+ ", thumbnail=" + thumbnail + ", bigthumbnail=" + bigthumbnail
				+ ", categoryid=" + categoryid + ", merchantid=" + merchantid
				+ ", state=" + state + ", goodsnum=" + goodsnum
				+ ", description=" + description + ", sysConfigInfo="
				+ sysConfigInfo + ", salesnum=" + salesnum
				+ ", averageevaluation=" + averageevaluation
				+ ", categoryname=" + categoryname + ", categorycode="
				+ categorycode + ", evaluationList=" + evaluationList
				+ ", page=" + page + ", limit=" + limit + ", openclosestate="
				+ openclosestate + ", issurportcashpayment="
				+ issurportcashpayment + "]";
	}
}
