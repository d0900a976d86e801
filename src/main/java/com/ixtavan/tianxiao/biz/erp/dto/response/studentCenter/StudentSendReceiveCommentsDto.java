/*
 * Holds a student's received and sent comments as two lists, each starting empty so neither is
 * null unless set so.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class StudentSendReceiveCommentsDto {

	private List<CommentInfoDto> receiveComments=Lists.newArrayList();
	private List<CommentInfoDto> sendComments=Lists.newArrayList();
	
}
