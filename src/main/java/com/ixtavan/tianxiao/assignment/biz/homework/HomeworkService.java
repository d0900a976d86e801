package com.ixtavan.tianxiao.assignment.biz.homework;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Homework publishing, correction and notification contract. Several methods take no arguments, so
 * the implementation chooses which homework or grades they act on. updateGradeStatus returns the
 * ids it produced as a Set, so they hold no duplicates.
 */
public interface HomeworkService {

    /**
     * 公布作业
     * 
     * @param homeworkIds
     */
    public void publicHomework(List<Long> homeworkIds);

    /**
     * 作业公布后推送通知
     * 
     * @param homeworkIds
     */
    public void sendAfterPublish(Collection<Long> homeworkIds);

    /**
     * 开始作业
     * 
     * @param homeworkStudentId
     */
    public void startHomework(long homeworkStudentId);

    /**
     * 教师改作业
     * 
     */
    public void correctHomeWork();

    /**
     * 作业批改完成发送通知
     */
    public void sendAfterFinish();

    /**
     * 作业订正学生发送通知
     */
    public void sendAfterCorrect();

    /**
     * 更新作业
     */
    public void updateOvertimeHomeWorkStatus();

    /**
     * 作业成绩录入
     * 
     * @param gradeIds
     * @param needNotice
     */
    public void sendGradeToStudents(Collection<Long> gradeIds, Integer needNotice);

    /**
     * 分发作业成绩
     * 
     * @param studentGradeId
     */
    public void sendGradeToStudent(Long studentGradeId);

    /**
     * 更新作业状态
     */
    public Set<Long> updateGradeStatus();

    /**
     * 检查学员所属异常
     * 
     * @param studentGradeId
     */
    void checkStudent(Long studentGradeId);

    /**
     * Takes no arguments and returns nothing, so the student records it updates are chosen by the
     * implementation.
     */
    void updateStudentInfo();
}
