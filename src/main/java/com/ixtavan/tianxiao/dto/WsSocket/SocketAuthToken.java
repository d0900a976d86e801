/*
 * Holds the fields of a socket auth token; Lombok @Data generates its accessors, equals, hashCode
 * and toString.
 */
package com.ixtavan.tianxiao.dto.WsSocket;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SocketAuthToken extends BaseDto {
	private String biz_type;	 	// 业务类型
	private String user_id;
	private Integer device_domain;
	private Integer ct;

	private String salt;
}
