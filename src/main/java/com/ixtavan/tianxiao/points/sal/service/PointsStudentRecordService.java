/*
 * Declares the operations on students' points records, from writing, reading and removing single
 * records to paged listing and filtered search, each scoped by a client id or the logged-in user's
 * token.
 */
package com.ixtavan.tianxiao.points.sal.service;

import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRecordDto;
import com.ixtavan.tianxiao.points.sal.dto.LoginUserStudentListDto;
import com.ixtavan.tianxiao.points.sal.dto.StudentPointsDetailDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface PointsStudentRecordService {

    public Long addPointsRecord(BaseLoginUser token, PointsExchangeRecordDto params);

    /**
     * The boxed arguments may be passed as null, so implementations have to handle a missing
     * doorGodUserId, studentId or pointsOpTypeId.
     */
    public List<StudentPointsDetailDto> getStudentPointsRecord(long clientId, Long doorGodUserId, Long studentId, Long pointsOpTypeId, PageDto pageDto);

    public void delRecord(BaseLoginUser token, long recordId);

    /**
     * minPoints, maxPoints and orderType are boxed, so callers can pass null for any of them; the
     * query text and paging travel alongside.
     */
    public List<LoginUserStudentListDto> searcLoginUserStudents(BaseLoginUser token, String query, Integer minPoints, Integer maxPoints, Integer orderType, PageDto pageDto);
    
    /**
     * recordId is a primitive, so callers must always supply one.
     */
    public StudentPointsDetailDto getRecordDetail(BaseLoginUser token, long recordId);
}
