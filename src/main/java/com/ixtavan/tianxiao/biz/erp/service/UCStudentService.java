package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.UCStudentFeed;

import java.util.List;

public interface UCStudentService {

	/**
	 * Both methods take the same org, student and user ids.
	 */
	List<UCStudentFeed> getAllFeedsCatalog(Long orgId, Long studentId, Long userId);

	List<UCStudentFeed> getRichFeedsByCatalog(Long orgId, Long studentId, Long userId, List<UCStudentFeed> baseFeeds);
}
