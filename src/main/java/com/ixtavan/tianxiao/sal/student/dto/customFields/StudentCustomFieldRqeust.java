/*
 * Request form of the student custom-field payload; equality and hash code also include inherited
 * state.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StudentCustomFieldRqeust extends StudentCustomFieldResponse {
	private static final long serialVersionUID = 1L;

}
