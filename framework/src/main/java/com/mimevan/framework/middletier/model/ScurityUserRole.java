/*
 * JPA entity for a join row that links a user id to a role id as plain integers.
 */
package com.mimevan.framework.middletier.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Link of a user to a role.
 */
@Entity
@Table(name="scurity_user_role")
public class ScurityUserRole {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer id;

	/**
	 * Both ids are required, but no JPA relation or unique pair is declared. The referenced rows
	 * are therefore not checked here, and a pair can repeat.
	 */
	@NotNull
	private Integer userId;

	@NotNull
	private Integer roleId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
}
