/*
 * Primitive fields, so values that are never set read as zero rather than null.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import lombok.Data;

@Data
public class GetConsulterInfoResponseDto {
	private long studentId;//学生id
	private long consultUserId;//咨询id
	private int userRole;//用户角色
}
