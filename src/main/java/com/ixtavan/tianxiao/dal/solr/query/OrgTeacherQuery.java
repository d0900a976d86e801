/*
 * Declares Solr lookups of organisation teachers, either filtered by status, mark status, subject,
 * grade and keyword with paging, or by explicit teacher ids.
 */
package com.ixtavan.tianxiao.dal.solr.query;

import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

public interface OrgTeacherQuery {
    public List<OrgTeacherDocument> queryOrgTeachers(Integer orgId, Integer status, Integer markStatus, Integer subjectId, Integer gradeId, 
            String keyword, PageDto pageDto);
    
    /**
     * containsDeleted is varargs, so callers may omit it entirely.
     */
    public List<OrgTeacherDocument> queryOrgTeachersWithIds(Integer orgId, Collection<Long> teacherIds, Boolean... containsDeleted);    
}
