/*
 * Holds shared constants for the account service: status codes used as request filters such as
 * GetSubAccountsRequest's default, a role tag, role-assignment modes, role kinds with numeric
 * codes, and the cap on sub-account search depth.
 */
package com.ixtavan.tianxiao.sal.club.cas.constant;

public class BizConf {
	public static final int STATUS_VALID = 0;
	public static final int STATUS_INVALID = 1;
	public static final int STATUS_ALL = 2;
	
	/**
	 * 运营系统管理员
	 */
	public static final String ROLE_TAG_YUNYING_SYSTEM_ADMIN = "yunying_system_admin";
	
	/**
	 * 每个账号可以被分配多个角色，但每个角色只能被分配给一个账号
	 */
	public static final int ROLE_TYPE_ALLOW_MULTI_ROLE_BUT_EACH_ROLE_ONLY_ONE = 0;   
	/**
	 * 每个账号可以被分配多个角色，每个角色也可以被分配多个账号
	 */
	public static final int ROLE_TYPE_ALLOW_MULTI_ROLE_AND_COUNT_OF_EACH_ROLE_NO_LIMIT = 1; 
	
	public enum RoleType {
		NORMAL(0), 
		SUPER_MANAGER(1), 
		MANAGER(2);

		/**
		 * Numeric code of each role kind, running from 0 in declaration order.
		 */
		public final int value;

		RoleType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * 查找子级时的深度上限
	 */
	public static final int MAX_SEARCH_LEVEL = 10;
	
	public static final int APP_ID_SHIZI = 1;
	
	public static final String COOKIE_SPIT_PLACE_HOLDER = "-";
}
