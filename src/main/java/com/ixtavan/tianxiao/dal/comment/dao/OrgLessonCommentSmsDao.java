package com.ixtavan.tianxiao.dal.comment.dao;

import com.ixtavan.tianxiao.dal.comment.po.OrgLessonCommentSms;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Map;

public interface OrgLessonCommentSmsDao extends CommonDao<OrgLessonCommentSms> {

    /**
     * userRole is boxed in both lookups, so callers may pass null.
     */
    Map<Long, Integer> getSendMap(Long orgId, Long lessonId, Collection<Long> userIds,
            Integer userRole);

    OrgLessonCommentSms getCommentSms(Long orgId, Long lessonId, Long userId, Integer userRole);

}
