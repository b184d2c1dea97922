/*
 * JPA entity for the page_ui table, describing one page tied to an entity and an action. The page
 * has a title, a type, its body text, an optional data source list and a remark. update copies the
 * editable fields from a JSON object, and export is not supported.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.JsonObject;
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
@Table(name="page_ui")
public class PageUI  implements IModel, IExportable{

	/**
	 * Surrogate key that the persistence provider generates with its AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	/**
	 * Together with action, identifies which entity view this page belongs to. Neither column is
	 * unique in this mapping.
	 */
	@NotNull
	@Column(columnDefinition = "VARCHAR(50)")
	private String entity;
	
	@NotNull
	@Column(columnDefinition = "VARCHAR(20)")
	private String action; // detail: 详情页面对应的扩展页面。
	
	@NotNull
	@Column(columnDefinition = "NVARCHAR(50)")
	private String pageTitle;
	
	/**
	 * Tells how pageText is interpreted, for example html or markdown.
	 */
	@NotNull
	@Column(columnDefinition = "VARCHAR(20)")
	private String pageType; // 界面类型：html, markdown
	
	/**
	 * Mapped to MEDIUMTEXT so that full page bodies fit in the column.
	 */
	@NotNull
	@Column(name="page_text", columnDefinition = "MEDIUMTEXT")
	private String pageText;
	
	/**
	 * Kept as one string of up to 1024 characters. This class does not parse it.
	 */
	@Column(name="data_source_list", columnDefinition = "VARCHAR(1024)")
	private String dataSourceList;
	
	@Column(columnDefinition = "NVARCHAR(1024)")
	private String remark;

	/**
	 * Required on save, but update never sets it, so it must be set before persisting.
	 */
	@NotNull
	private Date createtime;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getPageText() {
		return pageText;
	}

	public void setPageText(String pageText) {
		this.pageText = pageText;
	}

	public String getDataSourceList() {
		return dataSourceList;
	}

	public void setDataSourceList(String dataSourceList) {
		this.dataSourceList = dataSourceList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
		if(jo.has("entity")) {
			this.setEntity(jo.get("entity").getAsString());
		}
		if(jo.has("action")) {
			this.setAction(jo.get("action").getAsString());
		}
		if(jo.has("pageTitle")) {
			this.setPageTitle(jo.get("pageTitle").getAsString());
		}
		if(jo.has("pageType")) {
			this.setPageType(jo.get("pageType").getAsString());
		}
		if(jo.has("pageText")) {
			this.setPageText(jo.get("pageText").getAsString());
		}
		if(jo.has("dataSourceList")) {
			this.setDataSourceList(jo.get("dataSourceList").getAsString());
		}
		if(jo.has("remark")) {
			this.setRemark(jo.get("remark").getAsString());
		}
	}

	
	@Override
	public Map<String, String> toExportMap() {
		throw new UnsupportedOperationException();
	}
}
