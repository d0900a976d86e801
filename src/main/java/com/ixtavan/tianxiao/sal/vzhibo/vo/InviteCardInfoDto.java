/*
 * Carries the result of an invite-card lookup: a status code with its text, plus card details when
 * a real card exists.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

import com.ixtavan.tianxiao.sal.vzhibo.constant.InviteCardStatus;

import lombok.Data;

/**
 * 获取课程邀请卡的信息，可能是一张真实的邀请卡或者一个提示的链接
 */
@Data
public class InviteCardInfoDto {

	/**
	 * Defaults to VALIDATE, matching the default text below.
	 */
	private Integer cardStatus = InviteCardStatus.VALIDATE.getCode();
	
	private String cardStatusStr = InviteCardStatus.VALIDATE.getDesc();
	
	private CardInfo cardInfo;
	
	@Data
	public static class CardInfo {
		
		String cardPageUrl;
		
		String inviterName;
		
		Integer inviteNum;
	}
}
