/*
 * JPA entity for the template_attribute table that ties a name and a status to a template through
 * templateId and records a creation time. The getters and setters serve both the persistence
 * mapping and JSON output, where the creation time goes through CustomDateTimeSerializer. Partial
 * edits go through update(JsonObject), which changes only templateId and name, so id, status and
 * createtime keep their values.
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
@Table(name="template_attribute")
public class TemplateAttribute implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	private Long templateId;

	@NotNull
	@Column(columnDefinition = "NVARCHAR(100)")
	private String name;

	@NotNull
	private Integer status;

	@NotNull
	private Date createtime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	/**
	 * Copies only the keys present in jo and leaves the others as they are. If a present key holds
	 * a value Gson cannot convert, getAsLong or getAsString throws instead of skipping it.
	 */
	@Override
	public void update(JsonObject jo) {
		if(jo.has("templateId")) {
			this.setTemplateId(jo.get("templateId").getAsLong());
		}
		if(jo.has("name")) {
			this.setName(jo.get("name").getAsString());
		}
	}
}
