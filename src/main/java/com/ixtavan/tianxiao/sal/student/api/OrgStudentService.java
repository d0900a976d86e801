/*
 * Declares the main student service for an organization: add, edit, delete, fetch, list and search
 * students with paging, check mobiles and batch-add. The set* methods return nothing and fill a
 * StudentInfoDto passed in by the caller, so one object can be built up through several calls.
 * Other methods translate in bulk between student ids, user ids, names and mobiles, update backlog
 * and Solr-backed data, and move students between cascade ids.
 */
package com.ixtavan.tianxiao.sal.student.api;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.po.StudentClass;
import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;
import com.ixtavan.tianxiao.dal.solr.po.StudentStatusStatistics;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.StudentCustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.request.MobileCheckInfoRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentListRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.BatchAddStudentResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.MobileCheckReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.SignupStudentTypeResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoListReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.google.common.collect.ArrayListMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrgStudentService {

    /**
     * Declares the checked BussinessException, which callers must handle.
     */
    OrgStudentAddresponseDto addStudent(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) throws BussinessException;

    void delStudent(StudentCommenRequestDto requestDto,Long orgId);

    void modStudent(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) ;

    StudentInfoDto getStudentInfo(StudentCommenRequestDto requestDto,Long orgId,Integer cascadeId);

    /**
     * hideMobile is a primitive boolean and cannot be null, unlike the Boolean isShowMobile taken
     * by setStudentComment.
     */
    StudentInfoDto getBasicStudentInfo(Long studentId, Long orgId, boolean hideMobile);

    StudentInfoListReponseDto getStudentList(StudentListRequestDto requestDto, Long orgId, PageDto pageDto);
    
    List<StudentDto> searchStudentList(StudentListRequestDto requestDto, Long orgId, PageDto pageDto);

    MobileCheckReponseDto checkmobile(Long orgId, List<MobileCheckInfoRequestDto> param);

    /**
     * The wildcard accepts a list of any StudentInfoDto subtype; the organization id is named
     * org_id here.
     */
    List<BatchAddStudentResponseDto> batchAddStudent(List<? extends StudentInfoDto> dtos, Long org_id);

    /**
     * This method and getStudentNameMap take no orgId, while getUserIdStudentIdMap and
     * getUserIdStudentDtoMap do.
     */
    Map<Long, Long> getStudentIdUserIdMap(Collection<Long> studentIds);

    Map<Long, String> getStudentNameMap(Collection<Long> studentIds);
    
    Map<Long,Long> getUserIdStudentIdMap(Collection<Long> userIds, Long orgId);
    
    Map<Long, StudentInfoReponseDto> getUserIdStudentDtoMap(Collection<Long> userIds, Long orgId);
    
    /**
     * Has the same parameters, return type and checked exception as
     * getAndUpdateOrgStudentesByMobile.
     */
    List<StudentInfoDto> getAndUpdateOrgStudentByMobile(Long orgId, String mobile, String name, String weinOpenId) throws BussinessException;
    
    StudentInfoDto getOrgStudentByMobile(Long orgId, String mobile);
    
    List<StudentInfoDto> getAndUpdateOrgStudentByOpenId(Long orgId, String openId);

    List<OrgStudent> searchHasMobileConsulter(PageDto pageDto, String format, String value);

    List<StudentStatusStatistics> getStudentStatusStatisticsByOrgId(Long orgId);
    
    int syncStudent(PageDto pageDto);

	List<StudentInfoDto> listOrgStudentByMobile(Long orgId, String mobile);

    /**
     * orgId is an Integer here, while most methods in this interface take a Long orgId.
     */
    void updateStudentNextRemindTime(Integer orgId, Long studentId, Long nextRemindTime);

    List<Long> getStudentidsByCourseIds(Long orgId, List<Long> courseIds);

    /**
     * Overloads getStudentList with an extra studentIdList ahead of orgId.
     */
    StudentInfoListReponseDto getStudentList(StudentListRequestDto studentListRequestDto, List<Long> studentIdList, Long orgId, PageDto pageDto);

    /**
     * Has the same parameters, return type and checked exception as addStudent.
     */
    OrgStudentAddresponseDto addStudentIgnoreExistMobile(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) throws BussinessException;

    void updateSysBacklog(Long orgId, OrgStudent student, Long consulterId);

    /**
     * orgNumber and cascadeId are Integer here, while most ids in this interface are Long.
     */
    boolean checkCanVisit(Long userId, Integer orgNumber, Integer cascadeId, Long orgId);

    StudentCustomFieldResponse getSimpleStudentInfo(StudentCommenRequestDto request, Long orgId, Integer cascadeId);


	List<StudentInfoDto> listOrgStudentByMobiles(Long orgId, List<String> mobiles);

    void updateSysBacklogForConsulter(Long orgId, TxConsultUser txConsultUser);

    void updateSolr(Long studentId);

    List<StudentDto> searchStudentClassInfo(Set<Long> studentIds, Long orgId, Integer cascadeId);

    /**
     * Takes both an orgNumber and an orgId.
     */
    void setPayMoneyAndTimes(Long userId, Long orgNumber, Long orgId, StudentInfoDto response);

    void setClassHour(Long userId, Long orgId, StudentInfoDto response);

    void setFansInfo(Long studentId, Long orgId, StudentInfoDto response);

    void setStudentComment(Long userId, Long orgId, Boolean isShowMobile, StudentInfoDto response);

    /**
     * Extends the shorter overload with growthStatus, lastCommentId and paging. lastCommentId is
     * an Integer, while comment ids elsewhere are Long.
     */
    void setStudentComment(Long userId, Long orgId, Boolean isShowMobile, Integer growthStatus, Integer lastCommentId, PageDto pageDto, StudentInfoDto studentInfoDto);

    void setHeaderAndClassNum(Long userId, Long orgId, Integer cascadeId, Integer applicationType, StudentInfoDto studentInfo);

    void setStudentTags(Long userId, Long orgId, StudentInfoDto response);

    /**
     * The String key of an ArrayListMultimap can hold several StudentInfoDto values.
     */
    ArrayListMultimap<String, StudentInfoDto> getStudentMap(Long orgId, List<String> mobiles);

    boolean isShowMobileForStudentInfo(Long orgId,Integer cascadeId);

    void setStudentBaseInfo(Long studentId, Long orgId, Integer cascadeId, StudentInfoDto studentInfoDto);

    /**
     * orgId and studentId are primitive longs, so null Long arguments throw NullPointerException
     * on unboxing; cascadeId and loginId are Integer and so accept null.
     */
    boolean passTo(long orgId,long studentId,Integer cascadeId,Integer loginId);

    /**
     * Here fromCascadeId and toCascadeId are primitive int, so null Integer arguments fail on
     * unboxing, unlike passTo.
     */
    boolean batchPassTo(long orgId,Collection<Long> studentIds,int fromCascadeId,int toCascadeId);

    SignupStudentTypeResponseDto isOldSignupStudent(Long orgId, Long oldStudentId, String mobile, String name);

    /**
     * TwoTuple pairs two maps, both keyed by String.
     */
    TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Set<Long> userIds, Long orgId);

    Long getStudentId(Long orgId, String name, String mobile);

    List<StudentInfoDto> getAndUpdateOrgStudentesByMobile(Long orgId, String mobile, String name,
            String weinOpenId) throws BussinessException;

    String StudentAvatar(Long studentId);

    Set<Long> getTeacherUserIds(Long orgId, Integer cascadeId);

    /**
     * fields is varargs, so callers may pass no field names and the method then receives an empty
     * array.
     */
    OrgStudent getByUserId(Long orgId, Long userId, String... fields);

}
