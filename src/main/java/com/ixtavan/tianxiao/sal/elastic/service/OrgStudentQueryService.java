package com.ixtavan.tianxiao.sal.elastic.service;

import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * The student list from the students index.
 */
public interface OrgStudentQueryService {

    /** One page of the org's students that the param's filters select; the page gets the total count. */
    List<StudentDto> queryStudent(StudentQueryParam param, PageDto pageDto);
}
