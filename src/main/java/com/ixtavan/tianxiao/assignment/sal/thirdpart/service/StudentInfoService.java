/*
 * Declares student operations: fetch records by id list or by class, add a student from name,
 * phone and org id, check a student by id, and derive a changed user record.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.service;

import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.StudentInfo;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.Userinfo;

import java.util.Collection;
import java.util.List;

public interface StudentInfoService {
	
	public Collection<StudentInfo> getStudentInfos(List<Long> studentIds) throws Exception;
	
	public Collection<StudentInfo> getStudentInfosByClass(long classId) throws Exception;
	
	public Long addStudent(String studentName,String phone,Long orgId);
	
	public void checkStudent(Long studentId);
	
	public Userinfo getChangedStudentInfo(Userinfo currentUser) throws Exception;
}
