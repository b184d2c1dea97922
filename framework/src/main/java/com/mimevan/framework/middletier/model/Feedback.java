/*
 * JPA entity for a piece of feedback text, with optional contact details and an optional user id.
 * update copies userId, contact and content from JSON when they are present. Createtime is not set
 * by update, and Jackson renders it through CustomDateTimeSerializer.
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
@Table(name="feedback")
public class Feedback implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Nullable, so feedback with no user id can be stored. No JPA relation ties it to a user row.
	 */
	private Long userId;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String contact;

	@NotNull
	@Column(columnDefinition = "NVARCHAR(2000)")
	private String content;

	@NotNull
	private Date createtime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	/**
	 * A present userId must be a number or a numeric string for getAsLong to succeed. A JSON null
	 * for any key passes has() and then fails in Gson's getAs conversion.
	 */
	@Override
	public void update(JsonObject jo) {
		if(jo.has("userId")) {
			this.setUserId(jo.get("userId").getAsLong());
		}
		if(jo.has("contact")) {
			this.setContact(jo.get("contact").getAsString());
		}
		if(jo.has("content")) {
			this.setContent(jo.get("content").getAsString());
		}
	}
}
