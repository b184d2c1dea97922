/*
 * JPA entity for a join row that links a role id to a resource id as plain integers.
 */
package com.mimevan.framework.middletier.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Link of a role to a resource.
 */
@Entity
@Table(name="scurity_role_resource")
public class ScurityRoleResource {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer id;

	/**
	 * Both ids are required, but they carry no JPA relation and no unique pair is declared. The
	 * referenced rows are therefore not checked here, and the same pair may be stored twice.
	 */
	@NotNull
	private Integer roleId;

	@NotNull
	private Integer resourceId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public Integer getResourceId() {
		return resourceId;
	}

	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}
}
