/*
 * JPA entity for a role with a name, a remark, a status and two timestamps. Users link to it
 * through ScurityUserRole rows and resources through ScurityRoleResource rows. It holds plain
 * accessors only, with no validation annotations and no JSON update.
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
 * A role that groups resources.
 */
@Entity
@Table(name="scurity_role")
public class ScurityRole {

	/**
	 * Integer id that ScurityUserRole.roleId and ScurityRoleResource.roleId hold. No JPA relation
	 * enforces that link.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer roleId;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String roleName;

	@Column(columnDefinition = "NVARCHAR(500)")
	private String remark;

	private Integer status;

	/**
	 * Both timestamps are optional and are written to JSON through CustomDateTimeSerializer.
	 */
	private Date createTime;

	private Date lastUpdateTime;

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
