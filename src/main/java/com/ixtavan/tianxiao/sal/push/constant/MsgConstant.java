/*
 * Holds fixed codes for the push and messaging code as public static final constants; the class
 * has no state or methods, and every value is a String except PULL_MESSAGE_LIMIT, which is an int.
 */
package com.ixtavan.tianxiao.sal.push.constant;

public class MsgConstant {
	//推送信息在资源管理平台默认的分类信息
	public static final String SEND_WAY = "7";// 轮询
	public static final String MESSAGE_TYPE = "广播";
	public static final String BIZ_MESSAGE_TYPE = "5200";// 天校项目定义的
	public static final String STUDENT_CODE = "100";// 学生发
	public static final String TEACHER_CODE = "1000";// 老师发
	public static final String ORG_CODE = "2000";// 机构发

	public static final String APP_PUSH_TRACE_CODE_PREFIX = "tianxiao_";

	public static final String USER_ROLE = "6";

	public static final String APP_TYPE = "10";// 微信登录
	public static final String TX_SYS_SENDER = "100000000";
	public static final String TX_SYS_ROLE = "100";
	/**
	 * Spells out TX_SYS_SENDER and TX_SYS_ROLE joined by an underscore as its own literal, so
	 * changing either of those leaves this value as it is.
	 */
	public static final String TX_SYS_SENDER_ROLE = "100000000_100";

	public static final String IM_PRIORITY = "8";

	public static final String PUSH_MESSAGE_TYPE = "0";//推送类型

	public static final int PULL_MESSAGE_LIMIT = 100;//并行拉取的message

}
