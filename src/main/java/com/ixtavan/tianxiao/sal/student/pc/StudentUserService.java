/*
 * Declares the student operations for the PC side: reading, adding, editing and batch-deleting
 * students, searching them by custom fields, building custom search values, listing them for
 * signup and points, and reporting course statistics. Paged queries take a PageDto. The totals map
 * and detail rows in StudentListExcelDto line up with the two arguments
 * excelStudentsAndSignUpDetail writes to an output stream.
 */
package com.ixtavan.tianxiao.sal.student.pc;

import com.ixtavan.tianxiao.dal.points.po.PointsStudentDto;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.StudentCourseStatisticsDetail;
import com.ixtavan.tianxiao.sal.student.dto.request.PointsStudentRequest;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.SignupStudentListDto;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentInfoResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentListResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StudentUserService {

    StudentInfoResponseDto getBaseInfo(Long orgId, Long studentId) throws Exception;

    /**
     * The three addStudentInfo overloads each add one argument to the previous one: first a limit
     * flag, then a list of custom field values.
     */
    Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo) throws Exception;

    Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo, boolean isLimit) throws Exception;

    Long addStudentInfo(Long orgId, Integer userId, StudentListResponseDto studentInfo, boolean isLimit, List<CustomFieldValue> customFieldValuelist) throws Exception;

    void editStudentInfo(Long orgId, StudentListResponseDto info) throws Exception;

    /**
     * A Set is taken, so duplicate student ids collapse before the call.
     */
    void BatchDelStudent(Long orgId, Set<Long> studentIdSet);

    @Deprecated
    List<StudentListResponseDto> searchStudentByCustomParams(long orgId, Integer userId, CommonSearchRequestDto searchStudentFeildRequestDto, PageDto pageDto) throws Exception;

    /**
     * Returns the totals and detail rows together in one StudentListExcelDto.
     */
    StudentListExcelDto getPcStudentList(Long orgId, Integer userId, CommonSearchRequestDto searchStudentFeildRequestDto, PageDto pageDto);
    void addSysBacklog(Long orgId, Long stuId, Long classId);
    void updateSysBacklog(Long orgId, Long stuId);
    /**
     * The last flag is a boxed Boolean and may be passed as null, unlike the primitive isSearch
     * and isExcel.
     */
    String buildCustomSearchValue(List<CustomFieldValue> fieldlist, boolean isSearch, boolean isExcel, Long studentId, Long orgId, Boolean type);

    List<SignupStudentListDto> getStudentListForSignup(Long orgId, String filter, PageDto page);

    List<StudentCourseStatisticsDetail> getStuCourseStatisticsDetailList(Long orgId, Integer userId, CommonSearchRequestDto commonSearchRequestDto, PageDto pageDto);

    /**
     * Writes to the caller's stream; the caller owns the OutputStream.
     */
    void excelStudentsAndSignUpDetail(Map<String, Object> studentResTotal, List<StudentCourseStatisticsDetail> studentResDetails, OutputStream output);

    /**
     * Both points queries return PointsStudentDto rows, paged by the given PageDto.
     */
    List<PointsStudentDto> listStudentByCascade(Long orgId, Integer userId, CommonSearchRequestDto commonSearchRequestDto, PageDto page);
    List<PointsStudentDto> searchPointsWithStudent(Long orgId, Integer userId, PointsStudentRequest commonSearchRequestDto, PageDto page);
}
