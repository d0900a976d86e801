/*
 * Declares methods that fill a caller-supplied student-center or teacher DTO in place from a
 * token; either may throw any Exception.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;

public interface PersonalCenterService {
	
    void fillStudentCenterInfoDto(StudentCenterInfoDto dto, String token) throws Exception;
    
    void fillTeacherCenterInfoDto(TeacherResponseDto dto, String token) throws Exception;

}
