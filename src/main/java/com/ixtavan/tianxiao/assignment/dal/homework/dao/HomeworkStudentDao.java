/*
 * Declares the data-access contract for per-student homework records on top of the generic
 * CommonDao for HomeworkStudent, mixing single-record lookups with list queries.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao;

import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * Per-student homework records. Several lookups are paged through PageDto.
 */
public interface HomeworkStudentDao extends CommonDao<HomeworkStudent> {

    /**
     * status is a boxed Integer, so callers may pass null; how null is handled is up to the
     * implementation.
     */
    List<HomeworkStudent> getByHomeworkIds(Collection<Long> homeworkIds, Integer status);

    List<HomeworkStudent> getCompleteInfoById(long homeworkId, int completedStatus, Collection<Long> studentIds,
            String studentName, PageDto pageDto);

    List<HomeworkStudent> getStudentByHomeworkId(long homeworkId);

    HomeworkStudent getByHomeworkIdAndStudentIdAndClassinfoId(long homeworkId, long studentId, long classinfoId);

    List<HomeworkStudent> getByStudentId(long studentId, PageDto dto);

    /**
     * Argument order differs from getByHomeworkIdAndStudentIdAndClassinfoId: the student id comes
     * first here, then the homework id.
     */
    HomeworkStudent getStudentHomework(long studentId, long homeworkId, long classId);

    List<HomeworkStudent> getFinishedStudentByHomeworkId(long id, Integer status, PageDto dto);

    void startHomeWorkById(long id);

    List<HomeworkStudent> getListBeforeNowByStatus(Integer status);

}
