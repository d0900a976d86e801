package com.ixtavan.tianxiao.dal.activity.dao.article;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OrgTeacherDocumentMongoDbDao {
    /**
     * Collection name that the implementation queries.
     */
    final String COLLECTION = "orgTeacherDocuments";

    /**
     * Lists the organization's teacher documents of the current month, filtered by use status and an optional
     * search key on name or mobile, sorted by the field chosen through countType.
     */
    List<Map<String, Object>> listByQuery(Integer orgId, Integer useStatus, Integer countType, Integer orderType, String searchKey,
                                          PageDto pageDto);

    /**
     * Only the first isIdQuery value counts: true or absent matches orgTeacherId, and false
     * matches teacherUserId.
     */
    List<Map<String, Object>> queryOrgTeachersWithIds(Integer orgId, Collection<Long> teacherIds, Boolean... isIdQuery);
}
