package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The monthly teacher documents (teachers/teacher): class time, student counts and comment score of each
 * teacher in the span.
 */
public interface OrgTeacherDocumentImportService {

    /** The teachers' documents, by teacher user id; isSaveOrUpdate: also indexed (immediate: before returning). */
    Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, Collection<OrgTeacher> orgTeachers,
            Date beginDate, Date endDate, boolean isSaveOrUpdate, boolean immediate);

    Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, List<Long> teacherUserIds, Date beginDate,
            Date endDate, boolean isSaveOrUpdate, boolean immediate);
}
