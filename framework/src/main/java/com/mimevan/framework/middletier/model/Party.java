/*
 * JPA entity for a party with a name, a phone and an account, all optional strings. update copies
 * each of the three from JSON when its key is present.
 */
package com.mimevan.framework.middletier.model;

import com.google.gson.JsonObject;
import com.mimevan.framework.middletier.base.IModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="party")
public class Party implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String name;

	@Column(columnDefinition = "VARCHAR(20)")
	private String phone;

	@Column(columnDefinition = "VARCHAR(50)")
	private String account;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Each value is read with getAsString, so a JSON number such as 123 for phone is stored as the
	 * text "123". Id is never changed here.
	 */
	@Override
	public void update(JsonObject jo) {
		if(jo.has("name")) {
			this.setName(jo.get("name").getAsString());
		}
		if(jo.has("phone")) {
			this.setPhone(jo.get("phone").getAsString());
		}
		if(jo.has("account")) {
			this.setAccount(jo.get("account").getAsString());
		}
	}
}
