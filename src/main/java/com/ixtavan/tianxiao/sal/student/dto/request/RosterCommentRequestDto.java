/*
 * Request DTO carrying a roster comment's text, type, target student and creator cascade id, with
 * a check on the required values.
 */
package com.ixtavan.tianxiao.sal.student.dto.request;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 
 * @title RosterCommentRequestDto
 * @description 花名册备注 请求dto
 *
 */
@Data
public class RosterCommentRequestDto {

	private String comments;

	private Integer type;

	private Long studentId;

	private Integer creatorCascadeId;

	/**
	 * Returns false when comments is null or empty, or type or studentId is null; creatorCascadeId
	 * is never checked.
	 */
	public boolean vaildate() {
		boolean flag = true;
		if (StringUtils.isEmpty(this.comments)) {
			flag = false;
		}
		if (this.type == null) {
			flag = false;
		}
		if (this.studentId == null) {
			flag = false;
		}
		return flag;
	}
	
}
