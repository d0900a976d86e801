/*
 * Serializable response DTO for a student purchase, holding course number, course name and paid
 * amount.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrgStudentPurchaseReponseDto implements Serializable{

	private static final long serialVersionUID = 8978129456019273599L;
	
	private Long courseNumber;
	
	private String courseName;
	
	private Double payMoney;

}
