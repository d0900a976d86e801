/*
 * Extends NameAndIdDto with two Integer fields; equals and hashCode ignore the inherited fields.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class CourseNameAndIdDto extends NameAndIdDto{

	private Integer courseType;
	
	private Integer finishStatus;
	
}
