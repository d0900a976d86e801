package com.ixtavan.tianxiao.sal.common.api;

import com.ixtavan.tianxiao.sal.common.dto.StudentCourseBase;

import java.util.List;
import java.util.Map;

//获取学生课程数据信息接口类
public interface StudentCourseApi {
    //获取报名数据信息
    Map<Long, StudentCourseBase> getBuyData(List<Long> userIds, Long classId, Long orgId);
    //获取取消数据信息
    Map<Long, StudentCourseBase> getFinishData(List<Long> userIds, Long classId, Long orgId);
    //获取上课数据信息
    Map<Long, StudentCourseBase> getLessonData(List<Long> userIds, Long classId, Long orgId);
    //获取正常数据信息
    Map<Long, StudentCourseBase> getNormalData(List<Long> userIds, Long classId, Long orgId);
    //获取所有数据信息
    Map<Long, StudentCourseBase> getAllData(List<Long> userIds, Long classId, Long orgId);
}
