/*
 * Declares pushing a lesson's live-room create, update and delete. Each is a call that returns a
 * DefaultApiResult plus an asyn variant that returns void, so a caller of the asyn variant gets no
 * result to check.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.sal.cloud.model.response.DefaultApiResult;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;

public interface WxLiveRoomLessonService {

    public DefaultApiResult create(OrgClassLesson lesson,Integer liveType, WxCourseLessonDto lessonDto);

    public DefaultApiResult update(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto);

    public DefaultApiResult delete(OrgClassLesson lesson);

    public void asynCreate(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto);

    public void asynUpdate(OrgClassLesson lesson, Integer liveType, WxCourseLessonDto lessonDto);

    public void asynDelete(OrgClassLesson lesson);

}
