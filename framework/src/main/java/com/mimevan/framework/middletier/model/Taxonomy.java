/*
 * JPA entity for a node in a classification tree, holding an optional parent id, a code, a name
 * and an ordering number. update patches those four fields from JSON. Two toDataSourceOption
 * overloads turn the node into an option, one with and one without a level supplied by the caller.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.JsonObject;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;
import com.mimevan.framework.middletier.base.IModel;
import com.mimevan.framework.model.DataSourceOption;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="taxonomy")
public class Taxonomy implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Nullable. Nodes link to each other only through this raw id, with no JPA relation.
	 */
	private Long parentId;

	/**
	 * Optional here, unlike the required codes of AdvPlace, CmsCategory, Config and Template.
	 */
	@Column(columnDefinition = "VARCHAR(50)")
	private String code;

	@NotNull
	@Column(columnDefinition = "NVARCHAR(100)")
	private String name;

	private Integer seq;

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

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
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

	@Override
	public void update(JsonObject jo) {
		if(jo.has("parentId")) {
			this.setParentId(jo.get("parentId").getAsLong());
		}
		if(jo.has("code")) {
			this.setCode(jo.get("code").getAsString());
		}
		if(jo.has("name")) {
			this.setName(jo.get("name").getAsString());
		}
		if(jo.has("seq")) {
			this.setSeq(jo.get("seq").getAsInt());
		}
	}

	/**
	 * Flat form that carries only the name and id, with no level.
	 */
	public DataSourceOption toDataSourceOption() {
		return new DataSourceOption(name, id);
	}

	/**
	 * The level goes into the option unchanged; nothing here derives it from parentId.
	 */
	public DataSourceOption toDataSourceOption(int level) {
		return new DataSourceOption(name, id, level);
	}
}
