/*
 * Enum of related-student kinds, each carrying an int value.
 */
package com.ixtavan.tianxiao.sal.organization.todo.constant;

public enum RelatedStudentType {
	CONSULT(0),
	STUDENT(1);
	
	int value;
	
	RelatedStudentType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
