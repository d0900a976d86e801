/*
 * Declares one no-argument job that sends lesson text messages.
 */
package com.ixtavan.tianxiao.sal.course.service;

public interface OrgLessonSyncService {
	   void syncSMSBeforeLessonBegin();
}
