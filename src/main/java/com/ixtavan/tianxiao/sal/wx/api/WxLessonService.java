/*
 * Declares lesson management for an org in two parallel sets, live-class lessons and video-class
 * lessons. Each set has add, edit, delete, list by course and get one. Live lessons come back as
 * WxLiveLessonView and video lessons as WxVideoLessonView; the live list is paged and the video
 * list is not.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;
import com.ixtavan.tianxiao.sal.wx.model.WxLiveLessonView;
import com.ixtavan.tianxiao.sal.wx.model.WxVideoLessonView;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

public interface WxLessonService {

	/********************************************************
	 * FourOperationAndQuery
	 ********************************************************/
	// C
	public void addLiveClassLesson(Long orgId, WxCourseLessonDto lesson);

	// U
	public void editLiveClassLesson(Long orgId, WxCourseLessonDto lesson);

	// D
	public void deleteLiveClassLesson(Long orgId, Long lessonId);

	// Q List
	public List<WxLiveLessonView> listLiveClassLesson(Long orgId, Long courseId, PageDto pageDto);

	// Q Detail
	public WxLiveLessonView getLiveClassLesson(Long orgId, Long lessonId);

	/********************************************************
	 * FourOperationAndQuery
	 ********************************************************/

	// C
	public void addVideoClassLesson(Long orgId, WxCourseLessonDto lesson);

	// U
	public void editVideoClassLesson(Long orgId, WxCourseLessonDto lesson);

	// D
	public void deleteVideoClassLesson(Long orgId, Long lessonId);

	// Q list
	public List<WxVideoLessonView> listVideoClassLesson(Long orgId, Long courseId);

	// Q detail
	public WxVideoLessonView getVideoClassLesson(Long orgId, Long lessonId);

	// Q list by id list
	public List<WxVideoLessonView> getVideoClassList(Long orgId, Collection<Long> lessonList);

	/**
	 * Builds video views from OrgClassLesson records the caller has already loaded, where
	 * getVideoClassList starts from ids.
	 */
	public List<WxVideoLessonView> getVideoLessonViewList(Long orgId, List<OrgClassLesson> videoLessonList);

}
