/*
 * Wraps a single comment id; Lombok @Data generates accessors, equals and toString.
 */
package com.ixtavan.tianxiao.sal.comment.dto;

import lombok.Data;

@Data
public class AddCommentReponse {
	
	private Long commentId;

}
