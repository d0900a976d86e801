/*
 * Declares assignment queries: class or student lists for a user in a school, filtered by type and
 * keywords with a sort key or class id, a teacher's class-student pairs, and a changed-student
 * lookup on user info.
 */
package com.ixtavan.tianxiao.biz.erp.assignment;

import com.ixtavan.tianxiao.biz.erp.dto.AssignmentClassInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentClassStudentDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentStudentInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.UserInfoDto;

import java.util.List;

public interface AssignmentService {
    public List<AssignmentClassInfoDto> getClassInfos(Long userId, Long schoolId, Integer type, String keywords, String sort);

    public List<AssignmentStudentInfoDto> getStudentInfos(Long userId, Long schoolId, Integer type, String keywords, Long classId);

    public List<AssignmentClassStudentDto> getClassStudent(Long teacherId);

    public UserInfoDto getChangedStudent(UserInfoDto uwp);
}
