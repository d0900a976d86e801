package com.ixtavan.tianxiao.sal.elastic.service;

import java.util.List;

/**
 * Searches the org teacher documents of teachers/teacher.
 */
public interface OrgTeacherDocumentQueryService {

    /** User ids of the org's teachers whose name contains the search key. */
    List<Long> quertTeacherUserIds(Long orgId, String searchKey);
}
