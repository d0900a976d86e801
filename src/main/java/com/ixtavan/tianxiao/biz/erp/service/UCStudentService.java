package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.UCStudentFeed;

import java.util.List;

public interface UCStudentService {

	/**
	 * Both methods take the same student, org and course ids.
	 */
	List<UCStudentFeed> getAllFeedsCatalog(Long studentId, Long orgId, Long courseId);

	List<UCStudentFeed> getRichFeedsByCatalog(Long studentId, Long orgId, Long courseId, List<UCStudentFeed> baseFeeds);
}
