/*
 * Holds one push message: its target user, target type, title-and-content payload and a category
 * such as CHAT.
 */
package com.ixtavan.tianxiao.sal.push.platform.dto;

public class PushMessage {
	
	
	private String userId;
	
	/**
	 * 在状态推送为1-个人，即用用userId,否则使用userIds，消息
	 */
	private String userType;
	
	/**
	 * 消息内容{title:标题，"content":消息内容}
	 */
	private String messageInfo;
	
	/**
	 * 消息分类,CHAT，chat表示咨询聊天消息
	 */
	private String messageType;
}
