/*
 * JPA entity for the bill table, keyed by a string code. The four-argument constructor sets
 * account, type, begin and end, then derives the code from the first three. update copies any
 * present JSON fields onto the bill. Export is not supported.
 */
package com.mimevan.framework.middletier.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.coreservice.CustomDateSerializer;
import com.mimevan.framework.coreservice.CustomDateTimeSerializer;
import com.mimevan.framework.middletier.base.IExportable;
import com.mimevan.framework.middletier.base.IModel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="bill")
public class Bill  implements IModel, IExportable{

	/**
	 * Primary key. It is normally built by generateCode from account, type and begin, but update
	 * or setCode can overwrite it directly.
	 */
	@Id
	@Column(columnDefinition = "VARCHAR(50)")
	private String code;
	
	@NotNull
	private String type;
	
	@NotNull
	@Column(name="account", columnDefinition = "VARCHAR(50)")
	private String account;
	
	@NotNull
	@Column(name="amount")
	private BigDecimal amount;
	
	@NotNull
	private Date begin;
	
	@NotNull
	private Date end;
	
	/**
	 * Stored as MEDIUMTEXT so that large content fits in the column.
	 */
	@NotNull
	@Column(columnDefinition = "MEDIUMTEXT")
	private String data;

	@Column(name="pay_voucher", columnDefinition = "NVARCHAR(50)")
	private String payVoucher;

	@NotNull
	private Date createtime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPayVoucher() {
		return payVoucher;
	}

	public void setPayVoucher(String payVoucher) {
		this.payVoucher = payVoucher;
	}

	@JsonSerialize(using = CustomDateTimeSerializer.class)
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	
	/**
	 * No-argument constructor for JPA. It leaves every field null, including code.
	 */
	public Bill() {
	}

	
	/**
	 * 账单的时间范围来生成带时间戳的账单编号；结束时间不用考虑。
	 */
	public Bill(String account, String type, Date begin, Date end) {
		// The setters must run before initCode, because initCode reads account, type and begin
		// back through the getters.
		this.setAccount(account);
		this.setType(type);
		this.setBegin(begin);
		this.setEnd(end);
		this.initCode();
	}


	/**
	 * 使用 account、type 和 begin 来得到 code 的值
	 */
	public void initCode() {
		// Rebuilds code from the current account, type and begin. Changing those fields later does
		// not refresh code unless this method is called again.
		this.setCode(generateCode(this.getAccount(), this.getType(), this.getBegin()));
	}
	
	
	/**
	 * 使用 account、type 和 begin 来得到 code 的值
	 */
	public String generateCode(String account, String type, Date begin) {
		// Plain string concatenation, so a null account or type becomes the text "null". Account
		// "A1" with type "M" gives "A1M" followed by the formatted begin date.
		return account + type + DateUtils.toSimpleDateString(begin);
	}
	
	
	
	@Override
	public void update(JsonObject jo) {
		// Only keys present in the JSON are applied. Setting account, type or begin here does not
		// regenerate code, and createtime is never touched.
		if(jo.has("code")) {
			this.setCode(jo.get("code").getAsString());
		}
		if(jo.has("type")) {
			this.setType(jo.get("type").getAsString());
		}
		if(jo.has("account")) {
			this.setAccount(jo.get("account").getAsString());
		}
		if(jo.has("amount")) {
			// getAsBigDecimal fails when the value cannot be parsed as a number.
			this.setAmount(jo.get("amount").getAsBigDecimal());
		}
		if(jo.has("begin")) {
			this.setBegin(DateUtils.toDate(jo.get("begin").getAsString()));
		}
		if(jo.has("end")) {
			this.setEnd(DateUtils.toDate(jo.get("end").getAsString()));
		}
		if(jo.has("data")) {
			this.setData(jo.get("data").getAsString());
		}
		if(jo.has("payVoucher")) {
			this.setPayVoucher(jo.get("payVoucher").getAsString());
		}
	}

	@Override
	public Map<String, String> toExportMap() {
		// Any export request for a bill fails with UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
