package com.ixtavan.tianxiao.sal.kexiao.service;

import com.ixtavan.tianxiao.sal.kexiao.dto.LessonKexiaoStatisticsDto;

import java.util.Collection;
import java.util.Map;

/**
 * Each section header groups the same five lookups. The single-argument forms take a collection of
 * org, class or user ids. The two-argument forms take one userId and narrow by class ids, or one
 * classId and narrow by user ids.
 * LessonKexiaoStatisticsDto.isZeroMap treats a null or empty returned map as all zero.
 */
public interface KexiaoStatisticsService {

    // 报名

    Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfOrg(Collection<Long> orgIds);

    Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfClass(Collection<Long> classIds);

    /**
     * The two-argument forms narrow one userId by class ids here, and one classId by user ids in
     * the ClassStudent form.
     */
    Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfStudentClass(
            Long userId, Collection<Long> classIds);


    Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfStudent(Collection<Long> userIds);

    Map<Long, LessonKexiaoStatisticsDto> getSignupCourseStatisticsMapOfClassStudent(
            Long classId, Collection<Long> userIds);


    // 赠课
    Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfOrg(Collection<Long> orgIds);

    Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfClass(Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfStudentClass(
            Long userId, Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfStudent(Collection<Long> userIds);

    Map<Long, LessonKexiaoStatisticsDto> getLessonFreeMapOfClassStudent(
            Long classId, Collection<Long> userIds);


    // 消课
    Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfOrg(Collection<Long> orgIds);

    Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfClass(Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfStudentClass(
            Long userId, Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfStudent(Collection<Long> userIds);

    Map<Long, LessonKexiaoStatisticsDto> getKexiaoFinishedMapOfClassStudent(
            Long classId, Collection<Long> userIds);


    // 退费
    Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfOrg(Collection<Long> orgIds);

    Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfClass(Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfStudentClass(
            Long userId, Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfStudent(Collection<Long> userIds);

    Map<Long, LessonKexiaoStatisticsDto> getRefundMapOfClassStudent(
            Long classId, Collection<Long> userIds);


    // 转课
    Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfOrg(Collection<Long> orgIds);

    Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfClass(Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfStudentClass(
            Long userId, Collection<Long> classIds);

    Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfStudent(Collection<Long> userIds);

    Map<Long, LessonKexiaoStatisticsDto> getTransferMapOfClassStudent(
            Long classId, Collection<Long> userIds);
}
