/*
 * Serializable response DTO for the student mobile check, carrying a list of integers in failds,
 * with Lombok-generated accessors.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 
 * @title MobileCheckReponseDto
 * @description 推招生 学生mobile校验 返回dto
 *
 */
@Data
public class MobileCheckReponseDto implements Serializable {
	
	private static final long serialVersionUID = 2423330416184591315L;

	private List<Integer> failds;
	
}
