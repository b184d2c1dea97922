/*
 * JPA entity for the captcha table, holding a captcha value for a sender together with an expiry
 * time. update applies only the sender and captcha keys from a JSON object, so the id and
 * expireTime must be set through their setters.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.JsonObject;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;
import com.mimevan.framework.middletier.base.IModel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="captcha")
public class Captcha  implements IModel{

	/**
	 * Surrogate key that the persistence provider generates with its AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	@NotNull
	@Column(name="sender", columnDefinition = "NVARCHAR(50)")
	private String sender;
	
	@NotNull
	@Column(name="captcha", columnDefinition = "NVARCHAR(50)")
	private String captcha;
	
	/**
	 * Required on save, yet update never sets it, so callers must assign it before persisting.
	 */
	@NotNull
	private Date expireTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}



	@Override
	public void update(JsonObject jo) {
		if(jo.has("sender")) {
			this.setSender(jo.get("sender").getAsString());
		}
		if(jo.has("captcha")) {
			this.setCaptcha(jo.get("captcha").getAsString());
		}
	}

	
}
