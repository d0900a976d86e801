/*
 * Declares status syncs for class lessons, student lessons and students, and a lookup of all
 * organization ids returned as Integers.
 */
package com.ixtavan.tianxiao.sal.student.api;

import java.util.List;

public interface StudentLessonService {

	 public void syncClassLessonStatus(int beforeMinutes,int type);
	 
	 public void syncStuLessonStatus(int beforeMinutes);
	 
	 public void syncStudentStatus(long org_id);
	 
	 public List<Integer> getAllTxOrgIds();
	
}
