/*
 * Serializable response DTO wrapping a list of CommentInfoDto entries; Lombok @Data supplies
 * accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OrgCommentsListReponse implements Serializable{

	private static final long serialVersionUID = -4188890594775133776L;

	private List<CommentInfoDto> comments;
	
}
