package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/**
 * 加密字符串
 * 签到唯一字符串 -> 签到数据和time
 * 
 * 邀请人唯一字符串 -> 邀请人的userid
 * 
 * 公共字符串过期时间
 *
 */
@Data
public class EventMarker{
	/**
	 * 签到数据名称
	 */
	private String key;
	/**
	 * 签到数据本地保存时间
	 */
	private Long saveTime;
}
