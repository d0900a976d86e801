/*
 * Keeps the cloud video source of each lesson through WxVideoLessonDao. The key map (org, lesson,
 * normal delete status) drives lookups, updates and deletes. create stamps both times and the
 * normal status. The WxCourseLessonDto entry points go through toPo and then into create or
 * updateByLessonId. Updates and deletes return true only when the DAO reports more than zero rows
 * changed.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.WxVideoLessonDao;
import com.ixtavan.tianxiao.dal.org.po.WxVideoLesson;
import com.ixtavan.tianxiao.sal.wx.api.WxVideoLessonService;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseLessonDto;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The cloud video source that a video lesson plays (wx_video_lesson, one live row per org and lesson; deleting
 * marks the row deleted).
 */
@Service
public class WxVideoLessonServiceImpl implements WxVideoLessonService {

    @Autowired
    private WxVideoLessonDao wxVideoLessonDao;

    @Override
    public void create(WxVideoLesson wxVideoLesson) {
        Date now = new Date();
        // A created row always starts with the normal delete status.
        wxVideoLesson.setIsDel(DeleteStatus.NORMAL.getValue());
        wxVideoLesson.setCreateTime(now);
        wxVideoLesson.setUpdateTime(now);
        wxVideoLessonDao.save(wxVideoLesson);
    }

    /** Writes the set fields (the source) of the org's lesson row; false when there is none. */
    @Override
    public boolean updateByLessonId(WxVideoLesson wxVideoLesson) {
        Map<String, Object> params = key(wxVideoLesson.getOrgId(), wxVideoLesson.getLessonId());
        params.put("updateTime", new Date());
        // With no source given, only updateTime is written, so the result still tells whether the
        // lesson row exists.
        if (wxVideoLesson.getSourceId() == null) {
            return wxVideoLessonDao.update(params, "updateTime") > 0;
        }
        params.put("sourceId", wxVideoLesson.getSourceId());
        return wxVideoLessonDao.update(params, "sourceId", "updateTime") > 0;
    }

    @Override
    public boolean delByLessonId(Long orgId, Long lessonId) {
        Map<String, Object> params = key(orgId, lessonId);
        // Overwrites the normal delete status that key put under the same name.
        params.put("isDel", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        return wxVideoLessonDao.update(params, "isDel", "updateTime") > 0;
    }

    @Override
    public WxVideoLesson getByLessonId(Long orgId, Long lessonId) {
        List<WxVideoLesson> list = wxVideoLessonDao.queryByCondition(key(orgId, lessonId), null);
        // If several rows match, the first one returned is used; with none, the result is null.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void saveByWxCourseLessonDto(WxCourseLessonDto dto) {
        create(toPo(dto));
    }

    @Override
    public boolean updateByWxCourseLessonDto(WxCourseLessonDto dto) {
        return updateByLessonId(toPo(dto));
    }

    /** The org's video lessons by lesson id. */
    @Override
    public Map<Long, WxVideoLesson> queryMapByOrgLessonId(Long orgId, Collection<Long> lessonIds) {
        Map<Long, WxVideoLesson> map = new HashMap<>();
        // A null or empty id collection returns an empty map without querying.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return map;
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("lessonId", lessonIds);
        condition.put("isDel", DeleteStatus.NORMAL.getValue());
        for (WxVideoLesson lesson : wxVideoLessonDao.queryByCondition(condition, null)) {
            // If two rows share a lesson id, the later row replaces the earlier one.
            map.put(lesson.getLessonId(), lesson);
        }
        return map;
    }

    /**
     * Copies only the org, course, lesson and source ids; the name, times, teacher and live type
     * of the dto are not carried over.
     */
    private static WxVideoLesson toPo(WxCourseLessonDto dto) {
        WxVideoLesson po = new WxVideoLesson();
        po.setOrgId(dto.getOrgId());
        po.setCourseId(dto.getCourseId());
        po.setLessonId(dto.getLessonId());
        po.setSourceId(dto.getSourceId());
        return po;
    }

    private static Map<String, Object> key(Long orgId, Long lessonId) {
        Map<String, Object> key = new HashMap<>();
        key.put("orgId", orgId);
        key.put("lessonId", lessonId);
        key.put("isDel", DeleteStatus.NORMAL.getValue());
        return key;
    }
}
