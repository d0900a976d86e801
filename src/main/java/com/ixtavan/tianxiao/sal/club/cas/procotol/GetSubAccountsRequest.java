/*
 * Carries the parameters for listing sub-accounts beneath an account and inherits paging from
 * ListRequest. The caller picks the account or role to start from and may add filters. The
 * defaults set searchLevel to 1, returnAllOnSearhPath and returnRoles to true, and status to
 * BizConf.STATUS_VALID. The depth getter caps whatever value the setter stored at
 * BizConf.MAX_SEARCH_LEVEL.
 */
package com.ixtavan.tianxiao.sal.club.cas.procotol;

import com.ixtavan.tianxiao.sal.club.cas.constant.BizConf;

public class GetSubAccountsRequest extends ListRequest {
	private static final long serialVersionUID = -2259418539174454830L;
	private int openRoleUid;
	private int accountId;
	private int roleId;
	private String subAccountKey;
	private String subRoleTag;
	/**
	 * Stored exactly as given, even above the cap or below 1; only getSearchLevel applies the
	 * upper limit.
	 */
	private int searchLevel = 1;
	private boolean returnAllOnSearhPath = true;
	private boolean returnRoles = true;
	private int status = BizConf.STATUS_VALID;
	
	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	
	public String getSubRoleTag() {
		return subRoleTag;
	}
	public void setSubRoleTag(String subRoleTag) {
		this.subRoleTag = subRoleTag;
	}
	/**
	 * 查找深度，不超过 MAX_SEARCH_LEVEL
	 */
	public int getSearchLevel() {
		// Clamps only from above: with MAX_SEARCH_LEVEL at 10, a stored 25 reads as 10, while 0 or
		// -3 pass through unchanged.
		return searchLevel > BizConf.MAX_SEARCH_LEVEL ? BizConf.MAX_SEARCH_LEVEL : searchLevel;
	}
	public void setSearchLevel(int searchLevel) {
		this.searchLevel = searchLevel;
	}
	public boolean isReturnAllOnSearhPath() {
		return returnAllOnSearhPath;
	}
	public void setReturnAllOnSearhPath(boolean returnAllOnSearhPath) {
		this.returnAllOnSearhPath = returnAllOnSearhPath;
	}
	public boolean isReturnRoles() {
		return returnRoles;
	}
	public void setReturnRoles(boolean returnRoles) {
		this.returnRoles = returnRoles;
	}
	public String getSubAccountKey() {
		return subAccountKey;
	}
	public void setSubAccountKey(String subAccountKey) {
		this.subAccountKey = subAccountKey;
	}
	public int getOpenRoleUid() {
		return openRoleUid;
	}
	public void setOpenRoleUid(int openRoleUid) {
		this.openRoleUid = openRoleUid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
