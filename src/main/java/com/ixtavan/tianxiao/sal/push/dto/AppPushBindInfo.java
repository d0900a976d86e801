/*
 * Mutable bean for one user's push binding: user id, tid, app type, develop and deploy status, and
 * the baiduUid and baiduCid strings, each read and written through a plain getter and setter with
 * no checks.
 */
package com.ixtavan.tianxiao.sal.push.dto;

public class AppPushBindInfo {
	/**
	 * The four int fields read 0 until their setter runs, so an unset value looks the same as an
	 * explicit 0.
	 */
	private int userId;
	private String tid;
	private int appType;
	private int developStatus;
	private int deployStatus;
	private String baiduUid;
	private String baiduCid;

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getDevelopStatus() {
		return developStatus;
	}

	public void setDevelopStatus(int developStatus) {
		this.developStatus = developStatus;
	}

	public int getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(int deployStatus) {
		this.deployStatus = deployStatus;
	}

	public String getBaiduUid() {
		return baiduUid;
	}

	public void setBaiduUid(String baiduUid) {
		this.baiduUid = baiduUid;
	}

	public String getBaiduCid() {
		return baiduCid;
	}

	public void setBaiduCid(String baiduCid) {
		this.baiduCid = baiduCid;
	}

}
