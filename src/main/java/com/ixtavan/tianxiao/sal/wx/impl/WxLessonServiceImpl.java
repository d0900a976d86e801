/*
 * Adds, edits, deletes and lists an org's live and video lessons of a course, each built on a
 * lesson row in OrgClassLessonDao. Adding always saves that row first through saveLesson, which
 * numbers it after the course's undeleted lessons; a live lesson then gets a cloud room, and the
 * row is deleted again when the room is refused, while a video lesson is linked to a checked cloud
 * source. Edits of live lessons reach the cloud before the row is written. Lookups by lesson id go
 * through getLesson, which throws PARAM_ERROR for a missing, foreign or deleted lesson.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.WxCloudSourceDao;
import com.ixtavan.tianxiao.dal.org.dto.WxLiveRoomQueryDto;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.dal.org.po.WxVideoLesson;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.cloud.api.VideoApi;
import com.ixtavan.tianxiao.sal.cloud.model.response.DefaultApiResult;
import com.ixtavan.tianxiao.sal.wx.api.WxLessonService;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomLessonService;
import com.ixtavan.tianxiao.sal.wx.api.WxLiveRoomService;
import com.ixtavan.tianxiao.sal.wx.api.WxVideoLessonService;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;
import com.ixtavan.tianxiao.sal.wx.model.WxLiveLessonView;
import com.ixtavan.tianxiao.sal.wx.model.WxVideoLessonView;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Live and video lessons of the online school's courses. Each is a lesson of the course (tts.org_class_lesson); a
 * live lesson has a room on the cloud platform (WxLiveRoomLessonService), a video lesson plays one of the org's
 * cloud video sources (WxVideoLessonService), whose length the cloud reports (VideoApi).
 */
@Service
public class WxLessonServiceImpl implements WxLessonService {

    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private WxCloudSourceDao wxCloudSourceDao;
    @Autowired
    private WxLiveRoomService wxLiveRoomService;
    @Autowired
    private WxLiveRoomLessonService wxLiveRoomLessonService;
    @Autowired
    private WxVideoLessonService wxVideoLessonService;
    @Autowired
    private VideoApi videoApi;

