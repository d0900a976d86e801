/*
 * Lists the two customer kinds, each with a numeric type code and a display label.
 */
package com.ixtavan.tianxiao.sal.common.enums;

public enum CustomType {
	CONSULT_USER(1, "线索"),
	ORG_STUDENT(2, "学员");
	
	public int type ;
	public String desc;
	
	private CustomType(int type , String desc){
		this.type = type;
		this.desc = desc;
	}
}
