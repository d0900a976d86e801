/*
 * Declares read queries over Grade records beyond the generic CommonDao operations: filtered,
 * paged searches, grades whose start time has passed, one student's paged grade list, and lookup
 * by an id set with an optional notice flag.
 */
package com.ixtavan.tianxiao.assignment.dal.grade.dao;

import com.ixtavan.tianxiao.assignment.dal.grade.dto.StudentGradeListDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface GradeDao extends CommonDao<Grade> {

  List<Grade> findByNameAndCreateTime(Long clientId, String name, Date dl, Date dr, PageDto pageDto);

  List<Grade> findBeforeNowByStatus(Integer status);

  List<StudentGradeListDto> listStudentGrade(Long userId,int status, PageDto pageDto);

  List<Grade> findByIdsAndNeedNotice(Collection<Long> gradeIds, Integer needNotice);
}
