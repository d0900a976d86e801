/*
 * Declares queries over GradeStudent rows, which tie a grade to a student user, beyond CommonDao:
 * fetching by grade ids or by one grade and a set of user ids, and a paged, filtered listing of
 * one grade's students.
 */
package com.ixtavan.tianxiao.assignment.dal.grade.dao;

import com.ixtavan.tianxiao.assignment.dal.grade.dto.GradeStudentDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface GradeStudentDao extends CommonDao<GradeStudent> {

  List<GradeStudent> findByGradeIds(Collection<Long> ids, Integer status);

  List<GradeStudentDto> getByStudentInfo(Integer gradeId, String name, Long clientId, Integer studentGradeStatus,
      PageDto pageDto);

  List<GradeStudent> getByGradeIdAndUserIds(Long id, Set<Long> doorGodUserIds);
}
