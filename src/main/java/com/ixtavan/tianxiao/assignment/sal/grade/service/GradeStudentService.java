/*
 * Service contract for the student rows of one grade: a filtered, paged listing and deletion of a
 * single row by id.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.service;

import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentListDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

public interface GradeStudentService {
    GradeStudentListDto list(Integer gradeId, String name, String mobile, Integer status, PageDto pageDto);
    void delete(Integer id);
}
