/*
 * Four comment counts held as nullable Integers with Lombok accessors.
 */
package com.ixtavan.tianxiao.sal.comment.dto;

import lombok.Data;

@Data
public class OrgStudentCommentAuditDto {
	private Integer all;
	private Integer lowScore;
	private Integer withPic;
	private Integer highScore;
}
