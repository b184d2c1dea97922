/*
 * JPA entity for a content article in a category, with a title, an alias, a body, a summary, a
 * publish time, and creation and update timestamps. update patches the editable fields from JSON.
 * toExportMap flattens the row into string values for export and leaves the body out. Dates go
 * through CustomDateTimeSerializer in JSON and through DateUtils.toDateTimeString in the export
 * map.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;
import com.mimevan.framework.middletier.base.IExportable;
import com.mimevan.framework.middletier.base.IModel;

import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="cms_article")
public class CmsArticle implements IModel, IExportable{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Raw category id with no JPA relation, so the category is not loaded with the article or
	 * checked against it.
	 */
	@NotNull
	private Long categoryId;

	@Column(columnDefinition = "VARCHAR(100)")
	private String alias;

	@Column(columnDefinition = "NVARCHAR(200)")
	private String title;

	/**
	 * The column type is passed verbatim to the schema, so the size limit of the body is set by
	 * the database, not by Java.
	 */
	@Column(columnDefinition = "MEDIUMTEXT")
	private String content;

	@Column(columnDefinition = "NVARCHAR(1024)")
	private String summary;

	/**
	 * Optional; update fills it from a string through DateUtils.toDate.
	 */
	private Date publishDateTime;

	@NotNull
	private Integer status;

	@NotNull
	private Date createtime;

	/**
	 * Required by Bean Validation, but neither update nor any other method here sets it. It must
	 * be filled before the article is validated.
	 */
	@NotNull
	private Date updatetime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getPublishDateTime() {
		return publishDateTime;
	}

	public void setPublishDateTime(Date publishDateTime) {
		this.publishDateTime = publishDateTime;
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

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Patches categoryId, alias, title, content, summary and publishDateTime when their keys are
	 * present. Status, createtime and updatetime are left untouched, so updatetime is not
	 * refreshed by this method. A numeric string such as "7" is accepted for categoryId, because
	 * getAsLong parses it.
	 */
	@Override
	public void update(JsonObject jo) {
		if(jo.has("categoryId")) {
			this.setCategoryId(jo.get("categoryId").getAsLong());
		}
		if(jo.has("alias")) {
			this.setAlias(jo.get("alias").getAsString());
		}
		if(jo.has("title")) {
			this.setTitle(jo.get("title").getAsString());
		}
		if(jo.has("content")) {
			this.setContent(jo.get("content").getAsString());
		}
		if(jo.has("summary")) {
			this.setSummary(jo.get("summary").getAsString());
		}
		if(jo.has("publishDateTime")) {
			this.setPublishDateTime(DateUtils.toDate(jo.get("publishDateTime").getAsString()));
		}
	}

	/**
	 * Builds a new HashMap on each call, so the order of its keys is not fixed. String.valueOf
	 * turns a null id or categoryId into the text "null"; for example, an unsaved article exports
	 * id as "null". Content is not exported, while the other text fields are copied as they are,
	 * nulls included.
	 */
	@Override
	public Map<String, String> toExportMap() {
		Map<String, String> map = Maps.newHashMap();
		map.put("id", String.valueOf(this.getId()));
		map.put("categoryId", String.valueOf(this.getCategoryId()));
		map.put("alias", this.getAlias());
		map.put("title", this.getTitle());
		map.put("summary", this.getSummary());
		map.put("publishDateTime", DateUtils.toDateTimeString(this.getPublishDateTime()));
		map.put("createtime", DateUtils.toDateTimeString(this.getCreatetime()));
		map.put("updatetime", DateUtils.toDateTimeString(this.getUpdatetime()));
		return map;
	}
}
