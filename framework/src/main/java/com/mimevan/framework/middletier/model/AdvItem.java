/*
 * JPA entity for one entry in an advertising slot. It holds a link, a picture key, an ordering
 * number and an optional display window. update patches it from JSON, copying only the keys
 * present. Jackson writes its Date values through CustomDateTimeSerializer. The picture value
 * passes through UrlPrefixConverter on its way to and from the database.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;
import com.mimevan.framework.coreservice.qiniu.UrlPrefixConverter;
import com.mimevan.framework.middletier.base.IModel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="adv_item")
public class AdvItem implements IModel{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Links the item to its slot by raw id. No JPA relation is declared, so JPA does not load or
	 * check the slot along with the item.
	 */
	@NotNull
	private Long advPlaceId;

	@Column(columnDefinition = "NVARCHAR(100)")
	private String name;

	/**
	 * The column definition is passed to the schema as written, so the 1024-character limit is not
	 * checked in Java.
	 */
	@Column(columnDefinition = "VARCHAR(1024)")
	private String url;

	/** Qiniu key; read back with the qiniu.http.context prefix. */
	@Convert(converter = UrlPrefixConverter.class)
	@Column(columnDefinition = "VARCHAR(1024)")
	private String pic;

	private Integer seq;

	/**
	 * Optional start of the display window. update fills it by parsing a string with
	 * DateUtils.toDate, and the end time is handled the same way.
	 */
	private Date begintime;

	private Date endtime;

	/**
	 * Required by Bean Validation, yet update never sets it, so it must be assigned before the
	 * entity is validated. The same holds for createtime.
	 */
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

	public Long getAdvPlaceId() {
		return advPlaceId;
	}

	public void setAdvPlaceId(Long advPlaceId) {
		this.advPlaceId = advPlaceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	/**
	 * Jackson uses CustomDateTimeSerializer for this getter, so the JSON form of the date comes
	 * from that class, not from Jackson's default.
	 */
	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getBegintime() {
		return begintime;
	}

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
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
	 * Absent keys keep their current values, and id, status and createtime are never changed here.
	 * For example, {"seq":3} sets seq to 3 and leaves name and url as they were. A key holding
	 * JSON null still passes has(), and Gson's getAs conversion then fails on it.
	 */
	@Override
	public void update(JsonObject jo) {
		if(jo.has("advPlaceId")) {
			this.setAdvPlaceId(jo.get("advPlaceId").getAsLong());
		}
		if(jo.has("name")) {
			this.setName(jo.get("name").getAsString());
		}
		if(jo.has("url")) {
			this.setUrl(jo.get("url").getAsString());
		}
		if(jo.has("pic")) {
			this.setPic(jo.get("pic").getAsString());
		}
		if(jo.has("seq")) {
			this.setSeq(jo.get("seq").getAsInt());
		}
		if(jo.has("begintime")) {
			this.setBegintime(DateUtils.toDate(jo.get("begintime").getAsString()));
		}
		if(jo.has("endtime")) {
			this.setEndtime(DateUtils.toDate(jo.get("endtime").getAsString()));
		}
	}
}
