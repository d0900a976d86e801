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

/**
 * Most methods take orgId; getStudentIdUserIdMap, getStudentNameMap, searchHasMobileConsulter,
 * syncStudent, updateSolr and StudentAvatar do not.
 */
public interface OrgStudentService {

    /**
     * Declared to throw the checked BussinessException; addStudentIgnoreExistMobile has the same
     * parameters and exception.
     */
    OrgStudentAddresponseDto addStudent(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) throws BussinessException;

    void delStudent(StudentCommenRequestDto requestDto,Long orgId);

    void modStudent(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) ;

    StudentInfoDto getStudentInfo(StudentCommenRequestDto requestDto,Long orgId,Integer defType);

    StudentInfoDto getBasicStudentInfo(Long orgId, Long id, boolean isStudentId);

    StudentInfoListReponseDto getStudentList(StudentListRequestDto requestDto, Long orgId, PageDto pageDto);
    
    List<StudentDto> searchStudentList(StudentListRequestDto requestDto, Long orgId, PageDto pageDto);

    MobileCheckReponseDto checkmobile(Long orgId, List<MobileCheckInfoRequestDto> param);

    List<BatchAddStudentResponseDto> batchAddStudent(List<? extends StudentInfoDto> dtos, Long org_id);

    /**
     * Unlike getUserIdStudentIdMap, takes no orgId.
     */
    Map<Long, Long> getStudentIdUserIdMap(Collection<Long> studentIds);

    Map<Long, String> getStudentNameMap(Collection<Long> studentIds);
    
    Map<Long,Long> getUserIdStudentIdMap(Collection<Long> userIds, Long orgId);
    
    Map<Long, StudentInfoReponseDto> getUserIdStudentDtoMap(Collection<Long> userIds, Long orgId);
    
    /**
     * Returns a list and declares BussinessException, while getOrgStudentByMobile returns a single
     * StudentInfoDto and declares nothing.
     */
    List<StudentInfoDto> getAndUpdateOrgStudentByMobile(Long orgId, String mobile, String countryCode, String name) throws BussinessException;
    
    StudentInfoDto getOrgStudentByMobile(Long orgId, String mobile);
    
    List<StudentInfoDto> getAndUpdateOrgStudentByOpenId(Long orgId, String openId);

    List<OrgStudent> searchHasMobileConsulter(PageDto pageDto, String mobile, String name);

    List<StudentStatusStatistics> getStudentStatusStatisticsByOrgId(Long orgId);
    
    int syncStudent(PageDto pageDto);

	List<StudentInfoDto> listOrgStudentByMobile(Long orgId, String mobile);

    void updateStudentNextRemindTime(Integer i, Long orgId, Long next);

    List<Long> getStudentidsByCourseIds(Long orgId, List<Long> courseIds);

    /**
     * Overload of getStudentList that also takes studentIdList.
     */
    StudentInfoListReponseDto getStudentList(StudentListRequestDto studentListRequestDto, List<Long> studentIdList, Long orgId, PageDto pageDto);

    OrgStudentAddresponseDto addStudentIgnoreExistMobile(StudentInfoDto dto, List<CommentInfoDto> comments, List<TagInfoDto> tags, Long orgId) throws BussinessException;

    void updateSysBacklog(Long orgId, OrgStudent student, Long consulterId);

    /**
     * studentId and userId are Integer here, while most ids in this interface are Long.
     */
    boolean checkCanVisit(Long orgId, Integer studentId, Integer userId, Long accountId);

    StudentCustomFieldResponse getSimpleStudentInfo(StudentCommenRequestDto request, Long orgId, Integer type);


	List<StudentInfoDto> listOrgStudentByMobiles(Long orgId, List<String> mobiles);

    void updateSysBacklogForConsulter(Long orgId, TxConsultUser txConsultUser);

    void updateSolr(Long studentId);

    List<StudentDto> searchStudentClassInfo(Set<Long> studentIds, Long orgId, Integer defType);

    void setPayMoneyAndTimes(Long orgId, Long studentId, Long now, StudentInfoDto response);

    void setClassHour(Long orgId, Long studentId, StudentInfoDto response);

    void setFansInfo(Long orgId, Long studentId, StudentInfoDto response);

    void setStudentComment(Long orgId, Long studentId, Boolean withComment, StudentInfoDto response);

    void setStudentComment(Long orgId, Long studentId, Boolean withComment, Integer start, Integer limit, PageDto pageDto, StudentInfoDto studentInfoDto);

    void setHeaderAndClassNum(Long orgId, Long studentId, Integer pageInt, Integer pageSize, StudentInfoDto studentInfo);

    void setStudentTags(Long orgId, Long studentId, StudentInfoDto response);

    /**
     * ArrayListMultimap, so one String key can map to several StudentInfoDto entries.
     */
    ArrayListMultimap<String, StudentInfoDto> getStudentMap(Long orgId, List<String> lisNum);

    boolean isShowMobileForStudentInfo(Long orgId,Integer status);

    void setStudentBaseInfo(Long orgId, Long studentId, Integer defType, StudentInfoDto studentInfoDto);

    /**
     * orgId and studentId are primitive longs, so null Long arguments throw NullPointerException
     * on unboxing; sumExpense and courseNumber are Integer and so accept null.
     */
    boolean passTo(long orgId,long studentId,Integer sumExpense,Integer courseNumber);

    /**
     * Here sumExpense and courseNumber are primitive int, so null Integer arguments fail on
     * unboxing, unlike passTo.
     */
    boolean batchPassTo(long orgId,Collection<Long> studentIds,int sumExpense,int courseNumber);

    SignupStudentTypeResponseDto isOldSignupStudent(Long orgId, Long studentUserId, String mobile, String className);

    /**
     * TwoTuple pairs two maps keyed by String, one holding StudentClass values and one holding
     * StudentClassHour values.
     */
    TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Set<Long> studentIds, Long orgId);

    Long getStudentId(Long orgId, String mobile, String name);

    List<StudentInfoDto> getAndUpdateOrgStudentesByMobile(Long orgId, String mobile, String countryCode,
            String name) throws BussinessException;

    String StudentAvatar(Long studentId);

    Set<Long> getTeacherUserIds(Long orgId, Integer status);

    /**
     * fields is varargs; calling with none passes an empty array, not null.
     */
    OrgStudent getByUserId(Long orgId, Long userId, String... fields);

}
