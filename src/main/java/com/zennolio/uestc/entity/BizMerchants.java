/*
 * Serializable merchant record: name and its pinyin form, thumbnail, address, contacts, creator,
 * area and state, plus an int checked flag. Every String setter trims surrounding whitespace and
 * keeps null as null, so a stored string never carries padding. toString prints all fields except
 * checked.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure and any change
 * to the fields alters it.
 */
public class BizMerchants  implements Serializable{
	/**
	 * Primitive int, so it starts at 0 and can never be null, unlike the boxed state.
	 */
	private int checked;    

	private Long id;

    private String name;

    private String pinyinname;

    private String thumbnail;

    private String address;

    private String contact;

    private String telephone;

    private String phone;

    /**
     * The boxed Long ids read null until they are set.
     */
    private Long createuserid;

    private String creatername;

    private Long areaid;

    private Integer state;

    public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public String getAddress() {
		return address;
	}

	public Long getAreaid() {
		return areaid;
	}

	public String getContact() {
		return contact;
	}

	public String getCreatername() {
		return creatername;
	}

	public Long getCreateuserid() {
		return createuserid;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPinyinname() {
		return pinyinname;
	}

	public Integer getState() {
		return state;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setAddress(String address) {
		this.address = address == null ? null : address.trim();
	}

	public void setAreaid(Long areaid) {
		this.areaid = areaid;
	}

	public void setContact(String contact) {
		this.contact = contact == null ? null : contact.trim();
	}

	public void setCreatername(String creatername) {
		this.creatername = creatername == null ? null : creatername.trim();
	}

	public void setCreateuserid(Long createuserid) {
		this.createuserid = createuserid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		// A name made only of spaces trims to an empty string, not null: "  " is stored as "".
		this.name = name == null ? null : name.trim();
	}

	public void setPhone(String phone) {
		this.phone = phone == null ? null : phone.trim();
	}

	public void setPinyinname(String pinyinname) {
		this.pinyinname = pinyinname == null ? null : pinyinname.trim();
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone == null ? null : telephone.trim();
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail == null ? null : thumbnail.trim();
	}

	@Override
	public String toString() {
		// Null fields print as the word null, so building this text does not throw on an unset
		// field.
		return "BizMerchants [id=" + id + ", name=" + name + ", pinyinname="
				+ pinyinname + ", thumbnail=" + thumbnail + ", address="
				+ address + ", contact=" + contact + ", telephone="
				+ telephone + ", phone=" + phone + ", createuserid="
				+ createuserid + ", creatername=" + creatername + ", areaid="
				+ areaid + ", state=" + state + "]";
	}
    
    
}
