/*
 * JPA entity for a menu resource, with an icon, a code, a name, a URL, an ordering number, and
 * creation and last-update times. Resources form a tree through fatherId. The class has plain
 * getters and setters only and does not implement IModel, so it has no JSON update method. Jackson
 * renders its two Date getters through CustomDateTimeSerializer.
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
import javax.validation.constraints.NotNull;

/**
 * A menu resource; fatherId 0 marks a top-level resource.
 */
@Entity
@Table(name="scurity_resource")
public class ScurityResource {

	/**
	 * Integer id, unlike the Long ids of the IModel entities here. The persistence provider
	 * assigns it on persist, so it is null before then. ScurityRoleResource rows point at it
	 * through their resourceId.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer resourceId;

	/**
	 * Required by Bean Validation. It is a raw id with no JPA relation, so the parent row is not
	 * loaded or checked.
	 */
	@NotNull
	private Integer fatherId;

	@Column(columnDefinition = "NVARCHAR(200)")
	private String icon;

	/**
	 * Code, name and URL are all optional, and nothing here checks their format.
	 */
	@Column(columnDefinition = "NVARCHAR(100)")
	private String resourceCode;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String resourceName;

	@Column(columnDefinition = "NVARCHAR(500)")
	private String resourceUrl;

	/**
	 * Optional ordering number. Nothing here keeps the values distinct among resources that share
	 * a fatherId.
	 */
	private Integer orderNumber;

	/**
	 * Neither timestamp is required, and this class never sets them itself.
	 */
	private Date createTime;

	private Date lastUpdateTime;

	public Integer getResourceId() {
		return resourceId;
	}

	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}

	public Integer getFatherId() {
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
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