    /** The lesson and its cloud room; the lesson is taken back (deleted) when the cloud refuses the room. */
    @Override
    public void addLiveClassLesson(Long orgId, WxCourseLessonDto dto) {
        // Checked before saving, so a bad time range leaves no lesson row behind.
        checkTimes(dto);
        OrgClassLesson lesson = saveLesson(orgId, dto.getCourseId(), dto.getName(), dto.getStartTime(), dto.getEndTime());
        dto.setOrgId(orgId);
        // The dto now carries the org and new lesson id into the room call, which reads the
        // teacher from it.
        dto.setLessonId(lesson.getId());
        DefaultApiResult result = wxLiveRoomLessonService.create(lesson, dto.getLiveType(), dto);
        if (!result.isSuccess()) {
            // Without this delete, a refused room would leave a live lesson with no room; the
            // exception then carries the cloud's message.
            orgClassLessonDao.updateDelByLessonIds(orgId, Collections.singleton(lesson.getId()));
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "直播间创建失败:" + result.getMsg());
        }
    }

    /** The lesson's name and times, changed on the cloud room first; nothing changes when the cloud refuses. */
    @Override
    public void editLiveClassLesson(Long orgId, WxCourseLessonDto dto) {
        checkTimes(dto);
        // Throws before any change when the lesson is missing, of another org or deleted.
        OrgClassLesson lesson = getLesson(orgId, dto.getLessonId());
        // These changes stay on the object in memory until the cloud accepts; the room service
        // reads them from it and creates a room if the lesson has none.
        lesson.setName(dto.getName());
        lesson.setStartTime(dto.getStartTime());
        lesson.setEndTime(dto.getEndTime());
        lesson.setUpdateTime(new Date());
        dto.setOrgId(orgId);
        DefaultApiResult result = wxLiveRoomLessonService.update(lesson, dto.getLiveType(), dto);
        if (!result.isSuccess()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "直播间修改失败:" + result.getMsg());
        }
        // Written only after the cloud accepted, so a refusal leaves the row as it was.
        orgClassLessonDao.update(lesson, "name", "startTime", "endTime", "updateTime");
    }

    @Override
    public void deleteLiveClassLesson(Long orgId, Long lessonId) {
        OrgClassLesson lesson = getLesson(orgId, lessonId);
        // Null means the lesson has no room, which the check below lets through so such a lesson
        // can still be deleted.
        DefaultApiResult result = wxLiveRoomLessonService.delete(lesson);
        if (result != null && !result.isSuccess()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "直播间删除失败:" + result.getMsg());
        }
        // The row goes only after its room is gone on the cloud.
        orgClassLessonDao.updateDelByLessonIds(orgId, Collections.singleton(lessonId));
    }

    /** The course's live lessons, latest start first. */
    @Override
    public List<WxLiveLessonView> listLiveClassLesson(Long orgId, Long courseId, PageDto pageDto) {
        WxLiveRoomQueryDto query = new WxLiveRoomQueryDto();
        query.setOrgId(orgId);
        query.setCourseId(courseId);
        // Rooms drive this list, so a lesson without a room row is not listed, and pageDto pages
        // the rooms.
        return wxLiveRoomService.buildLessonLiveView(orgId, wxLiveRoomService.queryByConditon(query, pageDto));
    }

    /** Null when the lesson has no room. */
    @Override
    public WxLiveLessonView getLiveClassLesson(Long orgId, Long lessonId) {
        WxLiveRoom room = wxLiveRoomService.getLessonRoom(orgId, lessonId);
        if (room == null) {
            return null;
        }
        // Reuses the list builder with a one-room list and takes its first view.
        return wxLiveRoomService.buildLessonLiveView(orgId, Collections.singletonList(room)).get(0);
    }

    /** A lesson (its times: the moment it is added) playing the org's cloud video source. */
    @Override
    public void addVideoClassLesson(Long orgId, WxCourseLessonDto dto) {
        // Checked before saving, so an unknown or foreign source leaves no lesson row.
        checkSource(orgId, dto.getSourceId());
        Date now = new Date();
        // Start and end are both the moment of adding, so checkTimes is not applied to video
        // lessons.
        OrgClassLesson lesson = saveLesson(orgId, dto.getCourseId(), dto.getName(), now, now);
        dto.setOrgId(orgId);
        dto.setLessonId(lesson.getId());
        // Links the new lesson to the dto's source, using the org and lesson id set just above.
        wxVideoLessonService.saveByWxCourseLessonDto(dto);
    }

    /** The lesson's name and, when given, its video source. */
    @Override
    public void editVideoClassLesson(Long orgId, WxCourseLessonDto dto) {
        OrgClassLesson lesson = getLesson(orgId, dto.getLessonId());
        // A null source id skips the check; the dto still goes to the update below.
        if (dto.getSourceId() != null) {
            checkSource(orgId, dto.getSourceId());
        }
        // A blank name keeps the old one and writes nothing to the lesson row.
        if (StringUtils.isNotBlank(dto.getName())) {
            lesson.setName(dto.getName());
            lesson.setUpdateTime(new Date());
            orgClassLessonDao.update(lesson, "name", "updateTime");
        }
        dto.setOrgId(orgId);
        wxVideoLessonService.updateByWxCourseLessonDto(dto);
    }

    @Override
    public void deleteVideoClassLesson(Long orgId, Long lessonId) {
        // Called only as a guard: it throws for a missing, foreign or deleted lesson, and its
        // result is not needed.
        getLesson(orgId, lessonId);
        orgClassLessonDao.updateDelByLessonIds(orgId, Collections.singleton(lessonId));
        // The row is deleted before the video link.
        wxVideoLessonService.delByLessonId(orgId, lessonId);
    }

    @Override
    public List<WxVideoLessonView> listVideoClassLesson(Long orgId, Long courseId) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("courseId", courseId);
        // All undeleted lessons of the course come back, live ones too; getVideoLessonViewList
        // then drops those without a video link.
        condition.put("delStatus", DeleteStatus.NORMAL.getValue());
        return getVideoLessonViewList(orgId, orgClassLessonDao.queryByCondition(condition, null));
    }

    /** Null when the lesson is not a video lesson of the org. */
    @Override
    public WxVideoLessonView getVideoClassLesson(Long orgId, Long lessonId) {
        List<WxVideoLessonView> views = getVideoClassList(orgId, Collections.singleton(lessonId));
        return views.isEmpty() ? null : views.get(0);
    }

    @Override
    public List<WxVideoLessonView> getVideoClassList(Long orgId, Collection<Long> lessonList) {
        List<OrgClassLesson> lessons = new ArrayList<>();
        // A null or empty id list skips the query and yields an empty list.
        if (CollectionUtils.isNotEmpty(lessonList)) {
            for (OrgClassLesson lesson : orgClassLessonDao.queryByIds(lessonList)) {
                // queryByIds is filtered here to the org's undeleted lessons; the views follow the
                // order the DAO returns, not that of lessonList.
                if (orgId.equals(lesson.getOrgId()) && !isDeleted(lesson.getDelStatus())) {
                    lessons.add(lesson);
                }
            }
        }
        return getVideoLessonViewList(orgId, lessons);
    }

    /**
     * A view of each given lesson that is a video lesson of the org (others are left out), in the given order,
     * with its source's name and the video's length from the cloud (null when the cloud does not know it).
     */
    @Override
    public List<WxVideoLessonView> getVideoLessonViewList(Long orgId, List<OrgClassLesson> videoLessonList) {
        List<WxVideoLessonView> views = new ArrayList<>();
        if (CollectionUtils.isEmpty(videoLessonList)) {
            return views;
        }
        List<Long> lessonIds = new ArrayList<>();
        for (OrgClassLesson lesson : videoLessonList) {
            lessonIds.add(lesson.getId());
        }
        // One query fetches all video links, keyed by lesson id.
        Map<Long, WxVideoLesson> videoMap = wxVideoLessonService.queryMapByOrgLessonId(orgId, lessonIds);
        List<Long> sourceIds = new ArrayList<>();
        for (WxVideoLesson video : videoMap.values()) {
            sourceIds.add(video.getSourceId());
        }
        // One query fetches all sources, mapped by id for the loop below.
        Map<Long, WxCloudSource> sourceMap = new HashMap<>();
        for (WxCloudSource source : wxCloudSourceDao.getByIds(sourceIds)) {
            sourceMap.put(source.getId(), source);
        }
        for (OrgClassLesson lesson : videoLessonList) {
            WxVideoLesson video = videoMap.get(lesson.getId());
            // A lesson with no video link, such as a live lesson, gets no view.
            if (video == null) {
                continue;
            }
            WxVideoLessonView view = new WxVideoLessonView();
            view.setLessonId(lesson.getId());
            view.setCourseId(lesson.getCourseId());
            view.setName(lesson.getName());
            view.setCreateTime(lesson.getCreateTime());
            view.setSourceId(video.getSourceId());
            WxCloudSource source = sourceMap.get(video.getSourceId());
            // A view whose source is gone keeps its source id but has no name or length.
            if (source != null) {
                view.setSourceName(source.getName());
                // One cloud call per view, so a list of n lessons makes n calls.
                view.setLength(videoLength(source.getCloudId()));
            }
            views.add(view);
        }
        return views;
    }

    /**
     * A null cloud id gives null without calling the cloud.
     */
    private Integer videoLength(Long cloudId) {
        if (cloudId == null) {
            return null;
        }
        JSONObject answer = videoApi.getVideoInfo(cloudId);
        // Any non-zero code or missing data gives null; a code 0 with data {"length": 120} gives
        // 120.
        if (answer.getIntValue("code") != 0 || answer.getJSONObject("data") == null) {
            return null;
        }
        return answer.getJSONObject("data").getInteger("length");
    }

    private OrgClassLesson saveLesson(Long orgId, Long courseId, String name, Date start, Date end) {
        // Every lesson needs a course and a non-blank name.
        if (courseId == null || StringUtils.isBlank(name)) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课程和课节名称不能为空");
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("courseId", courseId);
        condition.put("delStatus", DeleteStatus.NORMAL.getValue());
        // Counts the course's undeleted lessons of both kinds; with 3 of them the new lesson gets
        // number 4, and deleted lessons are not counted.
        int count = orgClassLessonDao.countByCondition(condition, "id", false);
        Date now = new Date();
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(courseId);
        lesson.setName(name);
        lesson.setNumber(count + 1);
        lesson.setStartTime(start);
        lesson.setEndTime(end);
        lesson.setDelStatus(DeleteStatus.NORMAL.getValue());
        lesson.setCreateTime(now);
        lesson.setUpdateTime(now);
        // Callers read the lesson's id right after this save.
        orgClassLessonDao.save(lesson);
        return lesson;
    }

    private OrgClassLesson getLesson(Long orgId, Long lessonId) {
        // A null id counts as missing, without a query; orgId must not be null for the check
        // below.
        OrgClassLesson lesson = lessonId == null ? null : orgClassLessonDao.getById(lessonId);
        if (lesson == null || !orgId.equals(lesson.getOrgId()) || isDeleted(lesson.getDelStatus())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "课节不存在或已被删除");
        }
        return lesson;
    }

    private static void checkTimes(WxCourseLessonDto dto) {
        // Start must be strictly before end, so equal times such as 10:00 to 10:00 are rejected,
        // as are missing ones.
        if (dto.getStartTime() == null || dto.getEndTime() == null || !dto.getStartTime().before(dto.getEndTime())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "直播开始时间须早于结束时间");
        }
    }

    private void checkSource(Long orgId, Long sourceId) {
        WxCloudSource source = sourceId == null ? null : wxCloudSourceDao.getById(sourceId);
        // Sources keep their delete flag in isDel, read by the same isDeleted as lessons.
        if (source == null || !orgId.equals(source.getOrgId()) || isDeleted(source.getIsDel())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "视频不存在或已被删除");
        }
    }

    private static boolean isDeleted(Integer delStatus) {
        // A null status counts as not deleted.
        return delStatus != null && delStatus == DeleteStatus.DELETED.getValue();
    }
}
