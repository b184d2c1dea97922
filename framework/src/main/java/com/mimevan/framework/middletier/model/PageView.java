/*
 * JPA entity that holds a view count for one business object, keyed by an id together with a type
 * string. update overwrites the stored count with the value from JSON instead of adding to it.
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
import javax.validation.constraints.NotNull;

@Entity
@Table(name="page_view")
public class PageView implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * bizId and bizType together name the counted object. No unique constraint across the pair is
	 * declared, so the same pair can appear in more than one row.
	 */
	@NotNull
	private Long bizId;

	@NotNull
	@Column(columnDefinition = "VARCHAR(50)")
	private String bizType;

	@NotNull
	private Integer count;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getBizId() {
		return bizId;
	}

	public void setBizId(Long bizId) {
		this.bizId = bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	@Override
	public void update(JsonObject jo) {
		if(jo.has("bizId")) {
			this.setBizId(jo.get("bizId").getAsLong());
		}
		if(jo.has("bizType")) {
			this.setBizType(jo.get("bizType").getAsString());
		}
		// Replaces the count rather than incrementing it. For example, a stored count of 10 with
		// {"count":1} becomes 1, not 11.
		if(jo.has("count")) {
			this.setCount(jo.get("count").getAsInt());
		}
	}
}
