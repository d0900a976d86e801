/*
 * Declares reads and one grading update over students' per-question answers, keyed by homework,
 * user, question and the student homework record id. The String varargs are property names handed
 * to the SQL builder. corectAnswer returns the number of rows it updated.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao;

import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudentAnswer;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface HomeworkStudentAnswerDao extends CommonDao<HomeworkStudentAnswer> {

    List<HomeworkStudentAnswer> getHomeworkAnswers(long homeworkId, long userId);

    List<HomeworkStudentAnswer> getHomeworkStudentAnswers(long id, String... propers);

    List<HomeworkStudentAnswer> listByCorrectStatus(long id, int correctStatus, String... propers);

    int getAnswerCount(long studentWorkId);

    HomeworkStudentAnswer getStudentHomework(long homeworkId, long studentId, long questionId);

    HomeworkStudentAnswer getStudentHomework(long homeworkStudentId, long questionId);

    List<HomeworkStudentAnswer> getStudentAnswer(long homeworkId, long homeworkStudentId, long userId);

    HomeworkStudentAnswer getStudentAnswer(long homeworkId, long userId, long questionId, long classId, long homeworkStudentId);
    
   int  corectAnswer(long questionId,long homeworkStudentId,long homeworkId,float score,int correctId);

}
