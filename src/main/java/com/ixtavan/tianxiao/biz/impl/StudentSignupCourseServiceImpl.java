/*
 * Reads and fills in fee information for students' class signups in an organization. checkInfo
 * builds a per-course view of a student's classes that still lack a paid lesson count, merging
 * enrollment rows with signup rows. saveOrUpdateSignupCourse and batchSaveKexiaoInfo write price
 * and paid-lesson numbers into existing signup records, while addCourseInfo writes charge details
 * onto the courses themselves. The two list queries batch-load students, courses, operator names
 * and lesson counts into maps keyed by id or by a "courseId|userId" string, then assemble one DTO
 * per row. Writes stamp kexiaoTime and a kexiaoCascadeId, storing 0 when no cascade id is given.
 */
package com.ixtavan.tianxiao.biz.impl;

import com.ixtavan.tianxiao.biz.service.StudentSignupCourseService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupSupplementType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.constant.ChargeUnit;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.SupplementCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.request.StudentKexiaoInfoReq;
import com.ixtavan.tianxiao.sal.course.dto.response.AddInfoResponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseSignupInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.StudentSignupInfoDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.ixtavan.tianxiao.sal.kexiao.service.KexiaoChangeLogService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.signup.dto.AddSignupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.CheckInfoDto;
import com.ixtavan.tianxiao.sal.signup.service.OrgSignupRefundService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class StudentSignupCourseServiceImpl implements StudentSignupCourseService {
    private static final Logger log = LoggerFactory.getLogger(StudentSignupCourseServiceImpl.class);
    @Resource
    OrgStudentCourseDao orgStudentCourseDao;
    @Resource
    OrgSignupCourseDao orgSignupCourseDao;
    @Resource
    OrgCourseDao orgCourseDao;
    @Resource
    OrgCourseService orgCourseService;
    @Resource
    OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;
    @Resource
    OrgStudentDao orgStudentDao;
    @Resource
    private OrgSignupRefundService orgSignupRefundService;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private TxCascadeCredentialService txCascadeCredentialService;
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private KexiaoChangeLogService changeLogService;

    /**
     * 供录排课-报名-这里是学生信息里面勾选多个学生，跳转报名后，根据学生id和班级id集合，查询数据并返回
     */
    @Override
    public List<CheckInfoDto> checkInfo(Long orgId, Long studentId, List<Long> courseIds) {
        log.debug("---------checkInfo courseIds={}", courseIds);
        // The DAO queries below filter by user id, so the student id is translated first;
        // getFinishCount further down still takes the student id.
        Long userId = orgStudentDao.getUserId(studentId);

        //查询所有未排完课的班级
        List<OrgStudentCourse> studentCourses = orgStudentCourseDao.getByCourseIdsStudentId(orgId, courseIds, userId);
        //没有未排完课的班级,返回空list
        if (CollectionUtils.isEmpty(studentCourses)) {
            return Collections.EMPTY_LIST;
        }
        // Gathered before any removal, so the ids cover every enrolled course, including those
        // that also have a signup record; orgCourseMap and finishedMap below are loaded for all of
        // them.
        List<Long> studentCourseIds = Lists.newArrayList();
        for (OrgStudentCourse o : studentCourses) {
            studentCourseIds.add(o.getCourseId());
        }
        List<OrgSignupCourse> signupCourses = orgSignupCourseDao.getByCourseIdsAndStudentId(orgId, userId, studentCourseIds);
        List<Long> signupCoursesIds = Lists.newArrayList();
        for (OrgSignupCourse o : signupCourses) {
            signupCoursesIds.add(o.getOrgCourseId());
        }
        // Drops enrollment rows that already have a signup record so each course appears once,
        // built from its signup row in checkoutInfoResult. If that signup row already has a
        // nonzero lessonCount it is skipped there as well, so the course is left out of the result
        // entirely.
        Iterator<OrgStudentCourse> it = studentCourses.iterator();
        while (it.hasNext()) {
            OrgStudentCourse o = it.next();
            if (signupCoursesIds.contains(o.getCourseId())) {
                it.remove();
            }
        }
        // Each course id in both lists must be present here; checkoutInfoResult dereferences the
        // lookup without a null check.
        Map<Long, OrgCourse> orgCourseMap = orgCourseDao.getOrgCourseMap(studentCourseIds);
        Map<Long, Integer> finishedMap = orgStudentKexiaoRecordDao.getFinishCount(orgId, studentCourseIds, studentId);
        return checkoutInfoResult(studentCourses, signupCourses, orgCourseMap, finishedMap);
    }

    /**
     * Emits enrollment-only courses first, then courses with signup records, keeping only entries
     * whose lessonCount is 0. Enrollment-only entries get no pay price, signup time or signup id,
     * while signup entries carry them. The lesson count shown is the course's freq, and a missing
     * finished count becomes 0.
     */
    private List<CheckInfoDto> checkoutInfoResult(List<OrgStudentCourse> studentCourses,
                                                  List<OrgSignupCourse> signupCourses,
                                                  Map<Long, OrgCourse> orgCourseMap, Map<Long, Integer> finishedMap) {
        List<CheckInfoDto> result = Lists.newArrayList();
        for (OrgStudentCourse o : studentCourses) {
            if (o.getLessonCount() == 0) {
                CheckInfoDto checkInfoDto = new CheckInfoDto();
                checkInfoDto.setCourseName(orgCourseMap.get(o.getCourseId()).getName());
                checkInfoDto.setPrice(orgCourseMap.get(o.getCourseId()).getPrice());
                checkInfoDto.setCourseId(o.getCourseId());
                checkInfoDto.setFinishCount(finishedMap.get(o.getCourseId()) != null ? finishedMap.get(o.getCourseId()) : 0);
                checkInfoDto.setLesssonCount(orgCourseMap.get(o.getCourseId()).getFreq());
                checkInfoDto.setPayPrice(null);
                checkInfoDto.setSignupTime(null);
                checkInfoDto.setSignupCourseId(null);
                checkInfoDto.setCourseType(orgCourseMap.get(o.getCourseId()).getCourseType());
                result.add(checkInfoDto);
            }
        }
        for (OrgSignupCourse o : signupCourses) {
            if (o.getLessonCount() == 0) {
                CheckInfoDto checkInfoDto = new CheckInfoDto();
                checkInfoDto.setCourseName(orgCourseMap.get(o.getOrgCourseId()).getName());
                checkInfoDto.setPrice(orgCourseMap.get(o.getOrgCourseId()).getPrice());
                checkInfoDto.setCourseId(o.getOrgCourseId());
                checkInfoDto.setFinishCount(finishedMap.get(o.getOrgCourseId()) != null ? finishedMap.get(o.getOrgCourseId()) : 0);
                checkInfoDto.setLesssonCount(orgCourseMap.get(o.getOrgCourseId()).getFreq());
                checkInfoDto.setPayPrice(o.getPayPrice() != null ? o.getPayPrice().doubleValue() : null);
                checkInfoDto.setSignupTime(o.getCreateTime());
                checkInfoDto.setSignupCourseId(o.getId().intValue());
                checkInfoDto.setCourseType(orgCourseMap.get(o.getOrgCourseId()).getCourseType());
                result.add(checkInfoDto);
            }
        }
        log.debug("---------checkinfo return size={}", result.size());
        return result;
    }


    /**
     * 编辑报名信息，设置之前初始化的报名记录的值
     */
    @Override
    public List<AddInfoResponseDto> saveOrUpdateSignupCourse(Long orgId, Long cascadeId, List<AddSignupInfoDto> list) {
        log.debug("-----saveOrUpdateSignupCourse list={}", list);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.EMPTY_LIST;
        }
        // Course ids are collected before the update so the response describes the courses, not
        // the edited signup records; it shows course price and freq rather than the pay values
        // just saved.
        List<Long> courseIds = Lists.newArrayList();
        for (AddSignupInfoDto a : list) {
            courseIds.add(a.getCourseId());
        }
        updateSignupCourses(orgId, cascadeId, list);
        return signupInfoResult(courseIds);
    }

    /**
     * Loads each signup record by id, checks that its course belongs to the organization, then
     * writes only the six listed columns. A missing record or a course from another organization
     * throws PURCHASE_ID_INVALIDATE, and records earlier in the list have already been passed to
     * update by then. The charge unit is forced to BY_TIMES and payCount becomes lessonCount.
     */
    private void updateSignupCourses(Long orgId, Long cascadeId, List<AddSignupInfoDto> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }
        // Looked up once for the whole batch; a null result makes isOrgCourse return false, so
        // every entry then throws.
        Long orgNumber = getOrgNumber(orgId);
        for (AddSignupInfoDto a : updateList) {
            OrgSignupCourse o = orgSignupCourseDao.getById(a.getSignupCourseId());
            log.debug("--------------OrgSignupCourse={}", o);
            if (o != null && isOrgCourse(o.getOrgCourseId(), orgNumber)) {
                o.setPayPrice(a.getPayPrice());
                o.setLessonCount(a.getPayCount());
                o.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
                o.setKexiaoTime(new Date());
                o.setUpdateTime(new Date());
                // A null cascade id is stored as 0.
                o.setKexiaoCascadeId(cascadeId != null ? cascadeId.intValue() : 0);
                orgSignupCourseDao.update(o,
                        new String[]{"payPrice", "lessonCount", "chargeUnit", "updateTime", "kexiaoTime",
                                "kexiaoCascadeId"});
            } else {
                throw new BussinessException(SignupErrorCode.PURCHASE_ID_INVALIDATE);
            }
        }
    }

    /**
     * Fetches the single course through the map query and compares numbers by longValue, since ==
     * on two Long objects compares identity. Null inputs, a missing course or a course without
     * orgNumber all give false.
     */
    private boolean isOrgCourse(Long courseId, Long orgNumber) {
        if (courseId == null || orgNumber == null) {
            return false;
        }
        OrgCourse course = orgCourseDao.getOrgCourseMap(Collections.singletonList(courseId)).get(courseId);
        return course != null && course.getOrgNumber() != null
                && course.getOrgNumber().longValue() == orgNumber.longValue();
    }

    /**
     * Filters other than the id list are passed as null; the order and count of results follow
     * what the DAO returns, not the input list.
     */
    private List<AddInfoResponseDto> signupInfoResult(List<Long> courseIds) {
        List<OrgCourse> courseList = orgCourseDao.getCourseList(courseIds, null, null, null, null, null);
        List<AddInfoResponseDto> result = Lists.newArrayList();
        for (OrgCourse o : courseList) {
            AddInfoResponseDto dto = new AddInfoResponseDto();
            dto.setLessonCount(o.getFreq());
            dto.setPrice(o.getPrice());
            dto.setCourseName(o.getName());
            dto.setCourseId(o.getId());
            dto.setChargeType(o.getChargeType());
            dto.setChargeUnit(o.getChargeUnit());
            result.add(dto);
        }
        return result;
    }


    /**
     * 补充缺失信息
     */
    @Override
    public List<AddInfoResponseDto> addCourseInfo(Long orgId, Integer cascadeId, List<SupplementCourseInfoDto> courseInfos) {
        if (CollectionUtils.isEmpty(courseInfos)) {
            return Collections.EMPTY_LIST;
        }
        // updateCourseInfos unboxes this value and each found course's orgNumber, so both must be
        // non-null for any course in the request.
        Long orgNumber = getOrgNumber(orgId);
        List<Long> orgCourseIds = getCourseIds(courseInfos);
        Map<Long, OrgCourse> orgCourseMap = orgCourseDao.getOrgCourseMap(orgCourseIds);
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        // Operator names are keyed by Long cascade id, so the Integer id is widened, with null
        // mapping to key 0; the name found is only used in the log line.
        String cascadeStr = cascadeMap.get(cascadeId == null ? 0L : cascadeId.longValue());
        log.debug("----------addCourseInfo:cascadeId={},cascadeStr={}", cascadeId, cascadeStr);
        updateCourseInfos(courseInfos, orgCourseMap, orgNumber, cascadeId, cascadeStr);
        List<AddInfoResponseDto> result = addCourseInfoResult(courseInfos, orgCourseMap);
        return result;
    }

    /**
     * Returns the account's number widened to Long, or null when the account or its number is
     * absent.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), "number");
        if (account == null) {
            return null;
        }
        Integer number = account.getNumber();
        return number != null ? number.longValue() : null;
    }

    /**
     * Keeps input order and duplicates; the map query that consumes the list yields one entry per
     * distinct id.
     */
    private List<Long> getCourseIds(List<SupplementCourseInfoDto> courseInfos) {
        List<Long> courseIds = Lists.newArrayList();
        for (SupplementCourseInfoDto s : courseInfos) {
            courseIds.add(s.getCourseId());
        }
        return courseIds;
    }

    /**
     * Checks that every course belongs to the organization and throws COURSE_NOT_EXIST on the
     * first one that does not, after the courses before it have already been updated. chargeType
     * is always overwritten, even with null, while price, maxStudent and freq change only when
     * given. The whole course object is written back.
     */
    private void updateCourseInfos(List<SupplementCourseInfoDto> courseInfos, Map<Long, OrgCourse> orgCourseMap, Long orgNumber, Integer cascadeId, String cascadeStr) {
        for (SupplementCourseInfoDto s : courseInfos) {
            OrgCourse course = orgCourseMap.get(s.getCourseId());
            if (course == null || course.getOrgNumber().longValue() != orgNumber.longValue()) {
                log.debug("course not exist ,course id={}", s.getCourseId());
                throw new BussinessException(CourseErrorCode.COURSE_NOT_EXIST);
            } else {
                course.setChargeType(s.getChargeType());
                if(s.getPrice() != null) {
                    course.setPrice(s.getPrice());
                }
                if(s.getMaxStudent() != null){
                    course.setMaxStudent(s.getMaxStudent());
                }
                if(s.getFreq() != null){
                    course.setFreq(s.getFreq());
                }
                course.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
                course.setKexiaoTime(new Date());
                course.setKexiaoCascadeId(cascadeId != null ? cascadeId.intValue() : 0);
                log.debug("----------------save course={}", course);
                orgCourseDao.update(course);
            }
        }

    }


    /**
     * Built from the request values rather than the stored course, so a price or freq left null in
     * the request is null in the response even though the course kept its old value. Only the name
     * is read from the course; updateCourseInfos has already thrown for any course missing from
     * the map.
     */
    private List<AddInfoResponseDto> addCourseInfoResult(List<SupplementCourseInfoDto> courseInfos, Map<Long, OrgCourse> orgCourseMap) {
        List<AddInfoResponseDto> result = Lists.newArrayList();
        for (SupplementCourseInfoDto s : courseInfos) {
            OrgCourse course = orgCourseMap.get(s.getCourseId());
            AddInfoResponseDto responseDto = new AddInfoResponseDto();
            responseDto.setChargeType(s.getChargeType());
            responseDto.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
            responseDto.setCourseId(s.getCourseId());
            responseDto.setPrice(s.getPrice());
            responseDto.setCourseName(course.getName());
            responseDto.setLessonCount(s.getFreq());
            result.add(responseDto);
        }
        return result;
    }

    /**
     * 获取机构下收费相关的学生信息
     */
    @Override
    @Transactional(readOnly = true)
    public List<StudentSignupInfoDto> getStudentSignupInfoDtoList(Long orgId, Collection<Long> courseIds,
                                                                  Collection<Long> userIds, Integer supplement, final PageDto pageDto) {
        // pageDto limits this query only; every later lookup is sized by the ids found on this
        // page.
        List<OrgSignupCourse> orgSignupCourses = orgSignupCourseDao.getByCourseIdsAndStudentIds(orgId, courseIds, userIds, supplement, pageDto);
        log.debug("getStudentSignupInfoDtoList find orgSignupCourses list size:{}", orgSignupCourses.size());
        log.debug("getStudentSignupInfoDtoList find orgSignupCourses list :{}", orgSignupCourses);

        // Sets remove duplicate ids so each batched lookup below asks for each course and user
        // once.
        Set<Long> resultCourseIds = Sets.newHashSet();
        Set<Long> resultUserIds = Sets.newHashSet();
        for (OrgSignupCourse signupCourse : orgSignupCourses) {
            resultCourseIds.add(signupCourse.getOrgCourseId());
            resultUserIds.add(signupCourse.getUserId());
        }

        // Loads only userId, mobile and name; a user with no student row gets the placeholder text
        // below instead of a name and mobile.
        Map<Long, OrgStudent> studentMap = CollectorUtil.collectMap(orgStudentDao.getStudentByUserIds(orgId, resultUserIds, "userId", "mobile", "name"), new Function<OrgStudent, Long>() {

            @Override
            public Long apply(OrgStudent input) {
                return input.getUserId();
            }
        });
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(resultCourseIds, "id", "name",
                "price", "freq", "maxStudent");
        // Both count maps use the key "courseId|userId", the same string built for each signup row
        // below, e.g. course 5 and user 9 give "5|9".
        Map<String, Integer> lessonsCountMap = getLessonsCountMap(orgId, resultCourseIds, resultUserIds);

        Map<String, Integer> kexiaoCountMap = getKexiaoCountMap(orgId, resultCourseIds, resultUserIds);
        List<StudentSignupInfoDto> result = Lists.newArrayList();
        for (OrgSignupCourse signupCourse : orgSignupCourses) {
            String key = signupCourse.getOrgCourseId() + "|" + signupCourse.getUserId();
            OrgCourse course = courseMap.get(signupCourse.getOrgCourseId());
            OrgStudent student = studentMap.get(signupCourse.getUserId());
            log.debug("key:{}, student:{}, course:{}", key, student, course);
            StudentSignupInfoDto dto = new StudentSignupInfoDto();
            dto.setUserId(signupCourse.getUserId());
            dto.setStudentName(null != student ? student.getName() : "脏数据");
            dto.setMobile(null != student ? student.getMobile() : "脏数据");
            dto.setCourseId(signupCourse.getOrgCourseId());
            // The course must exist in courseMap; unlike the student, there is no placeholder for
            // a missing course.
            dto.setCourseName(course.getName());
            // Price is scaled by 100 and truncated to a long, e.g. 12.5 becomes 1250.
            dto.setOriginalPrice((long) (course.getPrice() * 100));
            dto.setFreq(course.getFreq());
            dto.setMaxStudent(course.getMaxStudent());
            Integer arranged = lessonsCountMap.get(key);
            dto.setArrangedLessonNum(null == arranged ? 0 : arranged);
            Integer finished = kexiaoCountMap.get(key);
            dto.setFinishedLessonNum(null == finished ? 0 : finished);
            dto.setSignupCourseId(signupCourse.getId().intValue());
            // Classifies the row by lessonCount and kexiaoCascadeId: no paid lessons and no
            // operator is OLD, paid lessons with an operator is OLD_FIXED, paid lessons without an
            // operator is NEW. Other combinations, such as no paid lessons with an operator set,
            // leave supplement unset.
            if (signupCourse.getLessonCount() == Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() == Flag.NULL.getInt()) {
                dto.setSupplement(SignupSupplementType.OLD.getCode());
            } else if (signupCourse.getLessonCount() > Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() > Flag.NULL.getInt()) {
                dto.setSupplement(SignupSupplementType.OLD_FIXED.getCode());
            } else if (signupCourse.getLessonCount() > Flag.FALSE.getInt() && signupCourse.getKexiaoCascadeId() == Flag.NULL.getInt()) {
                dto.setSupplement(SignupSupplementType.NEW.getCode());
            }
            // taskGen is TRUE only while the signup status is INIT.
            dto.setTaskGen(signupCourse.getStatus() == SignupCourseStatus.INIT.getCode() ? Flag.TRUE.getInt() : Flag.FALSE
                    .getInt());
            dto.setSignupTime(signupCourse.getCreateTime());
            dto.setPayPrice(signupCourse.getPayPrice());
            // The result is the share of payPrice left for the lessons not yet finished. For
            // example, payPrice 3000 with 3 of 10 paid lessons finished gives 3000 * 0.7 = 2100.
            // A lessonCount of 0 leaves it at 0.
            Long remainingPay = signupCourse.getLessonCount() > 0 ? (long) (signupCourse.getPayPrice() * ((signupCourse
                    .getLessonCount() - dto.getFinishedLessonNum()) / signupCourse.getLessonCount().doubleValue())) : 0L;
            // Finishing more lessons than were paid makes the ratio negative, so it is clamped:
            // payPrice 3000 with 10 paid and 12 finished gives 3000 * -0.2 = -600, stored as 0.
            dto.setRemainingPay(remainingPay.longValue() > 0 ? remainingPay.longValue() : 0);
            dto.setPaidLessonNum(signupCourse.getLessonCount());
            dto.setAddTime(signupCourse.getKexiaoTime());
            // Unboxing kexiaoCascadeId requires it to be non-null; a cascade id with no entry in
            // cascadeMap leaves the operator null.
            dto.setOperator(cascadeMap.get(signupCourse.getKexiaoCascadeId().longValue()));
            result.add(dto);
        }
        return result;
    }

    /**
     * Counts one per kexiao record, grouped by "courseId|userId". The query is narrowed by
     * organization and user only, so records for other courses of the same users are counted too,
     * under their own keys, which the caller reads only for courses on its page.
     */
    private Map<String, Integer> getKexiaoCountMap(Long orgId, Set<Long> resultCourseIds, Set resultUserIds) {
        //kexiao map
        List<OrgStudentKexiaoRecord> kexiaoRecordList = orgStudentKexiaoRecordDao.listByOrgId(orgId, null,
                resultUserIds, null, null);
        Map<String, Integer> kexiaoCountMap = Maps.newHashMap();
        for (OrgStudentKexiaoRecord record : kexiaoRecordList) {
            String key = record.getCourseId() + "|" + record.getUserId();
            Integer times = kexiaoCountMap.get(key);
            // Seeding 0 and then storing ++times amounts to an increment; the first record for a
            // key ends at 1.
            if (null == times) {
                times = 0;
                kexiaoCountMap.put(key, times);
            }
            kexiaoCountMap.put(key, ++times);
        }
        return kexiaoCountMap;
    }

    /**
     * Same counting as getKexiaoCountMap, over scheduled lesson rows that the query narrows by
     * both course and user ids, loading only those two columns.
     */
    private Map<String, Integer> getLessonsCountMap(Long orgId, Set<Long> resultCourseIds, Set resultUserIds) {
        // lessons map
        List<OrgStudentLesson> lessons = orgStudentLessonDao.getByCourseIdsUserIds(orgId, resultCourseIds,
                resultUserIds, "courseId", "userId");
        Map<String, Integer> lessonsCountMap = Maps.newHashMap();
        for (OrgStudentLesson lesson : lessons) {
            String key = lesson.getCourseId() + "|" + lesson.getUserId();
            Integer times = lessonsCountMap.get(key);
            if (null == times) {
                times = 0;
                lessonsCountMap.put(key, times);
            }
            lessonsCountMap.put(key, ++times);
        }
        return lessonsCountMap;
    }

    @Override
    @Transactional(readOnly = true)
    public List<CourseSignupInfoDto> getCourseSignupInfoDtoList(Long orgId, Collection<Long> courseNameIds,
                                                                PageDto pageDto) {
        Long orgNumber = Long.valueOf(orgAccountDao.getAccountById(orgId.intValue(),
                "number").getNumber());
        // Ids of the organization's courses in DELETED status, passed to getCourseIds as an
        // exclusion list so deleted courses drop out of the page. Lists.transform returns a lazy
        // view, so the function runs each time an element is read.
        List<Long> notInCourseIds = Lists.transform(
                orgCourseDao.getCoursesByOrgNumber(orgAccountDao.getById(orgId, "number")
                        .getNumber(), DeleteStatus.DELETED.getValue(), "id", "courseType"), new Function<OrgCourse,
                        Long>() {

                    @Override
                    public Long apply(OrgCourse input) {
                        return input.getId();
                    }
                });
        // Paging applies to the course ids; course rows and student counts are then loaded only
        // for that page.
        List<Long> courseIds = orgSignupCourseDao.getCourseIds(notInCourseIds, orgId,
                courseNameIds, SignupSupplementType.NOT_NEW.getCode(), pageDto);
        List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds);
        // Two counts per course: students whose signups are OLD, meaning no paid lessons and no
        // operator yet, and all students matched by NOT_NEW. Missing entries count as zero.
        Map<Long, Integer> oldCourseStudentCountMap = orgSignupCourseDao.getCourseStudentCountMap(orgId, courseIds,
                SignupSupplementType.OLD.getCode());
        Map<Long, Integer> allCourseStudentCountMap = orgSignupCourseDao.getCourseStudentCountMap(orgId, courseIds,
                SignupSupplementType.NOT_NEW.getCode());
        log.info("course signup info: oldCourseStudentCountMap:{}, allCourseStudentCountMap:{}", oldCourseStudentCountMap,
                allCourseStudentCountMap);
        Map<Long, String> cascadeMap = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        List<CourseSignupInfoDto> result = Lists.newArrayList();
        for (OrgCourse course : courseList) {
            Integer oldCourseStudentCount = oldCourseStudentCountMap.get(course.getId());
            Integer allCourseStudentCount = allCourseStudentCountMap.get(course.getId());
            oldCourseStudentCount = null == oldCourseStudentCount ? 0 : oldCourseStudentCount;
            allCourseStudentCount = null == allCourseStudentCount ? 0 : allCourseStudentCount;
            CourseSignupInfoDto dto = new CourseSignupInfoDto();
            dto.setCourseId(course.getId());
            dto.setCourseName(course.getName());
            dto.setStudentNum(allCourseStudentCount);
            dto.setNoKexiaoInfoStuNum(oldCourseStudentCount);
            dto.setCreateTime(course.getCreateTime());
            dto.setStartTime(course.getBeginTime());
            // Same ×100 truncation as originalPrice in getStudentSignupInfoDtoList.
            dto.setPrice((long) (course.getPrice() * 100));
            dto.setChargeType(course.getChargeType());
            dto.setAddTime(course.getKexiaoTime());
            // kexiaoCascadeId must be non-null to unbox; an unknown id leaves the operator null.
            dto.setOperator(cascadeMap.get(course.getKexiaoCascadeId().longValue()));
            result.add(dto);
        }

        return result;
    }

    /**
     * rollbackFor covers checked exceptions as well as runtime ones, so a failure anywhere in the
     * batch rolls back the transaction.
     */
    @Transactional(rollbackFor=Exception.class)
    @Override
    public void batchSaveKexiaoInfo(Long orgId, Integer cascadeId, List<StudentKexiaoInfoReq> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;// nothing to do here!
        }
        List<StudentKexiaoInfoReq> updateList = Lists.newArrayList();
        for (StudentKexiaoInfoReq req : list) {
            // Only OLD requests, for signups still missing fee data, are updated; NEW and
            // OLD_FIXED requests are ignored.
            if (req.getSupplement() == SignupSupplementType.OLD.getCode()) {
                updateList.add(req);
            }
        }
        updateOldKexiaoInfo(orgId, cascadeId, updateList);
    }

    /**
     * Batch-loads candidate signup records by the requested ids, fills in fee fields from the
     * matching request, writes each record, then logs the changes.
     */
    private void updateOldKexiaoInfo(Long orgId, Integer cascadeId, List<StudentKexiaoInfoReq> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return; // nothing to do here 
        }
        Set<Integer> signupCourseIdSet = Sets.newHashSet();
        Set<Long> courseIdSet = Sets.newHashSet();
        Set<Long> userIdSet = Sets.newHashSet();
        Map<String, StudentKexiaoInfoReq> reqMap = Maps.newHashMap();
        for (StudentKexiaoInfoReq kexiaoInfo : updateList) {
            signupCourseIdSet.add(kexiaoInfo.getSignupCourseId());
            courseIdSet.add(kexiaoInfo.getCourseId());
            userIdSet.add(kexiaoInfo.getUserId());
            // Joins signup id, course id and user id, e.g. "42|5|9"; the string form lets the
            // Integer signup id here match the Long record id below by its digits. Duplicate keys
            // keep the last request.
            String key = kexiaoInfo.getSignupCourseId() + "|" + kexiaoInfo.getCourseId() + "|" + kexiaoInfo.getUserId();
            reqMap.put(key, kexiaoInfo);
        }
        
        // The query takes three separate id sets, so the key built below is what pairs each row
        // with its own request. Copying into a LinkedList makes removal through the iterator cheap
        // and leaves the DAO's list untouched.
        List<OrgSignupCourse> orgSignupCourses = Lists.newLinkedList(orgSignupCourseDao.getByCourseIdsAndStudentIds(orgId, signupCourseIdSet,
                courseIdSet, userIdSet));
        Iterator<OrgSignupCourse> iter = orgSignupCourses.iterator();
        while(iter.hasNext()) {
            OrgSignupCourse temp = iter.next();
            //必须是未填报流水的报名信息
            if (temp.getLessonCount() != Flag.FALSE.getInt()) { 
                iter.remove();
                continue;
            }
            String key = temp.getId() + "|" + temp.getOrgCourseId() + "|" + temp.getUserId();
            // Every kept row must match a request key; the fields below are read from the request
            // without a null check.
            StudentKexiaoInfoReq kexiaoInfo = reqMap.get(key);
            
            temp.setChargeUnit(ChargeUnit.BY_TIMES.getCode());
            temp.setUpdateTime(new Date());
            temp.setKexiaoTime(new Date());
            temp.setKexiaoCascadeId(null == cascadeId ? 0 : cascadeId);
            temp.setPayPrice(kexiaoInfo.getPayPrice());
            temp.setLessonCount(kexiaoInfo.getPaidLessonNum());
            // lessonCount and count both receive the paid lesson number.
            temp.setCount(kexiaoInfo.getPaidLessonNum());
        }
        // Writes run after the filtering loop, so only rows that survived it are updated, each
        // limited to the seven listed columns.
        for(OrgSignupCourse course : orgSignupCourses) {
            orgSignupCourseDao.update(course, new String[]{
                    "chargeUnit", "updateTime", "kexiaoTime", "kexiaoCascadeId", "payPrice", "lessonCount", "count"});
        }
        // Receives exactly the rows just updated, carrying their new values.
        changeLogService.addSignUpInfoLog(orgSignupCourses);
    }
}
