/*
 * Carries the identity claims of a mobile app auth token: user, account and organization ids, a ct
 * value, salt, account version and app environment. It is a plain bean with hand-written getters
 * and setters and no validation, so every field, being a wrapper type or String, stays null until
 * set. Two accessor pairs use names that differ from their fields.
 */
package com.ixtavan.tianxiao.dto.mobile;

import com.ixtavan.tianxiao.dto.BaseDto;

public class AppAuthToken extends BaseDto {
	private static final long serialVersionUID = -8364142680639211438L;
	/**
	 * user_id alone is a Long; the other ids are Integer, so only this id can hold values past the
	 * int range.
	 */
	private Long user_id;
	private Integer ct;
	private String salt;
	private Integer tx_cascade_user_id;
	private Integer tx_account_id;

	private Integer tx_from_org_id;
	private Integer tx_visitor_id;

	private Integer accountVersion;

	private String appEnv;

	private Integer from_master;
	private Integer loginOrgId;

	private Integer loginCascadeId;



	public String getAppEnv() {
		return appEnv;
	}

	public void setAppEnv(String appEnv) {
		this.appEnv = appEnv;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Integer getCt() {
		return ct;
	}

	public void setCt(Integer ct) {
		this.ct = ct;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public Integer getTx_cascade_user_id() {
		return tx_cascade_user_id;
	}

	public void setTx_cascade_user_id(Integer tx_cascade_user_id) {
		this.tx_cascade_user_id = tx_cascade_user_id;
	}

	public Integer getTx_account_id() {
		return tx_account_id;
	}

	public void setTx_account_id(Integer tx_account_id) {
		this.tx_account_id = tx_account_id;
	}

	public Integer getAccountVersion() {
		return accountVersion;
	}

	public void setAccountVersion(Integer accountVersion) {
		this.accountVersion = accountVersion;
	}

	/**
	 * JavaBeans introspection derives the property name TXFrom_org_id from this accessor pair, not
	 * the field name tx_from_org_id.
	 */
	public Integer getTXFrom_org_id() {
		return tx_from_org_id;
	}

	public void setTXFrom_org_id(Integer from_org_id) {
		this.tx_from_org_id = from_org_id;
	}

	public Integer getTx_visitor_id() {
		return tx_visitor_id;
	}

	public void setTx_visitor_id(Integer tx_visitor_id) {
		this.tx_visitor_id = tx_visitor_id;
	}

	/**
	 * Introspection derives the property name _From_master from this pair, so bean-based tools see
	 * that name rather than from_master.
	 */
	public Integer get_From_master() {
		return from_master;
	}

	public void set_From_master(Integer from_master) {
		this.from_master = from_master;
	}

	public Integer getLoginOrgId() {
		return loginOrgId;
	}

	public void setLoginOrgId(Integer loginOrgId) {
		this.loginOrgId = loginOrgId;
	}

	public Integer getLoginCascadeId() {
		return loginCascadeId;
	}

	public void setLoginCascadeId(Integer loginCascadeId) {
		this.loginCascadeId = loginCascadeId;
	}
}
