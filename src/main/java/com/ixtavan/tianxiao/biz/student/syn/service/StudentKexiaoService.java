/*
 * Declares operations that update student lesson status from a per-minutes rule, from elapsed time
 * and from lesson sign records, and that revise that status across a start and end date range.
 */
package com.ixtavan.tianxiao.biz.student.syn.service;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;

import java.util.Date;
import java.util.List;

/**
 * Only signatures are declared here, so how the minute counts and dates are applied is left to
 * implementations.
 */
public interface StudentKexiaoService {

    /**
     * 更新课消规则
     * @param timePerMins 
     */
    public void refreshKexiaoRule(int timePerMins);
    
    /**
     * 刷课消延迟
     */
    public void updateStudentLesson();
    
    /**
     * 更新课消状态，根据签到各数
     * @param lessonSigns
     */
    public void updateClassLessonStatusBySignUp(List<OrgLessonSign> lessonSigns);
    
    /**
     * 更新课时消息状态
     */
    public void updateStudentLessonByTime(int timePerMins);
    
    /**
     * 修复课时消息状态
     */
    public void reviseKexiaoStatus(Date startDate, Date endDate);
}
