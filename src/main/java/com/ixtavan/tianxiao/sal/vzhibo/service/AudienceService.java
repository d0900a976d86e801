package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.sal.vzhibo.vo.AudienceDto;

import java.util.List;
import java.util.Map;

public interface AudienceService {

    AudienceDto getAudienceDetail(String uid, Integer courseId, Integer orgId);

    List<AudienceDto> getAllAudienceByCourseId(Integer courseId, Integer lastId, Integer orgId,Integer num,List<AudienceDto> list);

    List<AudienceDto> latestAudienceByCourseId(Integer num, Integer orgId, Integer courseId);

    /**
     * Declares only moves from consult to clue, consult to student and clue to student; none leads
     * back.
     */
    void transConsultToClue(String uid, Integer courseId, Integer orgId);

    void transConsultToStudent(String uid, Integer courseId, Integer orgId);

    void transClueToStudent(String uid, Integer courseId, Integer orgId);

    void saveConsultMobile(String uid, String mobile, Integer orgId);

    /**
     * Same paging arguments as getAllAudienceByCourseId, restricted to audience with a mobile.
     */
    List<AudienceDto> getAudienceHadMobileByCourseId(Integer courseId, Integer lastId, Integer orgId,Integer num,List<AudienceDto> list);

    //按身份统计课程观众数
    Map<String,Integer> getAudienceCountBylessonId(Integer lessonId, Integer orgId);

    void updateStudentStatus(Integer orgId,String openId,Integer status);
}
