/*
 * Lombok data holder with a single boxed class number, null until set.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import lombok.Data;

@Data
public class TopSearch {

	private Long classnumber;
	
}
