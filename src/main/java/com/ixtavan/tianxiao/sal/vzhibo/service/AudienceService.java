/*
 * Declares audience operations for a lesson within an org. These cover one viewer's detail, paged
 * viewer lists (all viewers, or only those with a mobile), a recent-viewer list, and counts by
 * identity. It also declares moves of a person, keyed by openId, between consult, clue and student
 * records.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.sal.vzhibo.vo.AudienceDto;

import java.util.List;
import java.util.Map;

public interface AudienceService {

    AudienceDto getAudienceDetail(String openId, Integer orgNumber, Integer lessonId);

    /**
     * Pages by lastId and pageSize and also takes a tempData list; getAudienceHadMobileByCourseId
     * takes the same parameter shape.
     */
    List<AudienceDto> getAllAudienceByCourseId(Integer lessonId, Integer orgId, Integer lastId,Integer pageSize,List<AudienceDto> tempData);

    List<AudienceDto> latestAudienceByCourseId(Integer lessonId, Integer orgId, Integer pageSize);

    /**
     * The three trans methods share one signature of openId, orgId and cascadeAccountId.
     */
    void transConsultToClue(String openId, Integer orgId, Integer cascadeAccountId);

    void transConsultToStudent(String openId, Integer orgId, Integer cascadeAccountId);

    void transClueToStudent(String openId, Integer orgId, Integer cascadeAccountId);

    void saveConsultMobile(String openId, String mobile, Integer orgId);

    List<AudienceDto> getAudienceHadMobileByCourseId(Integer lessonId, Integer orgId, Integer lastId,Integer pageSize,List<AudienceDto> tempData);

    //按身份统计课程观众数
    Map<String,Integer> getAudienceCountBylessonId(Integer lessonId, Integer orgId);

    void updateStudentStatus(Integer lessonId,String openId,Integer status);
}
