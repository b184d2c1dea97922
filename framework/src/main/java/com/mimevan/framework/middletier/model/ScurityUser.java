/*
 * JPA entity for a user account. It holds a login name, a password, a phone, profile details, a
 * region split into province, city, area and district, a header image path, a status and two
 * timestamps. It has plain accessors only, with no validation annotations and no JSON update. It
 * links to roles through ScurityUserRole rows. Jackson renders both timestamps through
 * CustomDateTimeSerializer.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A back-office or app user.
 */
@Entity
@Table(name="scurity_user")
public class ScurityUser {

	/**
	 * Integer id that ScurityUserRole.userId refers to. It is assigned by the provider on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer id;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String userName;

	/**
	 * The setter stores the given string unchanged, in a column of up to 100 characters.
	 */
	@Column(columnDefinition = "VARCHAR(100)")
	private String password;

	/**
	 * Kept as text of up to 20 characters; its format is not checked.
	 */
	@Column(columnDefinition = "VARCHAR(20)")
	private String phone;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String nickName;

	@Column(columnDefinition = "NVARCHAR(10)")
	private String gender;

	/**
	 * Kept as free text rather than a number, up to 20 characters.
	 */
	@Column(columnDefinition = "NVARCHAR(20)")
	private String fishYears;

	/**
	 * The region is spread over four separate columns plus areaDesc, and nothing here checks that
	 * they agree with each other.
	 */
	@Column(columnDefinition = "NVARCHAR(50)")
	private String province;

	@Column(columnDefinition = "NVARCHAR(50)")
	private String city;

	@Column(columnDefinition = "NVARCHAR(50)")
	private String area;

	@Column(columnDefinition = "NVARCHAR(50)")
	private String district;

	@Column(columnDefinition = "NVARCHAR(200)")
	private String areaDesc;

	/**
	 * Unlike AdvItem.pic, this path has no UrlPrefixConverter, so it is stored and read back
	 * exactly as set.
	 */
	@Column(columnDefinition = "VARCHAR(500)")
	private String headerImagPath;

	private Integer status;

	private Date createTime;

	private Date lastUpdateTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFishYears() {
		return fishYears;
	}

	public void setFishYears(String fishYears) {
		this.fishYears = fishYears;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAreaDesc() {
		return areaDesc;
	}

	public void setAreaDesc(String areaDesc) {
		this.areaDesc = areaDesc;
	}

	public String getHeaderImagPath() {
		return headerImagPath;
	}

	public void setHeaderImagPath(String headerImagPath) {
		this.headerImagPath = headerImagPath;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
