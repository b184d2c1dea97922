/*
 * JPA entity for the resource table, mapping a code key to a URL value with a numeric type and
 * status. It has no accessors, so the mapping works through the fields, which follows from @Id
 * being placed on a field.
 */
package com.mimevan.framework.middletier.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * 	资源：页面上定义 js,css,html 的资源。
 */
@Entity
@Table(name="resource")
public class Resource{

	@Id
	@Column(columnDefinition = "VARCHAR(50)")
	private String code; // key
	
	@NotNull
	@Column(columnDefinition = "VARCHAR(1024)")
	private String value; // url
	
	@NotNull
	private int type; // 0:css, 1:js
	
	@Column(columnDefinition = "NVARCHAR(50)")
	private String name;
	
	@Column(columnDefinition = "NVARCHAR(256)")
	private String remark;
	
	@NotNull
	private int status; // 0:有效, 1:无效
	
	@NotNull
	private Date createtime;


}
