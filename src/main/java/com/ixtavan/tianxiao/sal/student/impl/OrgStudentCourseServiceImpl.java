/*
 * Builds a student's class lists for an organization and handles several small student-course
 * record operations. The current and history list methods follow the same path. They validate the
 * org and the student, load the student-course rows, and turn them into DTOs through
 * reviseStudentCourseInfoDto. They then fill lesson-consumption statistics from two statistics
 * services and filter the classes by status and by remaining lessons. wrapperStudentCourseList
 * groups either list by charge unit and totals it. Separate paths list a student's paid signups
 * and purchases, split course ids by type, map classes to users, and backfill realCourseId on
 * student-course rows.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.constant.CourseFinishStatus;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoStatisticss;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dto.OrgStudentSignupStatistics;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.api.StudentKexiaoStatisticsApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCourseService;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentPurchaseReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseInfoReponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseListResponse;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgStudentCourseServiceImpl implements OrgStudentCourseService {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentCourseServiceImpl.class);
    
    /**
     * Tip text that fillPresentAndTipInfo puts on a DTO in place of a finish percentage when the
     * DTO reports that its course info cannot be set.
     */
    private static final String TIP_INFO = "学员在该班级的剩余学费及课次信息不完整，无法核算课消，可至电脑端进行补充。";
    
    /**
     * Always set together with TIP_INFO, as the tip's link.
     */
    private static final String TIP_INFO_URL = "http://www.baidu.com";
    
    @Autowired
    private OrgStudentDao orgStudentsDao;

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;

    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;

    @Autowired
    private OrgClassLessonDao orgClassLessonDao;

    @Autowired
    private CoursePurchaseDao coursePurchaseDao;

    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;

    /**
     * Fills statistics in bulk over a whole DTO collection; both list methods call it with the
     * fixed argument 2 before their per-class loop.
     */
    @Autowired
    private StudentKexiaoStatisticsApiService studSentKexiaoStatisticsApiService;
    
    /**
     * Queried once per class for the left, total and transfer numbers that decide which list a
     * class belongs in, and used to copy those figures onto the DTO.
     */
    @Autowired
    private KexiaoApiService kexiaoApiService;
    
    /**
     * Decides once per request whether remaining tuition is shown or masked with asterisks.
     */
    @Autowired
    private TxAccountPermissionService permissionService;
    
    /**
     * Only NORMAL rows for unfinished classes are kept. A class is then dropped when its lessons
     * are used up or it was transferred out. Each kept class gets a finish percentage or a tip,
     * masked tuition when the caller lacks permission, and its first signup time.
     */
    @Override
    public List<StudentCourseInfoReponseDto> getCurrentStudnetCourseInfos(StudentCommenRequestDto studentCommenRequestDto, Long orgId) {

        // The same org, null-id and student checks are repeated in getHistoryStudnetCourseInfos
        // and getStudentPurchases.
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        if (orgAccount == null) {
            throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
        }

        if (studentCommenRequestDto.getStudentId() == null) {
            log.warn("error: studentId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

        OrgStudent orgStudent = orgStudentsDao.getById(studentCommenRequestDto.getStudentId());
        // A student is rejected when missing, soft-deleted or owned by another org; comparing
        // longValue() avoids comparing two Long objects by identity.
        if (orgStudent == null || orgStudent.getDelStatus() == DeleteStatus.DELETED.getValue()
                || orgStudent.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
        }
        
        // Only rows in NORMAL status are loaded here, while the history method passes null to get
        // every status.
        List<OrgStudentCourse> courseList = orgStudentCourseDao.getOrgCourseIds(orgId, orgStudent.getUserId(),
                StudentCourseStatus.NORMAL.getCode(), null);
        Map<Long, StudentCourseInfoReponseDto> map = reviseStudentCourseInfoDto(courseList, orgId, orgStudent.getId(), orgStudent.getUserId());
        List<StudentCourseInfoReponseDto> retList = new ArrayList<>();
        Set<Long> classIds = new HashSet<>();
        // The map is a LinkedHashMap, so the order comes from the loaded courses; classIds
        // collects only the kept classes for the signup-time lookup.
        for (StudentCourseInfoReponseDto dto : map.values()) {
            if (dto.getStatus() == StudentCourseStatus.NORMAL.getCode() && dto.getFinishStatus() == CourseFinishStatus.UN_FINISH.getCode()) {
                retList.add(dto);
                classIds.add(dto.getCourseId());
            }
        }

        // Bulk filling runs before the per-class loop, and the loop then applies each class's own
        // statistics through fillKexiaoData.
        studSentKexiaoStatisticsApiService.fillStudentKeXiaoStatistics(orgId, retList, 2);
        log.info("retList is:{}", retList);

        // An explicit iterator is needed because classes are removed while traversing; removing
        // through the list inside a for-each would throw ConcurrentModificationException.
        Iterator<StudentCourseInfoReponseDto> iter = retList.iterator();
        
        // The permission is checked once for the caller's cascade id on the APP device and applies
        // to every class in the list.
        boolean hasPermission = permissionService.checkPermission(orgId, studentCommenRequestDto.getCasCadeId(), DeviceType.APP, TXPermissionConst.REMAINNING_FEE.getPCode());
        // add signup date
        Map<Long, Date> signupTimeMap = getFirstSignupTime(orgId, classIds, orgStudent.getUserId());
        
        while (iter.hasNext()) {
            StudentCourseInfoReponseDto dto = iter.next();
            
            // One statistics query per class, so the call count grows with the number of kept
            // classes.
            KexiaoStatistics statistics = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, orgStudent.getUserId(), dto.getCourseId());
            kexiaoApiService.fillKexiaoData(dto, statistics);

            // 剩余课次，课时数据为0 时，前台不设展示该班级信息
            if (statistics.getLeftNumber() <= 0 && statistics.getTotalNumber() > 0) {
                iter.remove();
                continue;
            }
            
            // 已转出班级
            if (statistics.getLeftNumber() <= 0 && statistics.getTransferNumber() > 0) {
                iter.remove();
                continue;
            }
            // 设置进度
            this.fillPresentAndTipInfo(dto);

            if (!hasPermission) {
                // Only the displayed tuition string is replaced; the list and sums are unaffected.
                dto.setRemainTuition("******");
            }
            // Stays null when the student has no signup row for that class.
            dto.setFirstSignupTime(signupTimeMap.get(dto.getCourseId()));
          
        }


        return retList;
    }

    /**
     * Returns the earliest signup createTime per class id; with no class ids it returns an empty
     * map without querying. Example: rows for class 7 created at t2 and then t1, with t1 earlier,
     * leave t1 for class 7.
     */
    private Map<Long, Date> getFirstSignupTime(Long orgId, Collection<Long> classIds, Long userId) {
        Map<Long, Date> ret = new HashMap<>();
        if(classIds == null || classIds.size() < 1) {
            return ret;
        }
        List<OrgSignupCourse> list = orgSignupCourseDao.listByUserId(orgId, classIds, userId);
        for (OrgSignupCourse signupCourse : list) {
            Date date = ret.get(signupCourse.getClassId());
            // The first row seen for a class seeds the date; the compare then keeps whichever time
            // is earlier.
            if(date == null) {
                date = signupCourse.getCreateTime();
            }
            if(date.compareTo(signupCourse.getCreateTime()) > 0) {
                date = signupCourse.getCreateTime();
            }
            ret.put(signupCourse.getClassId(), date);
        }
        return ret;
    }
    
    
    @Override
    public StudentCourseListResponse getCurrentStudentCourseList(Long orgId, StudentCommenRequestDto request) {
        return wrapperStudentCourseList(this.getCurrentStudnetCourseInfos(request, orgId));
    }

    @Override
    public StudentCourseListResponse getHistoryStudentCourseList(Long orgId, StudentCommenRequestDto request) {
        return wrapperStudentCourseList(this.getHistoryStudnetCourseInfos(request, orgId));
    }
    
    /**
     * BY_TIMES classes go to timesCourses and their counts add to the times sums. BY_HOUR and
     * BY_HALF_HOUR go to hourCourses and the hour sums. Any other unit is logged and left out of
     * both lists and all sums. Example: two BY_TIMES classes with left 3 and 5 give sumLeftTimes
     * "8".
     */
    private StudentCourseListResponse wrapperStudentCourseList(List<StudentCourseInfoReponseDto> dtoList) {
        StudentCourseListResponse response = new StudentCourseListResponse();
        long sumTotalTimes = 0;
        long sumFinishedTimes = 0;
        long sumLeftTimes = 0;
        long sumTotalHour = 0;
        long sumFinishedHour = 0;
        long sumLeftHour = 0;
        for (StudentCourseInfoReponseDto dto : dtoList) {
            ChargeUnit unit = ChargeUnit.getByCode(dto.getChargeUnit());
            switch (unit) {
                case BY_TIMES: 
                    response.getTimesCourses().add(dto);
                    sumTotalTimes += dto.getTotalClassTimesForKexiaoValue();
                    sumFinishedTimes += dto.getFinishClassTimesForKexiaoValue();
                    sumLeftTimes += dto.getLeftClassTimesForKexiaoValue();
                    break;
                case BY_HOUR:
                case BY_HALF_HOUR:
                    response.getHourCourses().add(dto);
                    sumTotalHour += dto.getTotalClassTimesForKexiaoValue();
                    sumFinishedHour += dto.getFinishClassTimesForKexiaoValue();
                    sumLeftHour += dto.getLeftClassTimesForKexiaoValue();
                    break;
                default:
                    log.info("[StudentCourse] chargeType error.type=" + dto.getChargeUnit());
                    break;
            }
        }
        response.setSumTotalTimes(String.valueOf(sumTotalTimes));
        response.setSumFinishedTimes(String.valueOf(sumFinishedTimes));
        response.setSumLeftTimes(String.valueOf(sumLeftTimes));
        // Hour sums go through KexiaoUtil.classHourFormat, while times sums are plain decimal
        // strings.
        response.setSumTotalHour(KexiaoUtil.classHourFormat(sumTotalHour));
        response.setSumFinishedHour(KexiaoUtil.classHourFormat(sumFinishedHour));
        response.setSumLeftHour(KexiaoUtil.classHourFormat(sumLeftHour));
        return response;
    }

    /**
     * A DTO gets either a finish percentage or the tip text and link, never both, decided by
     * isCurrentCourseCanSetInfo.
     */
    private void fillPresentAndTipInfo(StudentCourseInfoReponseDto dto) {
        boolean currentCourseCanSetInfo = dto.isCurrentCourseCanSetInfo();
        if (currentCourseCanSetInfo) {
            Integer totalCount = dto.getTotalClassTimesForKexiaoValue();
            Integer finishCount = dto.getFinishClassTimesForKexiaoValue();
            int finishPercent = countClassHour(totalCount, finishCount);
            dto.setFinishPercent(finishPercent);
        }
        if (!currentCourseCanSetInfo) {
            dto.setTipInfo(TIP_INFO);
            dto.setTipInfoUrl(TIP_INFO_URL);
        }
    }

    /**
     * Finished share as a whole percent, rounded half up; a zero total gives 0 instead of dividing
     * by zero. Example: 1 of 3 gives 33.33, so 33; 2 of 3 gives 67; 1 of 8 gives 12.5, so 13.
     */
    public static int countClassHour(int totalCount, int finishCount) {
        if (totalCount == 0) {
            return 0;
        } else {
            BigDecimal b1 = new BigDecimal(finishCount * 100);
            BigDecimal b2 = new BigDecimal(totalCount);
            return b1.divide(b2, 0, BigDecimal.ROUND_HALF_UP).intValue();
        }
    }

    /**
     * Turns each course found for the student's rows into a DTO keyed by course id. Each DTO gets
     * its head teacher, parent course number, the row's status and lesson count, and a charge
     * unit. A row whose course does not load gets no DTO.
     */
    private Map<Long, StudentCourseInfoReponseDto> reviseStudentCourseInfoDto(
            List<OrgStudentCourse> orgStudentCourseList, Long orgId, Long studentId, Long userId) {
        Map<Long, StudentCourseInfoReponseDto> map = new LinkedHashMap<>();
        Map<Long, OrgStudentCourse> studentCourseMap = new HashMap<>();
        // Null or empty input returns an empty map before any DAO call.
        if (orgStudentCourseList == null || orgStudentCourseList.size() < 1) {
            return map;
        }
        for (OrgStudentCourse course : orgStudentCourseList) {
            // If two rows share a course id, the later row overwrites the earlier one, so one DTO
            // per course results.
            studentCourseMap.put(course.getCourseId(), course);
        }
        log.info("find all courseIds is : {} ", studentCourseMap.keySet());
        List<OrgCourse> courses = orgCourseDao.getByIds(studentCourseMap.keySet());

        Set<Long> parentCourseIds = Sets.newHashSet();
        for (OrgCourse orgCourse : courses) {
            // A parent id above 0 marks a child course; parents are gathered so they load in one
            // batch query.
            if (orgCourse.getParentId() > 0) {
                parentCourseIds.add(orgCourse.getParentId());
            }
        }

        Set<Integer> casCadeIds = Sets.newHashSet();
        // Cascade ids are read from the courses by field name; they are the keys for the
        // head-teacher lookup.
        List<Integer> retCascadeIds = GenericsUtils.toFieldList(courses, "cascadeId");
        casCadeIds.addAll(retCascadeIds);
        log.info("all casCadeIds are :{} ", casCadeIds);
        Map<Long, String> txCascadCredentialListByCascdeIds = txCascadeCredentialDao.getTxCascadCredentialListByCascdeIds(casCadeIds);


        // Cascade id 0 gets the org's contacts as the head-teacher value, stored under key 0L so
        // the loop below finds it.
        if (casCadeIds.contains(0)) {
            OrgInfo orginfo = orgInfoDao.getOrgInfo(orgId.intValue());
            txCascadCredentialListByCascdeIds.put(0L, orginfo.getContacts());
        }
        log.info("txCascadCredentialListByCascdeIds are :{} ", txCascadCredentialListByCascdeIds);

        // Starts as an empty map so the parent lookup below works when no course has a parent.
        Map<Long, OrgCourse> parentCourseMap = Maps.newHashMap();
        if (parentCourseIds.size() > 0) {
            parentCourseMap = orgCourseDao.getOrgCourseMap(parentCourseIds);
        }

        if (courses != null) {
            for (OrgCourse course : courses) {
                StudentCourseInfoReponseDto dto = StudentCourseInfoReponseDto.getInstance(course);
                if (course.getCascadeId() != null) {
                    dto.setHeadTeacher(txCascadCredentialListByCascdeIds.get(course.getCascadeId().longValue()));
                }
                dto.setParentCourseId(course.getParentId());
                dto.setCourseId(course.getId());
                dto.setFinishStatus(course.getFinishStatus());
                dto.setStudentId(studentId);
                dto.setUserId(userId);

                // When the parent course is loaded, its number replaces the course number on the
                // DTO.
                if (dto.getParentId() > 0) {
                    OrgCourse parentCourse = parentCourseMap.get(dto.getParentId());
                    if (parentCourse != null) {
                        dto.setCourseNumber(parentCourse.getNumber());
                    }
                }

                // Courses were loaded from this map's keys, so the lookup uses the same id the
                // course was requested for.
                OrgStudentCourse studentCourse = studentCourseMap.get(course.getId());

                dto.setStatus(studentCourse.getStatus());
                dto.setBuyCount(studentCourse.getLessonCount());
                // Example: a null or BY_OTHER charge unit becomes BY_TIMES, so
                // wrapperStudentCourseList counts that class among the times courses.
                dto.setChargeUnit(course.getChargeUnit() != null
                        && course.getChargeUnit() != ChargeUnit.BY_OTHER.getCode() ? course.getChargeUnit() : ChargeUnit.BY_TIMES.getCode());
                map.put(course.getId(), dto);
            }

        }
        return map;
    }

    /**
     * Loads rows of every status. A class is kept when it is finished, withdrawn or transferred.
     * It is also kept when its lessons are used up with a non-zero total, or when left is at most
     * 0 with lessons transferred out. Any other class is dropped.
     */
    @Override
    public List<StudentCourseInfoReponseDto> getHistoryStudnetCourseInfos(
            StudentCommenRequestDto studentCommenRequestDto, Long orgId) {

        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        if (orgAccount == null) {
            throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
        }

        if (studentCommenRequestDto.getStudentId() == null) {
            log.warn("error: studentId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

        OrgStudent orgStudent = orgStudentsDao.getById(studentCommenRequestDto.getStudentId());
        if (orgStudent == null || orgStudent.getDelStatus() == DeleteStatus.DELETED.getValue()
                || orgStudent.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
        }
        List<OrgStudentCourse> courseList = orgStudentCourseDao.getOrgCourseIds(orgId, orgStudent.getUserId(), null,
                null);
        Map<Long, StudentCourseInfoReponseDto> map = reviseStudentCourseInfoDto(courseList, orgId,
                orgStudent.getId(), orgStudent.getUserId());
        
        // Class ids come from every student-course row, including rows whose course produced no
        // DTO.
        Set<Long> classIds = new HashSet<>();
        for (OrgStudentCourse studentCourse : courseList) {
            classIds.add(studentCourse.getCourseId());
        }
        studSentKexiaoStatisticsApiService.fillStudentKeXiaoStatistics(orgId, map.values(), 2);
        
        boolean hasPermission = permissionService.checkPermission(orgId, studentCommenRequestDto.getCasCadeId(), DeviceType.APP, TXPermissionConst.REMAINNING_FEE.getPCode());
        List<StudentCourseInfoReponseDto> retList = new ArrayList<>();
        Map<Long, Date> signupTimeMap = getFirstSignupTime(orgId, classIds, orgStudent.getUserId());
        for (StudentCourseInfoReponseDto dto : map.values()) {
            // 设置进度
            fillPresentAndTipInfo(dto);
            KexiaoStatistics statistics = kexiaoApiService.queryKexiaoStatByStudentClass(orgId, orgStudent.getUserId(), dto.getCourseId());
            log.info("KexiaoStatistics={}", statistics);
            kexiaoApiService.fillKexiaoData(dto, statistics);
            if (!hasPermission) {
                dto.setRemainTuition("******");
            }
            // 已结业
            if (dto.getFinishStatus() == CourseFinishStatus.FINISHED.getCode()) {
                retList.add(dto);
                continue;
            }
            dto.setFirstSignupTime(signupTimeMap.get(dto.getCourseId()));
            
            // 已退班
            if (dto.getStatus() == StudentCourseStatus.WITHDRAW.getCode()) {
                retList.add(dto);
                continue;
            }

            if (dto.getStatus() == StudentCourseStatus.TRANSFER.getCode()) {
                retList.add(dto);
                continue;
            }
            // 剩余课次，课时数据为0 时，前台设展示该班级信息
            long leftClassTimesForKexiaoValue = statistics.getLeftNumber();
            long totalClassTimesForKexiaoValue = statistics.getTotalNumber();

            // Unlike the current list's check for a total above 0, any non-zero total counts here.
            // Example: left 0 of total 10 is kept; left 0 of total 0 is not kept by this check.
            if (leftClassTimesForKexiaoValue <= 0 && totalClassTimesForKexiaoValue != 0) {
                retList.add(dto);
                continue;
            }

            // 已转出班级 加入历史
            if (statistics.getLeftNumber() <= 0 && statistics.getTransferNumber() > 0) {
                retList.add(dto);
                continue;
            }

        }

        // Only the map is emptied; the DTOs already placed in retList are unaffected.
        map.clear();
        return retList;
    }

    /**
     * Fills counts and remaining tuition from the consumption records and signup statistics loaded
     * here, keyed by course id. canShowTotalCount is queried once per DTO inside the loop, and its
     * value for userId decides whether totals show or become "--".
     */
    @Deprecated
    public void setKexiaoStatistics(Long orgId, Long studentId, Long userId,
            List<StudentCourseInfoReponseDto> studentCourseInfoReponseDtoList) {
        if (GenericsUtils.isNullOrEmpty(studentCourseInfoReponseDtoList)) {
            return;
        }

        List<Long> courseIds = GenericsUtils.toFieldList(studentCourseInfoReponseDtoList, "courseId");
        Collection<Long> studentIds = Arrays.asList(studentId);

        List<KexiaoStatisticss> findKexiaoStatistics = orgStudentKexiaoRecordDao.findKexiaoStatistics(orgId, studentIds,
                courseIds);

        Collection<Long> userIds = Arrays.asList(userId);

        List<OrgStudentSignupStatistics> findAllOrgStudentSigupStatistics = orgSignupCourseDao
                .findAllOrgStudentSignupStatistics(orgId, userIds, courseIds);

        Map<Long, OrgStudentSignupStatistics> orgStudentSigupStatisticsMap = GenericsUtils
                .toFieldMap(findAllOrgStudentSigupStatistics, "courseId");

        Map<Long, KexiaoStatisticss> kexiaoStaisticsMap = GenericsUtils.toFieldMap(findKexiaoStatistics, "courseId");
        Set<Long> tempSets = Sets.newHashSetWithExpectedSize(1);
        tempSets.add(userId);

        for (StudentCourseInfoReponseDto dto : studentCourseInfoReponseDtoList) {
            Long courseId = dto.getCourseId();
            Integer totalCount = dto.getTotalClassTimes();
            Integer finishCount = dto.getFinishClassTimes();
            KexiaoStatisticss kexiaoStatisticss = kexiaoStaisticsMap.get(courseId);
            OrgStudentSignupStatistics orgStudentSigupStatistics = orgStudentSigupStatisticsMap.get(courseId);
            Map<Long, Boolean> byCourseIdsAndStudentIds = orgSignupCourseDao.canShowTotalCount(orgId, userIds,
                    Arrays.asList(courseId));
            boolean canSetInfo = byCourseIdsAndStudentIds.get(userId);

            // For hour, half-hour and minute units, consumed time is divided by 60: 90 gives
            // "1.5".
            if (dto.getChargeUnit() == ChargeUnit.BY_HALF_HOUR.getCode()
                    || dto.getChargeUnit() == ChargeUnit.BY_HOUR.getCode()
                    || dto.getChargeUnit() == ChargeUnit.BY_MINUTE.getCode()) {
                dto.setFinishClassTimesForKexiao(String.valueOf(kexiaoStatisticss.getKexiaoTime() / 60f));
                // When totals cannot be shown, total and left both become "--", but the consumed
                // figure is still set.
                if (!canSetInfo) {
                    dto.setTotalClassTimesForKexiao("--");
                    dto.setLeftClassTimesForKexiao("--");
                } else {
                    dto.setTotalClassTimesForKexiao(String.valueOf(StudentCourseInfoReponseDto.countClassHour(totalCount,
                            dto.getChargeUnit())));
                    dto.setLeftClassTimesForKexiao(String.valueOf(StudentCourseInfoReponseDto.countClassHour(
                            totalCount - finishCount, dto.getChargeUnit())));
                }

            } else {
                // 设置课次
                dto.setFinishClassTimesForKexiao(String.valueOf(finishCount));
                if (!canSetInfo) {
                    dto.setTotalClassTimesForKexiao("--");
                    dto.setLeftClassTimesForKexiao("--");
                } else {
                    dto.setTotalClassTimesForKexiao(String.valueOf(totalCount));
                    // Left is total minus finished, for example 10 and 4 give "6"; a null total
                    // gives "--".
                    dto.setLeftClassTimesForKexiao(totalCount == null ? "--" : String.valueOf(dto.getTotalClassTimes() - dto.getFinishClassTimes()));
                }
            }
            // 设置剩余学费
            Long kexiaoMoney = kexiaoStatisticss.getKexiaoMoney(); // 以前核销过的金额
            Long signupMoney = orgStudentSigupStatistics.getPayMoney(); // 报班缴费金额
            // Both amounts are in hundredths: paid 15000 minus consumed 5000 gives "100.0".
            dto.setRemainTuition(String.valueOf((signupMoney - kexiaoMoney) / 100.0));
        }
    }

    /**
     * Copies the finished and total counts and derives left as their difference, for example 10
     * and 4 give 6, and marks the DTO as an org course.
     */
    private StudentCourseInfoReponseDto setClassHour(StudentCourseInfoReponseDto dto, StudentClassHour classHour) {
        dto.setFinishClassTimes(classHour.getFinishCount());
        dto.setTotalClassTimes(classHour.getTotalCount());
        dto.setLeftClassTimes(dto.getTotalClassTimes() - dto.getFinishClassTimes());
        dto.setCourseType(CourseType.ORG_COURSE.getCode());
        return dto;
    }

    @Override
    public List<OrgStudentPurchaseReponseDto> getStudentPurchases(StudentCommenRequestDto studentCommenRequestDto,
            Long orgId) {
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        if (orgAccount == null) {
            throw new BussinessException(StudentErrorCode.ORG_NOT_EXIST);
        }

        if (studentCommenRequestDto.getStudentId() == null) {
            log.warn("error: studentId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

        OrgStudent orgStudent = orgStudentsDao.getById(studentCommenRequestDto.getStudentId());
        if (orgStudent == null || orgStudent.getDelStatus() == DeleteStatus.DELETED.getValue()
                || orgStudent.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
        }

        // Signup records are looked up by the account's number, not by orgId.
        return getStudentSignupInfos(orgStudent, orgAccount.getNumber().longValue());
    }

    /**
     * One course DTO is produced per signup course row plus one per course purchase, so a course
     * appearing in both is counted twice.
     */
    @Override
    public int getStudentSignupCourse(OrgStudent po, Long orgNumber) {
        List<StudentCourseInfoReponseDto> result = this.getCourseInfoes(po, orgNumber);
        return (result == null || result.isEmpty()) ? 0 : result.size();
    }

    /**
     * Gathers paid cash signups, through their signup purchase ids to signup course rows, and paid
     * course purchases. It gives each a DTO with name and lesson counts. The total count comes
     * from the lesson query with a null time. The finished count comes from the same query given
     * the current time.
     */
    private List<StudentCourseInfoReponseDto> getCourseInfoes(OrgStudent po, Long orgNumber) {

        List<StudentCourseInfoReponseDto> courseDtos = Lists.newArrayList();
        List<OrgSignupInfo> cashpurchase = orgSignupInfoDao.getPurchases(po.getUserId(), orgNumber, null,
                PayStatus.SUCESS.getCode(), "totalPrices", "signupPurchaseId");

        List<CoursePurchase> mPurchase = coursePurchaseDao.getCoursePurchaseList(po.getOrgId(), po.getUserId(),
                Long.valueOf(0), CourseType.ORG_COURSE.getCode(), PayStatus.SUCESS.getCode());

        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> purchaseIds = Sets.newHashSet();
        for (OrgSignupInfo orgSignupInfo : cashpurchase) {
            purchaseIds.add(orgSignupInfo.getSignupPurchaseId());
        }
        List<OrgSignupCourse> sinupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
        for (OrgSignupCourse orgSignupCourse : sinupCourses) {
            courseIds.add(orgSignupCourse.getOrgCourseId());
        }
        for (CoursePurchase coursePurchase : mPurchase) {
            courseIds.add(coursePurchase.getCourseId());
        }

        Map<Long, String> nameMap = orgCourseDao.getCourseNameMap(courseIds);
        Map<Long, Integer> lessonTimeMap = orgClassLessonDao.getLessonTimemap(courseIds, null, po.getOrgId(),
                DeleteStatus.NORMAL.getValue());
        Map<Long, Integer> finishLessonTimeMap = orgClassLessonDao.getLessonTimemap(courseIds, new Date(),
                po.getOrgId(), DeleteStatus.NORMAL.getValue());
        for (OrgSignupCourse purchase : sinupCourses) {
            StudentCourseInfoReponseDto dto = new StudentCourseInfoReponseDto();
            dto.setCourseId(purchase.getOrgCourseId());
            dto.setCourseNumber(purchase.getOrgCourseNumber().longValue());
            dto.setCourseType(CourseType.ORG_COURSE.getCode());
            dto.setCourseName(nameMap.get(purchase.getOrgCourseId()));

            // A course absent from either lesson map counts as 0, so left is total minus finished.
            // Example: 12 total and 5 finished give 7; none found gives 0.
            if (lessonTimeMap.get(purchase.getOrgCourseId()) != null) {
                dto.setTotalClassTimes(lessonTimeMap.get(purchase.getOrgCourseId()));
            } else {
                dto.setTotalClassTimes(0);
            }
            if (finishLessonTimeMap.get(purchase.getOrgCourseId()) != null) {
                dto.setFinishClassTimes(finishLessonTimeMap.get(purchase.getOrgCourseId()));
            } else {
                dto.setFinishClassTimes(0);
            }
            dto.setLeftClassTimes(dto.getTotalClassTimes() - dto.getFinishClassTimes());
            courseDtos.add(dto);
        }
        for (CoursePurchase purchase : mPurchase) {
            StudentCourseInfoReponseDto dto = new StudentCourseInfoReponseDto();
            dto.setCourseId(purchase.getCourseId());
            dto.setCourseNumber(purchase.getCourseNumber().longValue());
            dto.setCourseType(CourseType.ORG_COURSE.getCode());
            dto.setCourseName(nameMap.get(purchase.getCourseId()));
            if (lessonTimeMap.get(purchase.getCourseId()) != null) {
                dto.setTotalClassTimes(lessonTimeMap.get(purchase.getCourseId()));
            } else {
                dto.setTotalClassTimes(0);
            }
            if (finishLessonTimeMap.get(purchase.getCourseId()) != null) {
                dto.setFinishClassTimes(finishLessonTimeMap.get(purchase.getCourseId()));
            } else {
                dto.setFinishClassTimes(0);
            }
            dto.setLeftClassTimes(dto.getTotalClassTimes() - dto.getFinishClassTimes());
            courseDtos.add(dto);
        }
        log.debug("course list={}", courseDtos);
        return courseDtos;

    }

    /**
     * Lists paid amounts per course from the same two sources as getCourseInfoes. Signup course
     * prices are in hundredths and divided by 100.0, so 12000 becomes 120.0. Course purchase
     * amounts are used as stored.
     */
    private List<OrgStudentPurchaseReponseDto> getStudentSignupInfos(OrgStudent po, Long orgNumber) {
        List<OrgStudentPurchaseReponseDto> courseDtos = Lists.newArrayList();

        List<OrgSignupInfo> cashpurchase = orgSignupInfoDao.getPurchases(po.getUserId(), orgNumber, null,
                PayStatus.SUCESS.getCode(), "totalPrices", "signupPurchaseId");

        List<CoursePurchase> mPurchase = coursePurchaseDao.getCoursePurchaseList(po.getOrgId(), po.getUserId(),
                Long.valueOf(0), CourseType.ORG_COURSE.getCode(), PayStatus.SUCESS.getCode());

        Set<Long> courseIds = Sets.newHashSet();
        Set<Long> purchaseIds = Sets.newHashSet();
        for (OrgSignupInfo orgSignupInfo : cashpurchase) {
            purchaseIds.add(orgSignupInfo.getSignupPurchaseId());
        }

        for (CoursePurchase coursePurchase : mPurchase) {
            courseIds.add(coursePurchase.getCourseId());
        }

        Map<Long, String> nameMap = orgCourseDao.getCourseNameMap(courseIds);
        // The signup course query is skipped when there are no signup purchase ids.
        if (CollectionUtils.isNotEmpty(purchaseIds)) {
            List<OrgSignupCourse> sinupCourses = orgSignupCourseDao.loadByPurchaseIds(purchaseIds);
            for (OrgSignupCourse purchase : sinupCourses) {
                OrgStudentPurchaseReponseDto dto = new OrgStudentPurchaseReponseDto();
                dto.setCourseNumber(purchase.getOrgCourseNumber().longValue());
                dto.setCourseName(nameMap.get(purchase.getOrgCourseId()));
                dto.setPayMoney(purchase.getPayPrice().doubleValue() / 100.0);
                courseDtos.add(dto);
            }
        }

        for (CoursePurchase purchase : mPurchase) {
            OrgStudentPurchaseReponseDto dto = new OrgStudentPurchaseReponseDto();
            dto.setCourseNumber(purchase.getCourseNumber().longValue());
            dto.setCourseName(nameMap.get(purchase.getCourseId()));
            dto.setPayMoney(purchase.getPayMoney().doubleValue());
            courseDtos.add(dto);
        }

        return courseDtos;

    }

    @Override
    public OrgStudentCourse getBySidAndCid(Long orgId, Long studentId, Long courseId) {
        // The DAO takes courseId before studentId, the reverse of this method's parameters.
        return orgStudentCourseDao.getStudentCourse(orgId, courseId, studentId);
    }

    @Override
    public void saveOrgStudentCourse(OrgStudentCourse orgStudentCourse) {
        orgStudentCourseDao.save(orgStudentCourse);
    }

    @Override
    public void updateOrgStudentCourse(OrgStudentCourse orgStudentCourse) {
        orgStudentCourseDao.update(orgStudentCourse);
    }

    /**
     * Groups course ids by course type, loading only the courseType and id fields. Ids with no
     * course row appear in no group.
     */
    @Override
    public Map<CourseTypeEnum, Set<Long>> splitCourseIdsByCourseType(Collection<Long> allIds) {
        Map<CourseTypeEnum, Set<Long>> ret = new HashMap<>();
        List<OrgCourse> courseList = orgCourseDao.getByIds(allIds, "courseType", "id");
        for (OrgCourse course : courseList) {
            CourseTypeEnum courseType = CourseTypeEnum.getByCode(course.getCourseType());
            Set<Long> courseIds = ret.get(courseType);
            if (courseIds == null) {
                courseIds = new HashSet<>();
                ret.put(courseType, courseIds);
            }
            courseIds.add(course.getId());
        }
        return ret;
    }

    /**
     * Maps each class id to the user ids on its student-course rows; ArrayListMultimap keeps
     * repeated user ids. Empty input returns an empty multimap without querying.
     */
    @Override
    public ArrayListMultimap<Long, Long> getClassStudentIdMap(Long orgId, List<Long> classIds) {
        ArrayListMultimap<Long, Long> data = ArrayListMultimap.create();
        if (CollectionUtils.isNotEmpty(classIds)) {
            List<OrgStudentCourse> orgStudentCourses = orgStudentCourseDao.getOrgCourseByOrgIdAndIds(orgId, classIds);
            if (CollectionUtils.isNotEmpty(orgStudentCourses)) {
                for (OrgStudentCourse orgStudentCourse : orgStudentCourses) {
                    data.put(orgStudentCourse.getCourseId(), orgStudentCourse.getUserId());
                }
            }
        }
        return data;
    }

    /**
     * Backfills realCourseId on rows that lack it: 1v1 classes get their parent course id and
     * other courses their own id. Only realCourseId is written. Rows whose course is missing stay
     * unchanged but still count in the returned size.
     */
    @Override
    public int changeNoRealCourseId() {
        List<OrgStudentCourse> list = orgStudentCourseDao.getNoRealCourseIdData();
        log.info("OrgStudentCourseServiceImpl  changeNoRealCourseId == {}", list);
        if (CollectionUtils.isNotEmpty(list)) {
            // The map only serves to collect distinct course ids for one batch load; the loop
            // still walks every row in the list.
            Map<Long, OrgStudentCourse> studentCourseMap = GenericsUtils.toFieldMap(list, "courseId");
            Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(studentCourseMap.keySet());
            for (OrgStudentCourse studentCourse : list) {
                OrgCourse orgCourse = courseMap.get(studentCourse.getCourseId());
                if (orgCourse != null) {
                    // 1v1 classes point to their parent course
                    if (orgCourse.getCourseType().intValue() == CourseTypeEnum.COURSE_TYPE_1v1.getCode().intValue()) {
                        studentCourse.setRealCourseId(orgCourse.getParentId());
                    } else {
                        studentCourse.setRealCourseId(orgCourse.getId());
                    }
                    orgStudentCourseDao.update(studentCourse, "realCourseId");
                }
            }
        }

        return list.size();
    }
}
